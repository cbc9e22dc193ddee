package com.belvenix.response;

/** One page of a board's threads and the number of pages. */
public class MicroCommunityListResponse {
	public String status;
	public String message;
	public MicroCommunityListData[] data;
	public PageInfo info;

	public static class PageInfo {
		public int num;
	}
}
