/*
 * Holds status, message, a ShopListData_V1 array and an info block for paging.
 */
package com.belvenix.response;

public class ShopListResponse_V1 {
	public String status;
	public String message;
	public ShopListData_V1[] data;
	public Info info;

	public static class Info {
		public int num;
	}
}
