/* Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare): posts nowhere, it keeps what would be shared. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {
	/** The last share that was shown, with what it would post. */
	public static OnekeyShare lastShown;
	public final Map<String, String> params = new HashMap<String, String>();

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setTitleUrl(String url) {
		params.put("titleUrl", url);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setImageUrl(String url) {
		params.put("imageUrl", url);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public ShareContentCustomizeCallback customizeCallback;

	public void setImagePath(String path) {
		params.put("imagePath", path);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setSiteUrl(String url) {
		params.put("siteUrl", url);
	}

	public void show(Context context) {
		lastShown = this;
	}
}
