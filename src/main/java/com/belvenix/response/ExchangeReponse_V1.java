/*
 * Holds only status and message strings, with no data payload.
 */
package com.belvenix.response;

public class ExchangeReponse_V1 {
	public String status;
	public String message;
}
