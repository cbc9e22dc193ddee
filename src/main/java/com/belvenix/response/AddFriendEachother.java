/*
 * Holds only status and message strings, with no data payload.
 */
package com.belvenix.response;

public class AddFriendEachother {
	public String status;
	public String message;
}
