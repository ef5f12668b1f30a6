/*
 * Holds flag, desc and a list of QuestionList.MSG records, the same type MsgReturn carries singly.
 */
package com.dravovik.bean;

import java.util.List;

public class OtherMsgList
{
	public String flag ;
	public String desc ;
	public List<QuestionList.MSG> datas ;
}
