package com.belvenix.response;

public class MyMessageData {
	public String dateline;
	public String note;
}
