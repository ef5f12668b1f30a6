/*
 * Holds flag, desc and a map with totalNum and totalPrice, both kept as strings.
 */
package com.dravovik.bean;

public class ProductNum
{
    public String flag ;
    public String desc ;
    public Data map ;

    public class Data
    {
        public String totalNum ;
        public String totalPrice ;
    }
}
