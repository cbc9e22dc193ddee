package com.belvenix.response;

public class MyScoreRecordResponse {
	public String status;
	public String message;
	public ScoreRecord[] data;
	public Info info;

	public static class ScoreRecord {
		/** What the points were given or spent for. */
		public String note;
		public String dateline;
		public int score;
	}

	public static class Info {
		/** Number of pages. */
		public int num;
	}
}
