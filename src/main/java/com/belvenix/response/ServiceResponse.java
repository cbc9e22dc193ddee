/*
 * Holds status, message and a ServiceData array, with no paging info.
 */
package com.belvenix.response;

public class ServiceResponse {
	public String status;
	public String message;
	public ServiceData[] data;
}
