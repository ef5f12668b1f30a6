/*
 * Holds flag, desc and a map with a boolean that reads false when unset and a cartAmount string.
 */
package com.dravovik.bean;

public class PostChangeState
{
    public String flag ;
    public String desc ;
    public State map ;

    public class State
    {
		public boolean isfreeAffixation ;
		public String cartAmount ;
    }
}
