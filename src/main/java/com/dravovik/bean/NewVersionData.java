/*
 * Holds flag, desc, a plain string map and a datas object whose single field is a version string.
 */
package com.dravovik.bean;

public class NewVersionData
{
    public String flag ;
    public String desc ;
    public String map ;
    public Version datas ;

    public class Version
    {
    	public String version ;
    }
}
