/*
 * Holds flag, desc and a map with three strings: headicon, petName and contact.
 */
package com.dravovik.bean;

public class OtherInfo
{
	public String flag ;
	public String desc ;
	public Info map ;

	public class Info
	{
		public String headicon ;
		public String petName ;
		public String contact ;
	}
}
