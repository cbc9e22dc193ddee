/*
 * One of the user's posts, with its Image urls, record and videothumb, the
 * MicroCommunityDetailComment replies under it, and an info block for paging.
 */
package com.belvenix.response;

public class MyUGCDetailResponse {
	public String status;
	public String message;
	public Post post;
	public MicroCommunityDetailComment[] comment;
	public Info info;

	public static class Post {
		public String title;
		public String dateline;
		public String content;
		public String record;
		public Image[] image;
		public String videothumb;
	}

	public static class Image {
		public String url;
	}

	public static class Info {
		public int num;
	}
}
