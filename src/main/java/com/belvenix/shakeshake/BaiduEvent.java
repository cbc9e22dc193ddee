/*
 * Holds event id constants and passes each event id and label unchanged to StatService.onEvent.
 */
package com.belvenix.shakeshake;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * The app's analytics events, reported through StatService.
 */
public class BaiduEvent {
	public static final String HOME_COUPON_CLICK = "home_coupon_click";

	public static void onEvent(Context context, String eventId, String label) {
		StatService.onEvent(context, eventId, label);
	}
}
