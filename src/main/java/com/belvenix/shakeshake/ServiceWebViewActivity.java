/*
 * Loads the "url" extra into a WebView with JavaScript on. The title falls back to a fixed string
 * when no "title" extra is given. The left button steps back through the page history before it
 * closes the screen.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** A life-service page: the extra "url" under the extra "title". */
public class ServiceWebViewActivity extends SwipeBackActivity implements View.OnClickListener {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		String title = getIntent().getStringExtra("title");
		findViewById(R.id.buttonleft).setOnClickListener(this);
		findViewById(R.id.buttonright).setVisibility(View.INVISIBLE);
		TextView titleView = (TextView) findViewById(R.id.textviewtitle);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setText(R.string.title_activity_serviceweb_view);
		}
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes followed links load inside this WebView instead of in an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// Only the left button is registered with this listener, so no id check is needed.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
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
