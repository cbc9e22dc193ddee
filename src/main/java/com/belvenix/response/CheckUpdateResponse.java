/*
 * Holds status, message and one uptime value kept as a long.
 */
package com.belvenix.response;

public class CheckUpdateResponse {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public long uptime;
	}
}
