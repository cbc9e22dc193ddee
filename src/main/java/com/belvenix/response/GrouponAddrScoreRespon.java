/*
 * Holds status, message and a top-level address string, plus data with realname, mobile, the
 * address split into zone and street, and credits as a string.
 */
package com.belvenix.response;

public class GrouponAddrScoreRespon {
	public String status;
	public String message;
	public String address;
	public Data data;

	public static class Data {
		public String realname;
		public String mobile;
		public String address_zone;
		public String address_street;
		public String credits;
	}
}
