package com.belvenix.response;

public class LiveShakePresentData {
	public String img;
	public String level;
	public String prize_name;
	/** How many of this prize are left. */
	public int num;
}
