package com.belvenix.response;

public class MyReplyResponse {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		/** "0" when there is no new reply to the user's threads. */
		public String newcomment;
	}
}
