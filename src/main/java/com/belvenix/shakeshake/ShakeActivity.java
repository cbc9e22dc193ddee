/*
 * ShakeListener reports shakes only while the screen is in the foreground, because onResume starts
 * it and onPause stops it. Each shake starts a ShakeScoreTask unless one is already running.
 * onPostExecute shows the running total and the points just added, or else the server's message.
 * After each reply it calls shakeListener.reset before handling the result.
 */
package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.response.ShakeScoreResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** Shake for points: each shake asks the server for points and shows what it gave. */
public class ShakeActivity extends SwipeBackActivity implements View.OnClickListener, ShakeListener.OnShakeListener {
	Button backButton;
	TextView titleView;
	TextView scoreView;
	ShakeListener shakeListener;
	/**
	 * True from a shake until its reply is handled; shakes in between are dropped.
	 */
	boolean isRequesting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_shakeactivity);
		scoreView = (TextView) findViewById(R.id.textViewScore);
		shakeListener = new ShakeListener(this);
		shakeListener.setOnShakeListener(this);
	}

	@Override
	public void onShake() {
		if (!isRequesting) {
			isRequesting = true;
			new ShakeScoreTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click closes the screen.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		shakeListener.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		shakeListener.stop();
	}

	class ShakeScoreTask extends AsyncTask<Object, Object, Void> {
		/**
		 * Created along with the task, so onPostExecute always has an object to read.
		 */
		ShakeScoreResponse result = new ShakeScoreResponse();

		@Override
		protected Void doInBackground(Object... params) {
			String body = "uid=" + Integer.toString(UserSession.getUid(ShakeActivity.this))
					+ "&source=yaoyiyao&cflag=" + UserSession.getCflag(ShakeActivity.this) + "&time_str=" + Long.toString(System.currentTimeMillis());
			WapiUtil.jsonToObject(result, WapiUtil.postQuery("http://score.example/shake.php?", body));
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			isRequesting = false;
			shakeListener.reset();
			// A status that is neither "ok" nor "no" changes nothing on screen.
			if ("ok".equals(result.status)) {
				scoreView.setText("累计摇得积分" + result.total_score);
				ToastUtil.showToast(ShakeActivity.this, "恭喜！摇得" + result.add_score + "点积分");
			} else if ("no".equals(result.status)) {
				ToastUtil.showToast(ShakeActivity.this, result.message);
			}
		}
	}
}
