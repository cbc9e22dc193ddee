package com.belvenix.response;

public class CheckCodeResponse {
	public String status;
	public String message;
	/** The code, encrypted. */
	public String data;
}
