/*
 * Holds status, message and an array of news items, each a title and link_content.
 */
package com.belvenix.response;

public class AgainstSwindleResponse {
	public String status;
	public String message;
	public AgainstSwindleNews[] data;

	public static class AgainstSwindleNews {
		public String title;
		public String link_content;
	}
}
