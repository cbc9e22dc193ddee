/*
 * One service entry with img, name, key and link, all strings.
 */
package com.belvenix.response;

public class ServiceData {
	public String img;
	public String name;
	public String key;
	public String link;
}
