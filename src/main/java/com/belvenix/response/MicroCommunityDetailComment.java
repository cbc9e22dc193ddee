package com.belvenix.response;

/** A reply under a post: the fields of CommentData, and its author's avatar and id. */
public class MicroCommunityDetailComment extends CommentData {
	public String avatar;
	public String authorid;
}
