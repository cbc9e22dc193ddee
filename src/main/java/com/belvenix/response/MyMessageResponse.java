/*
 * Holds status, message, a MyMessageData array and an info block for paging.
 */
package com.belvenix.response;

public class MyMessageResponse {
	public String status;
	public String message;
	public MyMessageData[] data;
	public Info info;

	public static class Info {
		/** Number of pages. */
		public int num;
	}
}
