/*
 * Holds status, message and one avatar string in data.
 */
package com.belvenix.response;

public class UserHeadResponse {
	public String status;
	public String message;
	public UserHead data;

	public static class UserHead {
		public String avatar;
	}
}
