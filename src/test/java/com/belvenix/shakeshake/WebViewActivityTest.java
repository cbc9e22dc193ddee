/*
 * Checks the WebView-based screens. page() builds an intent carrying the "url" and "title" extras
 * that these screens read. Assertions go through the shadow WebView: which URL was last loaded,
 * the history for the back key, the share parameters recorded by OnekeyShare.lastShown, and the
 * swipe-back edge flags that the pager screen changes as pages are selected.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private Intent page(Class<?> screen, String url, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url).putExtra("title", title);
	}

	@Test
	public void sharedPageLoadsAndShares() {
		Intent intent = page(WebViewActivity.class, "http://img.tvnews.example/files/news1.html", "热点推荐")
				.putExtra("news_title", "牡丹节开幕").putExtra("image", "http://img.tvnews.example/files/news1.png").putExtra("isshare", true);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("http://img.tvnews.example/files/news1.html", shadowOf(activity.webView).getLastLoadedUrl());
		assertEquals("热点推荐", ((TextView) activity.findViewById(R.id.textviewtitle)).getText().toString());
		activity.findViewById(R.id.buttonright).performClick();
		// The share title comes from the "news_title" extra, not from the "title" extra shown in
		// the header. The share URL is the page URL.
		assertEquals("牡丹节开幕", OnekeyShare.lastShown.params.get("title"));
		assertEquals("http://img.tvnews.example/files/news1.html", OnekeyShare.lastShown.params.get("url"));
		activity.findViewById(R.id.buttonleft).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void servicePageLoads() {
		ServiceWebViewActivity activity = Robolectric.buildActivity(ServiceWebViewActivity.class,
				page(ServiceWebViewActivity.class, "http://app.example/service.html", "违章查询")).setup().get();
		assertEquals("http://app.example/service.html", shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void playPageGoesBackThroughItsHistory() throws Exception {
		WebViewPlayActivity activity = Robolectric.buildActivity(WebViewPlayActivity.class,
				page(WebViewPlayActivity.class, "http://wap.broadcast.example:9090/cms/wap/live.shtml", "广播电视直播")).setup().get();
		// Pushing the loaded URL and a second page gives the WebView a history to go back through.
		// The back key then calls goBack exactly once and returns to the first URL.
		shadowOf(activity.webView).pushEntryToHistory(shadowOf(activity.webView).getLastLoadedUrl());
		shadowOf(activity.webView).pushEntryToHistory("http://wap.broadcast.example:9090/cms/wap/node_225.shtml");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestServer.waitFor(() -> shadowOf(activity.webView).getGoBackInvocations() == 1);
		assertEquals("http://wap.broadcast.example:9090/cms/wap/live.shtml", activity.webView.getUrl());
		activity.findViewById(R.id.buttonleft).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pagerShowsEachPageAndSwipesBackFromTheFirstOnly() throws Exception {
		// Only the pager test starts the test server; the other tests only check what the shadow
		// recorded.
		TestServer.start();
		String[] urls = { "http://img.tvnews.example/files/news1.html", "http://img.tvnews.example/files/34182-1.html" };
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPagerActivity.class).putExtra("urls", urls);
		WebViewPagerActivity activity = Robolectric.buildActivity(WebViewPagerActivity.class, intent).setup().get();
		assertEquals("网页浏览", ((TextView) activity.findViewById(R.id.textviewtitle)).getText().toString());
		activity.viewPager.setCurrentItem(1);
		// On the second page the edge flags are 0, and on the first they are 1, so swiping back
		// works from the first page only.
		assertEquals(0, activity.swipeBackLayout.edgeFlags);
		for (int i = 0; i < 2; i++) {
			// With two pages, both WebViews exist as pager children, and child i has loaded
			// urls[i].
			assertEquals(urls[i], shadowOf((android.webkit.WebView) activity.viewPager.getChildAt(i)).getLastLoadedUrl());
		}
		activity.viewPager.setCurrentItem(0);
		assertEquals(1, activity.swipeBackLayout.edgeFlags);
	}
}
