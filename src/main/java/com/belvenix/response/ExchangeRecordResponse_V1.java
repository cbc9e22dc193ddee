/*
 * Holds an ExchangeRecordData_V1 array with an info block whose num is an int.
 */
package com.belvenix.response;

public class ExchangeRecordResponse_V1 {
	public String status;
	public String message;
	public ExchangeRecordData_V1[] data;
	public Info info;

	public static class Info {
		public int num;
	}
}
