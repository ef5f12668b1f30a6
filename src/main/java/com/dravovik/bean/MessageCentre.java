/*
 * Holds flag, desc and a two-level list. Each MyMessage group carries type and picture strings and
 * its own list of MessageChild entries in appMessages.
 */
package com.dravovik.bean;

import java.io.Serializable;
import java.util.List;

public class MessageCentre implements Serializable
{
	public String flag ;
	public String desc ;
	public List<MyMessage> datas ;

	public class MyMessage implements Serializable
	{
		public String maxMid ;
		public String packing ;
		public String piclink1 ;
		public String mtypename ;
		public String mtid ;
		public List<MessageChild> appMessages ;
	}

	public class MessageChild implements Serializable
	{
		public int status ;
		public String mcontent ;
		public String type ;
		public String mtitle ;
		public String endtime ;
		public String inserttime ;
		/**
		 * This maxMid is an int, while MyMessage.maxMid is a String, so comparing the two needs
		 * parsing first.
		 */
		public int maxMid ;
		public String piclink1 ;
		public String mid ;
		public String starttime ;
		public String murl ;
	}
}
