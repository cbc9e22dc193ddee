/*
 * Holds status, message and one order_no string in data.
 */
package com.belvenix.response;

public class GrouponBuyResponse {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public String order_no;
	}
}
