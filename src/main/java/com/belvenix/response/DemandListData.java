package com.belvenix.response;

public class DemandListData {
	public String subject;
	public VideoInfo video_info;

	public static class VideoInfo {
		/** Thumbnail. */
		public String i;
		/** Master playlist of the programme's streams. */
		public String url;
	}
}
