/*
 * Holds Category entries, each with a cid, category_name and category_logo, plus status and
 * message.
 */
package com.belvenix.response;

public class CouponListHeaderResponse {
	public String status;
	public String message;
	public Category[] data;

	public static class Category {
		public String cid;
		public String category_name;
		public String category_logo;
	}
}
