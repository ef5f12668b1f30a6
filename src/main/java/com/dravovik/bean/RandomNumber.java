/*
 * Holds flag, desc and a single smsCode string.
 */
package com.dravovik.bean;

public class RandomNumber
{
    public String flag ;
    public String desc ;
    public String smsCode ;
}
