package com.belvenix.response;

/** A thread, one page of its comments and the number of pages. */
public class MicroCommunityDetailResponse {
	public String status;
	public String message;
	public Post post;
	public MicroCommunityDetailComment[] comment;
	public PageInfo info;

	public static class Post {
		public String title;
		public String username;
		public String nickname;
		public String avatar;
		public String dateline;
		public String content;
		public String authorid;
		public Img[] imgs;
		/** A show's video address; absent for a plain thread. */
		public String video;
	}

	public static class Img {
		public String thumb;
		public String orig;
	}

	public static class PageInfo {
		public int num;
	}
}
