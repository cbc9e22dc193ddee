/*
 * Loads the address from the intent into the layout WebViewActivity also uses, hides the right
 * button and takes the title extra as it is. The header's left button and the hardware back key
 * both first check whether the WebView has history. If it has, they hand off to this activity's
 * go-back runnables. Otherwise the button closes the screen with a slide animation, and the key
 * falls through to the default handling.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** Plays a broadcast page (extra "url" under the extra "title"); back steps back through the page's history first. */
public class WebViewPlayActivity extends SwipeBackActivity implements View.OnClickListener {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		findViewById(R.id.buttonleft).setOnClickListener(this);
		findViewById(R.id.buttonright).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.textviewtitle)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// Only the left button has this listener, so the view is not checked.
		if (webView.canGoBack()) {
			// onClick already runs on the UI thread, so runOnUiThread runs the runnable at once.
			runOnUiThread(new WebViewGoBackRunnable(this));
		} else {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// Returning true consumes the key so the activity is not closed; the runnable is
			// queued on the WebView to run after 300 ms.
			webView.postDelayed(new WebViewDelayedGoBackRunnable(this), 300);
			return true;
		}
		// Without page history, or for any other key, the default handling applies.
		return super.onKeyDown(keyCode, event);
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
