package com.belvenix.response;

public class MyLiveShakePresentResponse {
	public String status;
	public String message;
	public Present[] data;
	public Info info;

	/** A prize the user has won. */
	public static class Present {
		public String img;
		public String level;
		public String prize_name;
		public String task_name;
		public String dateline;
	}

	public static class Info {
		/** Number of pages. */
		public int num;
	}
}
