/*
 * Holds status, message and one data object with encode_file and image strings.
 */
package com.belvenix.response;

public class CommentVideoResponse {
	public String status;
	public String message;
	public CommentVideo data;

	public static class CommentVideo {
		public String encode_file;
		public String image;
	}
}
