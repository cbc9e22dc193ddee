/*
 * One friend entry with fuid, fusername and nickname, all strings.
 */
package com.belvenix.response;

public class MyFriendsData {
	public String fuid;
	public String fusername;
	public String nickname;
}
