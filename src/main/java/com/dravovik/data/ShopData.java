/*
 * Read-only holder for the add-to-cart answer, exposing only its flag.
 */
package com.dravovik.data;

/**
 * Answer to adding a product to the server cart; the flag is "I0001" on success or a failure code.
 */
public class ShopData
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
