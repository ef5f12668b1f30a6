/*
 * Holds custom permission name strings as constants in a nested class, so code can refer to each
 * permission by field rather than by repeating the literal.
 */
package com.dravovik.ISGO;

public final class Manifest {
    public static final class permission {
        public static final String CHANGE = "com.dravovik.shoping.permission.USER.PHOTO.CHANGE";
        public static final String FINISH = "com.dravovik.shoping.permission.ACTIVITY.FINISH";
        public static final String JPUSH_MESSAGE = "com.dravovik.ISGO.permission.JPUSH_MESSAGE";
        public static final String SHOPPING = "com.dravovik.shoping.permission.USER.SHOPPING";
    }
}
