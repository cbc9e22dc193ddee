/*
 * One news item; it is Serializable because TVResponse_V1 holds arrays of it and needs them to
 * serialize.
 */
package com.belvenix.response;

import java.io.Serializable;

public class NewsData implements Serializable {
	public String title;
	public String img;
	public String linktype;
	public String link_content;
	public String tid;
}
