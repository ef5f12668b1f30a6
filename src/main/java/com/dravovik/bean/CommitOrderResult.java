/*
 * Wraps the flag and desc pair and a map holding two order id strings.
 */
package com.dravovik.bean;

public class CommitOrderResult
{
    public String flag ;
    public String desc ;
    public Result map ;

    public class Result
    {
    	public String reOrderId ;
    	public String normalPayOrderId ;
    }
}
