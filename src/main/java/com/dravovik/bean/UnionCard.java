/*
 * Holds flag, desc and one card record. initmoney and balance are floats that read 0 when unset,
 * and the ids, phone and open time are strings.
 */
package com.dravovik.bean;

public class UnionCard
{
	public String flag ;
	public String desc ;
	public Datas datas ;

	public class Datas
	{
		public String telphone ;
		public float initmoney ;
		public String userid ;
		public float balance ;
		public String cardid ;
		public String opencardtime ;
	}
}
