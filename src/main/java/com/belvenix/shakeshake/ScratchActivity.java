/*
 * Each press of the play button posts one lottery request in the background and shows the drawn
 * prize in resultView. The loading flag blocks a second request until onPostExecute clears it, and
 * a loading dialog covers the screen meanwhile. lotteryType is sent as the request's type.
 * Subclasses set it before calling onCreate to reuse this screen for another game.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.LotteryResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** Scratch card: each play costs points; the server draws the prize and the card shows it. */
public class ScratchActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	TextView titleView;
	TextView resultView;
	Button playButton;
	/**
	 * Default game; this value is sent as the request's "type" field.
	 */
	String lotteryType = "scratch";
	boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_scratch);
		resultView = (TextView) findViewById(R.id.textViewResult);
		playButton = (Button) findViewById(R.id.buttonPlay);
		playButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonPlay:
			// A press while a request is still running does nothing.
			if (!loading) {
				loading = true;
				new LoadDataTask().execute();
			}
			break;
		}
	}

	class LoadDataTask extends AsyncTask<Object, Object, Void> {
		LotteryResponse response;
		Dialog loadingDialog;

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the request, so onPostExecute never sees a null
			// response.
			response = new LotteryResponse();
			loadingDialog = LoadingDialogs.create(ScratchActivity.this);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// time_str carries the current milliseconds, so no two request bodies are alike.
			String body = "&source=yaoyiyao&cflag=" + UserSession.getCflag(ScratchActivity.this)
					+ "&uid=" + UserSession.getUid(ScratchActivity.this) + "&type=" + lotteryType
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			WapiUtil.jsonToObject(response, WapiUtil.postQuery("http://api.shake.example/plugin.php?id=cutv_shake:api_get_lottery", body));
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Cleared first so that the next press can play again.
			loading = false;
			loadingDialog.dismiss();
			// Any status other than "ok" or "no", including a missing one, leaves the card
			// unchanged and shows no message.
			if ("ok".equals(response.status)) {
				resultView.setText(response.data.prize);
				ToastUtil.showToast(ScratchActivity.this, response.message);
			} else if ("no".equals(response.status)) {
				ToastUtil.showToast(ScratchActivity.this, response.message);
			}
		}
	}
}
