/*
 * Holds a JoinData array whose fields Id, ImgUrl and Title are capitalised as written, and an info
 * block for paging.
 */
package com.belvenix.response;

public class JoinResponse {
	public String status;
	public String message;
	public JoinData[] data;
	public Info info;

	public static class JoinData {
		public String Id;
		public String ImgUrl;
		public String Title;
	}

	public static class Info {
		/** Number of pages. */
		public int num;
	}
}
