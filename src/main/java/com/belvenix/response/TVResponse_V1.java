package com.belvenix.response;

import java.io.Serializable;

/**
 * The news list loaded by the splash screen and handed to the frame: its columns, carousel and TV
 * shortcuts; each column's own pages have the same shape.
 */
public class TVResponse_V1 implements Serializable {
	public String status;
	public String message;
	public Column[] news;
	public NewsData[] recommend_news;
	public NewsData[] recommend_tv;

	public static class Column implements Serializable {
		public String title;
		public String fid;
		public NewsData[] data;
	}
}
