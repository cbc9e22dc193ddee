package com.belvenix.response;

public class MyMessageData {
	public String dateline;
	public String note;
	/** Friend requests: who asked, and 0 unanswered, 1 agreed, 2 refused. */
	public String fuid;
	public String username;
	public String status;
}
