/*
 * Shows a two-row list leading to the system and friend message boxes; row clicks go to
 * MyMessageItemClickListener, which receives this activity, and the back button closes the screen
 * with a slide animation.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** The two message boxes: system messages, then friend messages. */
public class MyMessageActivity extends SwipeBackActivity implements View.OnClickListener {
	TextView titleView;
	Button backButton;
	ListView listView;

	public void initView() {
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_mymessage);
		listView = (ListView) findViewById(R.id.listView);
		// Row 0 carries the system message title and row 1 the friend message title, so the
		// positions given to the item listener follow this order.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
				getString(R.string.title_activity_mysystemmessage), getString(R.string.title_activity_myfriendsmessage) }));
		listView.setOnItemClickListener(new MyMessageItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the system message layout, which supplies the title bar and listView that
		// initView looks up.
		setContentView(R.layout.activity_mysystemmessage);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stats pause and resume are paired so each visit to this screen is counted.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
