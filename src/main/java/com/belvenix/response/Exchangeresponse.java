/*
 * Holds status, rest_num and op_token strings and an int code, with no message field.
 */
package com.belvenix.response;

public class Exchangeresponse {
	public String status;
	public String rest_num;
	public String op_token;
	public int code;
}
