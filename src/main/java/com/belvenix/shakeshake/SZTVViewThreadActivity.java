package com.belvenix.shakeshake;

import android.os.Bundle;

/**
 * Shows the portal's forum thread of extra "tid" in the web page screen.
 */
public class SZTVViewThreadActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", "http://portal.example/plugin.php?id=cutv_shake:sztvviewthread&tid=" + getIntent().getStringExtra("tid"));
		super.onCreate(savedInstanceState);
	}
}
