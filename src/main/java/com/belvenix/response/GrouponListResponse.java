/*
 * Holds one array of Goods entries, with groupid, goods_name, default_image, group_price and
 * ordercount all as strings, and an info block whose num is an int.
 */
package com.belvenix.response;

public class GrouponListResponse {
	public String status;
	public String message;
	public Goods[] data;
	public Info info;

	public static class Goods {
		public String groupid;
		public String goods_name;
		public String default_image;
		public String group_price;
		public String ordercount;
	}

	public static class Info {
		public int num;
	}
}
