/*
 * One group-buy item's details, with three nested arrays: Image entries with urls, ArrSpec entries
 * that pair a name with its item strings, and Spec entries with spec_id, stock and group_price.
 */
package com.belvenix.response;

public class GrouponDetailResponse {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public String goods_name;
		public String default_image;
		public String price;
		public String ordercount;
		public String credits;
		/**
		 * Like price, ordercount and credits, this is a string, so parse it before comparing it
		 * with a quantity.
		 */
		public String max_per_user;
		public String end_time;
		public String paytype;
		public String description;
		public Image[] _images;
		public ArrSpec[] arr_spec;
		public Spec[] _specs;
	}

	public static class Image {
		public String image_url;
	}

	public static class ArrSpec {
		public String name;
		public String[] item;
	}

	public static class Spec {
		public String spec;
		public String spec_id;
		public String stock;
		public String group_price;
	}
}
