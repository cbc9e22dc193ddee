package com.belvenix.response;

public class JoinDetailResponse {
	public String status;
	public String message;
	public Detail data;

	public static class Detail {
		public String Title;
		public String Content;
		/** How many have signed up. */
		public int Num;
		/** 1 when I have signed up. */
		public int Joined;
	}
}
