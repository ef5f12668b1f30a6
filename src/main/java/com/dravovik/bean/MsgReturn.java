/*
 * Holds flag, desc and a single reply in source, reusing the QuestionList.MSG type.
 */
package com.dravovik.bean;

public class MsgReturn
{
	public String flag ;
	public String desc ;
	public QuestionList.MSG source ;
}
