/*
 * Holds status, message and data with avator, credits, issign and nickname, all strings.
 */
package com.belvenix.response;

public class UserInfoResponse {
	public String status;
	public String message;
	public UserInfo data;

	public static class UserInfo {
		public String avator;
		public String credits;
		public String issign;
		public String nickname;
	}
}
