/*
 * Holds a list of Question records, each with int status and level codes and its replies as a list
 * of MSG records. MsgReturn and OtherMsgList reuse MSG for single replies and reply lists.
 */
package com.dravovik.bean;

import java.util.List;

public class QuestionList
{
	public String flag ;
	public String desc ;
	public List<Question> datas ;

	public class Question
	{
		public String content ;
		/**
		 * isHaveNew, status, solveway and alreadyRead are ints that read 0 when unset.
		 */
		public int isHaveNew ;
		public int servicestatus ;
		public String allocationtime ;
		public String serviceuserid ;
		public String title ;
		public String createtime ;
		public int level ;
		public int qid ;
		public String createuserid ;
		public List<MSG> replys ;
		public int status ;
		public int solveway ;
		public int alreadyRead ;
	}

	public class MSG
	{
		public String bigPic ; // 大图
		public String smallPic ; // 小图
		public String type ;
		/**
		 * localPic is a String, so its markers are compared as text rather than as numbers.
		 */
		public String localPic ; // 本地图片0表示本地，1表示网络
		/**
		 * An unset sendState reads 0, which is the waiting state in the code list beside it.
		 */
		public int sendState ; // 0 等待 1 发送中 2 重新发送
		public String rcontent ;
		public int qid ;
		public int rid ;
		public String tag ;
		public String rpic ;
		public String createtime ;
		public String createuserid ;
	}
}
