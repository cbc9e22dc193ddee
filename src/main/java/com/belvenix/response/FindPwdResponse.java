/*
 * Holds only status and message strings, with no data payload.
 */
package com.belvenix.response;

public class FindPwdResponse {
	public String status;
	public String message;
}
