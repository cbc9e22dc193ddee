/*
 * Holds status, message and data with uid, username, mobile and nickname, all strings.
 */
package com.belvenix.response;

public class LoginResponse {
	public String status;
	public String message;
	public LoginData data;

	public static class LoginData {
		public String uid;
		public String username;
		public String mobile;
		public String nickname;
	}
}
