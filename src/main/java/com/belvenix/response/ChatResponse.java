/*
 * Holds status, message and an array of chat entries, each with uid, content and dateline.
 */
package com.belvenix.response;

public class ChatResponse {
	public String status;
	public String message;
	public ChatData[] data;

	public static class ChatData {
		/** The sender. */
		public String uid;
		public String content;
		public String dateline;
	}
}
