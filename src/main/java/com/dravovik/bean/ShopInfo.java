/*
 * Holds a three-level region tree in which each Province lists City entries and each City lists
 * Shop entries. Every level carries regionCode and regionName strings.
 */
package com.dravovik.bean;

import java.util.List;

public class ShopInfo
{
    public String flag ;
    public String desc ;
    public List<Province> datas ;

    public class Province
    {
    	public List<City> subAppShopArea ;
    	public String regionCode ;
    	public String regionName ;
    }

    public class City
    {
    	public String regionName ;
    	public String regionCode ;
    	/**
    	 * Uses the same field name as Province's child list but holds Shop elements instead of
    	 * City ones.
    	 */
    	public List<Shop> subAppShopArea ;
    }

    public class Shop
    {
    	public String regionName ;
    	public String regionCode ;
    }
}
