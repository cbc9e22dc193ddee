package com.belvenix.response;

public class MoreDemandResponse {
	public String status;
	public String message;
	public DemandGroup[] data;

	/** A group of TV columns. */
	public static class DemandGroup {
		public String title;
		public Program[] program;
	}

	public static class Program {
		public String title;
		public String image;
		/** The column, the "tid" of its programme list. */
		public String fid;
	}
}
