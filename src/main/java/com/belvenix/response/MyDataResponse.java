/*
 * Holds profile fields: sex as an int, and blood_type, place, height, weight, nickname, realname,
 * interest and oneword as strings.
 */
package com.belvenix.response;

public class MyDataResponse {
	public String status;
	public String message;
	public MyData data;

	public static class MyData {
		public int sex;
		public String blood_type;
		public String place;
		public String height;
		public String weight;
		public String nickname;
		public String realname;
		public String interest;
		public String oneword;
	}
}
