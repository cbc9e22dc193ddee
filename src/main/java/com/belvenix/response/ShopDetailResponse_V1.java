/*
 * One shop item's details, with every value a string, including stock, both prices, the get and
 * starttime fields, and isok, so parse numbers and compare flags as text.
 */
package com.belvenix.response;

public class ShopDetailResponse_V1 {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public String name;
		public String att;
		public String stock;
		public String ext_price;
		public String real_price;
		public String gettype;
		public String getaddr;
		public String getarea;
		public String gettime;
		public String starttimefrom;
		public String starttimeto;
		public String detail_url;
		public String post_info;
		public String isok;
	}
}
