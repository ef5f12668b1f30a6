/*
 * Carries flag, desc and a map with two string lists, sentTimeContent and invoiceContent.
 */
package com.dravovik.bean;

import java.util.List;

public class ConfigInfo
{
    public String flag ;
    public String desc ;
    public Info map ;

    public class Info
    {
    	public List<String> sentTimeContent ;
    	public List<String> invoiceContent ;
    }
}
