/*
 * One item with title, img and link_content; GoldenProgramResponse holds an array of these.
 */
package com.belvenix.response;

public class CompereData {
	public String link_content;
	public String img;
	public String title;
}
