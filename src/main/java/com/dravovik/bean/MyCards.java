/*
 * Holds flag, desc and a wrapper whose cards list reuses the Order.Card gift card record.
 */
package com.dravovik.bean;

import java.util.List;

public class MyCards
{
	public String flag ;
	public String desc ;
	public CardsList datas ;

	public class CardsList
	{
		public List<Order.Card> cards ;
	}
}
