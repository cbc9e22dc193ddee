/*
 * Holds status and message, with total_credits and add_credits as strings.
 */
package com.belvenix.response;

public class SignResponse {
	public String status;
	public String message;
	public SignData data;

	public static class SignData {
		public String total_credits;
		public String add_credits;
	}
}
