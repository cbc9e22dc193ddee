/*
 * Holds status, message and an invitation_code string in data.
 */
package com.belvenix.response;

public class InviteFriendResponse {
	public String status;
	public String message;
	public InviteCode data;

	public static class InviteCode {
		public String invitation_code;
	}
}
