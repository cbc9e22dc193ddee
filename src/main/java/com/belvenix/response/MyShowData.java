package com.belvenix.response;

/** One show (a board of users' videos). */
public class MyShowData {
	public String name;
	public String fid;
	public String image;
}
