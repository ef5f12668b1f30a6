/*
 * Fetches a ConfigInfo JSON document over the network and caches its raw text in the private
 * "config" preferences under CONFIG_INFO; getConfigInfo later parses that cached text back. Until
 * a fetch has succeeded with flag I0001, getConfigInfo returns null, so callers must handle that
 * case.
 */
package com.dravovik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.bean.ConfigInfo;

public class CommitOrderUtils {

    public static void getConfigInfoFromNet(final Context context){
        String url = HttpUrl.getConfigInfoUrl();
        // The context is cast to Activity for the request, so passing any other Context throws
        // ClassCastException.
        MyOkHttpUtils.getInstance().sendGet((Activity)context, url, new MyOkHttpUtils.OkCallBack() {
            @Override
            public void onSucess(String result) {
                Gson gson = new Gson();
                ConfigInfo ci = gson.fromJson(result, ConfigInfo.class);
                // Only a response flagged I0001 is stored; any other response leaves the
                // previously cached config in place.
                if ("I0001".equals(ci.flag)) {
                    SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                    sp.edit().putString("CONFIG_INFO", result).commit();
                }
            }
            @Override
            public void onFaile(Exception e) {
                Toast.makeText(context, R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public static ConfigInfo getConfigInfo(Context context){
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String infoString = sp.getString("CONFIG_INFO", "");
        // The empty default means no config was ever cached.
        if (TextUtils.isEmpty(infoString)) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(infoString, ConfigInfo.class);
        }
    }
}
