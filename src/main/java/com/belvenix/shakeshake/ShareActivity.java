/*
 * Builds a share link from the static ToastUtil.opTid and ToastUtil.opToken and fills the share
 * panel with it. The app name is the title and the site, and the body is the share text followed
 * by the link. Page stats are reported on resume and pause.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Shares the exchange just made (ToastUtil.opTid, with its token ToastUtil.opToken) through the share panel.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = "http://shop.example/plugin.php?id=cutv_shake:share&tid=" + ToastUtil.opTid
				+ "&op_token=" + ToastUtil.opToken;
		String text = getString(R.string.share_exchange_text);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.app_name));
		oks.setText(text + " " + url);
		oks.setTitleUrl(url);
		oks.setUrl(url);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
		// This screen has no layout of its own, so it finishes as soon as it has asked the panel
		// to show.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
