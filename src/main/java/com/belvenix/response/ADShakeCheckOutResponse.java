/*
 * Holds status, message, and a task name with its list of task entries.
 */
package com.belvenix.response;

public class ADShakeCheckOutResponse {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public String task_name;
		public ADShakeTaskListResponse[] list;
	}
}
