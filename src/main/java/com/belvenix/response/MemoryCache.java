package com.belvenix.response;

/**
 * One cached server answer: the request's key and the text it returned.
 */
public class MemoryCache {
	private int id;
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
