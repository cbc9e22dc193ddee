package com.belvenix.response;

/** A reply under a post: the same fields as CommentData. */
public class MicroCommunityDetailComment extends CommentData {
}
