/*
 * Holds region records in a list named RECORDS. Each record has code and name strings, a
 * parent_code string, and PHONE_LENGTH as its only int.
 */
package com.dravovik.bean;

import java.util.List;

public class Areas
{
	public List<AreaItem> RECORDS ;

	public class AreaItem
	{
		public String REGION_CODE ;
		public int PHONE_LENGTH ;
		public String REGION_EN_NAME ;
		public String AREA_CODE ;
		public String parent_code ;
		public String SHORT_NAME ;
		public String POSTCODE ;
		public String REGION_NAME ;
	}
}
