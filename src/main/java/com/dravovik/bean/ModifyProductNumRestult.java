/*
 * Holds flag and desc with map kept as a raw Gson JsonObject, so callers read its members by key.
 */
package com.dravovik.bean;

import com.google.gson.JsonObject;

public class ModifyProductNumRestult
{
    public String flag ;
    public String desc ;
    public JsonObject map ;
}
