package com.belvenix.response;

/** One community group and its programs (boards). */
public class MicroCommunityData_V1 {
	public String title;
	public Program[] program;

	public static class Program {
		public String title;
		public String image;
		public String fid;
	}
}
