/*
 * Holds only a flag string, without the desc field that most other types here declare.
 */
package com.dravovik.bean;

public class UpdateData
{
    public String flag ;
}
