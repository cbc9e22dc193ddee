package com.belvenix.response;

import java.io.Serializable;

/**
 * The news list loaded by the splash screen and handed to the frame.
 */
public class TVResponse_V1 implements Serializable {
	public NewsData[] recommend_news;
}
