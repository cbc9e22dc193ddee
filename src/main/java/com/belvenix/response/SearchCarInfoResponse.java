/*
 * Holds status, message and a single linkurl string in data.
 */
package com.belvenix.response;

public class SearchCarInfoResponse {
	public String status;
	public String message;
	public SearchCarInfo data;

	public static class SearchCarInfo {
		public String linkurl;
	}
}
