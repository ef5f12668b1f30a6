/*
 * Holds permission name strings; each full name begins with the text of PERMISSION_BASE and is
 * written out whole rather than joined to it.
 */
package com.dravovik.utils;

public class PermissionUri {
	
	public final static String PERMISSION_BASE ="com.dravovik.shoping.permission.";
	public final static String PERMISSION_USER_PHOTO_CHANGE ="com.dravovik.shoping.permission.USER.PHOTO.CHANGE";
	public final static String PERMISSION_USER_SHOPPING_CHANGE ="com.dravovik.shoping.permission.USER.SHOPPING";
	public final static String PERMISSION_ACTIVITY_FINISH ="com.dravovik.shoping.permission.ACTIVITY.FINISH";
}
