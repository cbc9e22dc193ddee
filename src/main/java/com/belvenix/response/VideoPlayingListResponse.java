/*
 * Holds comments as CommentData, info with num and count ints, a Like block with za and zan counts
 * and the user's own status, and a notice string.
 */
package com.belvenix.response;

public class VideoPlayingListResponse {
	public String status;
	public String message;
	public CommentData[] comment;
	public Info info;
	public Like like;
	public String notice;

	public static class Info {
		public int num;
		public int count;
	}

	public static class Like {
		public int za;
		public int zan;
		/** 1 liked, 2 disliked, else neither. */
		public int userstatus;
	}
}
