/*
 * Holds Record entries, each with name, imgurl, code and dateline, plus an info block for paging.
 */
package com.belvenix.response;

public class MyCouponRecordResponse {
	public String status;
	public String message;
	public Record[] data;
	public Info info;

	public static class Record {
		public String name;
		public String imgurl;
		public String code;
		public String dateline;
	}

	public static class Info {
		public int num;
	}
}
