/*
 * Holds status, message, an array of DemandListData and an info block for paging.
 */
package com.belvenix.response;

public class DemandListResponse {
	public String status;
	public String message;
	public DemandListData[] data;
	public Info info;

	public static class Info {
		/** Number of pages. */
		public int num;
	}
}
