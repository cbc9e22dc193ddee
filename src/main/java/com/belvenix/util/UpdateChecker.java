package com.belvenix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belvenix.response.AppVersionResponse;

/**
 * Asks the server for a newer version of the app and, when there is one, offers to download it.
 * checkUpdate runs on a worker thread; what it shows is posted to the UI thread.
 */
public class UpdateChecker {
	final Context context;
	boolean confirmed;
	AppVersionResponse versionResponse;

	public UpdateChecker(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		versionResponse = new AppVersionResponse();
		String url = "http://api.shake.example/plugin.php?id=cutv_shake:api_get_version";
		String post = "source=yaoyiyao&device=android&versioncode=" + UserSession.getAppVersionCode(context)
				+ "&time_str=" + Long.toString(System.currentTimeMillis());
		WapiUtil.jsonToObject(versionResponse, WapiUtil.postQuery(url, post));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showResult();
			}
		});
	}

	void showResult() {
		if ("ok".equals(versionResponse.status) && versionResponse.data != null) {
			confirmed = false;
			new AlertDialog.Builder(context)
					.setTitle("发现新版本 V" + versionResponse.data.versionname)
					.setMessage(versionResponse.data.content)
					.setPositiveButton("立即更新", new ConfirmClickListener(this))
					.setNegativeButton("以后再说", new DismissClickListener(this))
					.show();
		} else if ("no".equals(versionResponse.status)) {
			ToastUtil.showToast(context, versionResponse.message);
		}
	}

	void onDialogClosed() {
		if (confirmed) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionResponse.data.url)));
		}
	}
}
