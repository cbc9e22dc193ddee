/* Stand-in for ShareSDK's hook that changes a share for one platform (cn.sharesdk.onekeyshare.ShareContentCustomizeCallback). */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
