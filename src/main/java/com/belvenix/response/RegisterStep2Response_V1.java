/*
 * Holds only status and message strings, with no data payload.
 */
package com.belvenix.response;

public class RegisterStep2Response_V1 {
	public String status;
	public String message;
}
