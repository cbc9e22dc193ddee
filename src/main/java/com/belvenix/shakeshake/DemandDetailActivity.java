/*
 * Shows a title bar with the demand detail title and a back button that closes the page with the
 * slide-back animation. It reads no extras and loads nothing.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** The detail page DemandActivity's rows open; it is given no item, so it shows its title bar only. */
public class DemandDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the title bar layout is set, so buttonleft and textviewtitle must exist in it.
		setContentView(R.layout.title_bar);
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_demanddetail);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	/**
	 * Pausing and resuming are reported to Baidu's StatService for usage statistics.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
