/*
 * Holds an int versioncode that can be compared as a number, plus versionname, content and url
 * strings.
 */
package com.belvenix.response;

public class AppVersionResponse {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public int versioncode;
		public String versionname;
		public String content;
		public String url;
	}
}
