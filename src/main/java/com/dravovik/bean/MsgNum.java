/*
 * Holds flag, desc and two int counters, newReply and newReserve, which read 0 when unset.
 */
package com.dravovik.bean;

import java.io.Serializable;

public class MsgNum implements Serializable
{
	public String flag ;
	public String desc ;
	public Num map ;
	
	public class Num implements Serializable
	{
		public int newReply ;
		public int newReserve ;
	}
}
