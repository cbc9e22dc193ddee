/*
 * One comment's nickname, username, dateline and content, all strings; MicroCommunityDetailComment
 * extends it.
 */
package com.belvenix.response;

public class CommentData {
	public String nickname;
	public String username;
	public String dateline;
	public String content;
}
