/*
 * Has two levels: each ChannelGroup holds a name and a child array of Channel entries, each with a
 * name, cflag and logo.
 */
package com.belvenix.response;

public class ChannelInfoResponse {
	public String status;
	public String message;
	public ChannelGroup[] data;

	public static class ChannelGroup {
		public String name;
		public Channel[] child;
	}

	public static class Channel {
		public String name;
		public String cflag;
		public String logo;
	}
}
