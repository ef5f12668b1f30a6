/*
 * Holds broadcast action strings shared by senders and receivers.
 */
package com.dravovik.utils;

public class BroadCastUri {
    /**
     * The three full actions are written out as literals that begin with this prefix, so changing
     * the prefix does not change them.
     */
    public static final String SEND_BROADCAST_BASE_URL = "com.dravovik.isgoshoping.";

    public static final String SEND_ACTIVITY_FINISH = "com.dravovik.isgoshoping.activity.finish";
    
    public static final String SEND_USER_SHOPPING_CHANGE = "com.dravovik.isgoshoping.user.shopping";
    
    public static final String SEND_USER_PHOTO_CHANGE = "com.dravovik.isgoshoping.user.photo.change";
}
