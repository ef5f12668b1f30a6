/*
 * Holds flag, desc and a map with affixation and freeAffixation as doubles, both 0 when unset.
 */
package com.dravovik.bean;

public class PostData
{
    public String flag ;
    public String desc ;
    public Post map ;

    public class Post
    {
    	public double affixation ;
    	public double freeAffixation ;
    }
}
