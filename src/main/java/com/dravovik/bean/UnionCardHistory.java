/*
 * Holds flag, desc, an int total and a list of history entries. Each entry has a float money
 * amount and an int type beside string ids and a time.
 */
package com.dravovik.bean;

import java.util.List;

public class UnionCardHistory
{
	public String flag ;
	public String desc ;
	public int total ;
	public List<UnionHistoryData> datas ;

	public class UnionHistoryData
	{
		public String expenseretime ;
		public String orderid ;
		public String cardid ;
		public float money ;
		public int type ;
	}
}
