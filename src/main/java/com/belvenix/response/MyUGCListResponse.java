/*
 * Holds status, message and MyUGCData rows, each with tid, fid, content and dateline.
 */
package com.belvenix.response;

public class MyUGCListResponse {
	public String status;
	public String message;
	public MyUGCData[] data;

	public static class MyUGCData {
		public String tid;
		public String fid;
		public String content;
		public String dateline;
	}
}
