/*
 * Body for the user update POST: set only the fields to send, serialise, then call clear() before
 * the next update so old values aren't sent again. Only setters exist; nothing here reads the
 * fields back.
 */
package com.dravovik.data;

/**
 * Body of the user update POST. The fields are the JSON keys; a null field is left out of the
 * JSON, so only what was set since clear() is sent.
 */
public class UserUpData
{

	private String userId;

	private String nickName;

	/**
	 * Numeric text, or "" when the sex is not set.
	 */
	private String sex;

	/**
	 * The head icon as lowercase hex text of its PNG bytes.
	 */
	private String image;

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	/**
	 * @param sex
	 *            the sex to set
	 */
	public void setSex(String sex)
	{
		// Pass "" to send a sex that is not set; null leaves the key out.
		this.sex = sex;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(String image)
	{
		// Expects the hex text described on the field, the format
		// QuestionManager.convertIconToString produces.
		this.image = image;
	}

	/**
	 * Resets every field to null, the same state as a new instance.
	 */
	public void clear()
	{
		userId = null;
		nickName = null;
		sex = null;
		image = null;
	}

}
