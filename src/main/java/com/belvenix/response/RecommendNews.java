/*
 * One item with title, img, link_content and link_type; the field is spelled link_type here,
 * unlike linktype in NewsData.
 */
package com.belvenix.response;

public class RecommendNews {
	public String title;
	public String img;
	public String link_content;
	public String link_type;
}
