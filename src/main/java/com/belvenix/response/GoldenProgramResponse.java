/*
 * Holds status, message, a CompereData array and an info block for paging.
 */
package com.belvenix.response;

public class GoldenProgramResponse {
	public String status;
	public String message;
	public CompereData[] data;
	public Info info;

	public static class Info {
		/** Number of pages. */
		public int num;
	}
}
