/*
 * Holds status, message, a MyFriendsData array and an info block for paging.
 */
package com.belvenix.response;

public class MyFriendsResponse {
	public String status;
	public String message;
	public MyFriendsData[] data;
	public Info info;

	public static class Info {
		/** Number of pages. */
		public int num;
	}
}
