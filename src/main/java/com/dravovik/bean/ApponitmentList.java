/*
 * Holds an int total, the flag and desc pair and a list of appointment records that mix int state
 * codes with contact strings.
 */
package com.dravovik.bean;

import java.io.Serializable;
import java.util.List;

public class ApponitmentList implements Serializable
{
	public int total ;
	public String flag ;
	public String desc ;
	public List<Appointment> datas ;

	public class Appointment implements Serializable
	{
		/**
		 * The int fields aid, accept_state, astatus and cisread read 0 when unset, so a 0 can mean
		 * either missing or a real 0.
		 */
		public int aid ;
		public String aphone ;
		public int accept_state ;
		public String aname ;
		public String sid ;
		public String createtime ;
		public String sname ;
		public int astatus ;
		public String smobile ;
		public String sphone ;
		public String semail ;
		public String saddress ;
		public String anote ;
		public String acontent ;
		public int cisread ;
	}
}
