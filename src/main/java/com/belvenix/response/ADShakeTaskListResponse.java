/*
 * One task entry holding its id, image, name and its own status, all strings.
 */
package com.belvenix.response;

public class ADShakeTaskListResponse {
	public String task_id;
	public String task_img;
	public String task_name;
	public String status;
}
