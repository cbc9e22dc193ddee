package com.belvenix.response;

public class MicroCommunityDetailComment {
	public String username;
	public String nickname;
	public String avatar;
	public String authorid;
	public String dateline;
	public String content;
}
