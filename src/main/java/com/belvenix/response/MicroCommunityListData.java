/*
 * One thread row: title, site_id, board_id, id, tid and fid keys, the author's nickname and
 * username, and dateline.
 */
package com.belvenix.response;

public class MicroCommunityListData {
	public String title;
	public String site_id;
	public String board_id;
	public String id;
	public String tid;
	public String fid;
	public String nickname;
	public String username;
	public String dateline;
}
