/*
 * Immutable name and value pair for one form field, both fixed at construction.
 */
package com.dravovik.postfromdata;

/**
 * multipart 表单中的一个字段：名字和值
 */
public class FormFieldKeyValuePair {

	private final String key;
	private final String value;

	public FormFieldKeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
