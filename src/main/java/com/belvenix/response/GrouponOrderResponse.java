/*
 * Holds an Order array, each with order_no, goods_name, spec, quantity and amount, plus both
 * orderstate and state_name, and an info block for paging.
 */
package com.belvenix.response;

public class GrouponOrderResponse {
	public String status;
	public String message;
	public Order[] data;
	public Info info;

	public static class Order {
		public String order_no;
		public String goods_name;
		public String spec;
		public String quantity;
		public String amount;
		public String orderstate;
		public String state_name;
	}

	public static class Info {
		public int num;
	}
}
