/*
 * One notice entry with title, tid, linktype and link_content, all strings; HomePageInfoResponse
 * lists these.
 */
package com.belvenix.response;

public class GongGaoData {
	public String title;
	public String tid;
	public String linktype;
	public String link_content;
}
