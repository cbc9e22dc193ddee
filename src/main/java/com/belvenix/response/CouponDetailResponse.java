/*
 * One coupon's details: credit, has_count, price and the coordinates arrive as strings and must be
 * parsed before any arithmetic.
 */
package com.belvenix.response;

public class CouponDetailResponse {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public String imgurl;
		public String name;
		public String description;
		public String credit;
		public String has_count;
		public String price;
		public String stop_time;
		public String moreurl;
		public String longitude;
		public String latitude;
	}
}
