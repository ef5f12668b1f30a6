/*
 * Holds only flag and desc, the status pair that most other types in this package also declare.
 */
package com.dravovik.bean;

public class Result
{
    public String flag ;
    public String desc ;
}
