/*
 * Holds flag, desc and one record in source whose five fields repeat the rid, qid, rcontent,
 * createuserid and createtime of QuestionList.MSG.
 */
package com.dravovik.bean;

public class EndResult
{
    public String flag ;
    public String desc ;
    public OverInfo source ;

    public class OverInfo
    {
    	public int rid ;
    	public int qid ;
    	public String rcontent ;
    	public String createuserid ;
    	public String createtime ;
    }
}
