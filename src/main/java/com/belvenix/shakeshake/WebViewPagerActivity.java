/*
 * Reads an array of page addresses and a title from the intent and shows one WebView per address
 * in a ViewPager. The inner adapter creates each page's WebView only when the pager asks for it
 * and removes it when the page is dropped. Page changes go to WebViewPagerPageChangeListener,
 * which is given this activity. onResume and onPause report the screen to StatService in matching
 * pairs.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Shows the pages of extra "urls" side by side, one web page each, under the extra "title".
 * Swiping back starts from the left edge on the first page only (WebViewPagerPageChangeListener).
 */
public class WebViewPagerActivity extends SwipeBackActivity {
	SwipeBackLayout swipeBackLayout;
	ViewPager viewPager;
	String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewpager);
		swipeBackLayout = getSwipeBackLayout();
		// The adapter reads this array directly, so the extra must be present: with a null array
		// getCount throws a NullPointerException.
		urls = getIntent().getStringArrayExtra("urls");
		String title = getIntent().getStringExtra("title");
		TextView titleView = (TextView) findViewById(R.id.textviewtitle);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setText(R.string.title_activity_webviewpager);
		}
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new WebPagerAdapter());
		// This setter keeps a single listener, so a later call would replace this one.
		viewPager.setOnPageChangeListener(new WebViewPagerPageChangeListener(this));
	}

	/** One WebView per url. */
	class WebPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// An empty array gives a pager with no pages.
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object is the WebView itself, because instantiateItem returns the view it
			// added.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh WebView is built whenever the pager needs a page. With the pager's default
			// of one page kept on each side, being on page 2 of 5 keeps pages 1 to 3, so a page
			// swiped out of that range reloads its url when it comes back.
			WebView webView = new WebView(WebViewPagerActivity.this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(urls[position]);
			container.addView(webView);
			return webView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the WebView returned by instantiateItem, so removing it from the
			// container undoes exactly that add.
			container.removeView((View) object);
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
