/*
 * Holds status, message and a ViolationData array, with no paging info.
 */
package com.belvenix.response;

public class ViolationResponse {
	public String status;
	public String message;
	public ViolationData[] data;
}
