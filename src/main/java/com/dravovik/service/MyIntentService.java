/*
 * IntentService whose onHandleIntent runs on the service's worker thread; it casts the application
 * context to IsgoApplication and reads the int extra "qid" when the intent has extras.
 */
package com.dravovik.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.dravovik.application.IsgoApplication;

public class MyIntentService extends IntentService {

    private IsgoApplication application;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        application = (IsgoApplication) getApplicationContext();
        Bundle bundle = intent.getExtras();
        int qid;
        if(bundle !=null){
            qid = bundle.getInt("qid");

        }
    }
}
