/*
 * Holds status, message and data with prize and credits strings.
 */
package com.belvenix.response;

public class LotteryResponse {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public String prize;
		public String credits;
	}
}
