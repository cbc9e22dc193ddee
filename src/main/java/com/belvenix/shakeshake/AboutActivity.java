/*
 * Shows a title, a back button, and the app name followed by " V" and the versionName that
 * PackageManager reports for this package.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.shakeshakehz.R;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	Button backButton;
	TextView titleView;
	TextView nameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_about);
		nameView = (TextView) findViewById(R.id.textViewName);
		try {
			nameView.setText(getString(R.string.app_name) + " V"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the back button has this listener, so any click here closes the screen.
	 */
	@Override
	public void onClick(View view) {
		finish();
	}
}
