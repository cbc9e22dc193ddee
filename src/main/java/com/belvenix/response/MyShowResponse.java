/*
 * Holds status, message and a MyShowData array, with no paging info.
 */
package com.belvenix.response;

public class MyShowResponse {
	public String status;
	public String message;
	public MyShowData[] data;
}
