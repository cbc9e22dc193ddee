/*
 * Hosts SetupFragment in a FrameLayout built in code. The layout is given the fl_content id so
 * that the fragment transaction can find it and place the fragment inside.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.belvenix.myfragment.SetupFragment;
import com.belvenix.shakeshakehz.R;

/** The settings on a screen of their own. */
public class SetupActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.fl_content);
		setContentView(content);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new SetupFragment()).commit();
	}
}
