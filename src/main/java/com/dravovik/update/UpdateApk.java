/*
 * Offers a static version check that returns false for every context passed in.
 */
package com.dravovik.update;

import android.content.Context;

public class UpdateApk {
    
    public static boolean checkVersion(Context mContext){
        boolean flag=false;
        return flag;
    }

}
