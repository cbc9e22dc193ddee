/*
 * Reads the page address, the share fields and the title from the launching intent, loads the page
 * into the layout's WebView, and routes both header buttons to onClick. The left button closes the
 * screen with a slide animation. The right button is visible only when "isshare" is true, and it
 * builds a one-key share from the fields onCreate kept. onResume and onPause report this screen to
 * StatService in matching pairs.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Shows the page of extra "url" under the extra "title"; with "isshare" the right button shares
 * the page ("news_title", "image").
 */
public class WebViewActivity extends SwipeBackActivity implements View.OnClickListener {
	WebView webView;
	String url;
	String newsTitle;
	String image;
	boolean isShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// These values are kept in fields because onClick builds the share from them later; an
		// absent extra leaves its field null.
		url = getIntent().getStringExtra("url");
		newsTitle = getIntent().getStringExtra("news_title");
		image = getIntent().getStringExtra("image");
		isShare = getIntent().getBooleanExtra("isshare", false);
		String title = getIntent().getStringExtra("title");

		Button leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setOnClickListener(this);
		Button shareButton = (Button) findViewById(R.id.buttonright);
		// INVISIBLE rather than GONE keeps the button's space in the header layout while hiding
		// it.
		shareButton.setVisibility(isShare ? View.VISIBLE : View.INVISIBLE);
		shareButton.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.textviewtitle);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setText(R.string.title_activity_web_view);
		}
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links open inside this WebView instead of being handed to an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			// The transition is overridden right after finish so that the close uses the push
			// animations instead of the default one.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.buttonright) {
			// The SDK is initialised on each tap, before the share panel is built.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setTitle(newsTitle);
			// The text is the title, a space, then the address, so a title "News" gives "News "
			// followed by the url; a null title shows as "null".
			oks.setText(newsTitle + " " + url);
			oks.setTitleUrl(url);
			oks.setUrl(url);
			oks.setImageUrl(image);
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(url);
			oks.show(this);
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
