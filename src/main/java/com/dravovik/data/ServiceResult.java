/*
 * Read-only holder for the answer head, exposing only its flag.
 */
package com.dravovik.data;

/**
 * The common head of a server answer; only the flag ("I0001" on success) is read.
 */
public class ServiceResult
{

	private String flag;

	/**
	 * @return the flag
	 */
	public String getFlag()
	{
		return flag;
	}

}
