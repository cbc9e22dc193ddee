/*
 * Holds home page content in one answer: Banner items in data, GongGaoData notices, Theme entries
 * with int area and func plus img, and one Ad with an image and a duration string.
 */
package com.belvenix.response;

public class HomePageInfoResponse {
	public String status;
	public String message;
	public Banner[] data;
	public GongGaoData[] gonggao;
	public Theme[] theme;
	public Ad ad;

	public static class Banner {
		public String title;
		public String img;
		public String linktype;
		public String link_content;
	}

	public static class Theme {
		public int area;
		public int func;
		public String img;
	}

	public static class Ad {
		public String image;
		public String duration;
	}
}
