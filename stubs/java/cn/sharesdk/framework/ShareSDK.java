/* Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK): nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
