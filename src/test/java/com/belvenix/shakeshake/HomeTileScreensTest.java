/*
 * Checks screens reached from home tiles against the stub server, each with the same city flag
 * set. Only the shake test and the second half of the scratch test seed a logged-in user, so the
 * first scratch is played logged out. Results are read after the screens' loading or requesting
 * flags clear.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Screens the home page's tiles open: shake for points, scratch card and wheel, article lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeTileScreensTest {
	android.app.Application app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		UserSession.setCflag(app, "zhhz");
	}

	@Test
	public void shakeAddsPoints() throws Exception {
		// The user is seeded before the activity starts, so the shake is credited to that user.
		TestServer.seededUser(app);
		ActivityController<ShakeActivity> controller = Robolectric.buildActivity(ShakeActivity.class, new Intent(app, ShakeActivity.class)).setup();
		ShakeActivity activity = controller.get();
		// onShake is called directly, with no sensor event.
		activity.onShake();
		TestServer.waitFor(() -> !activity.isRequesting);
		assertEquals("累计摇得积分305", activity.scoreView.getText().toString());
		// The activity is paused before it is destroyed.
		controller.pause().destroy();
	}

	@Test
	public void scratchAndWheelDrawPrizesForPointsAndNeedALogin() throws Exception {
		ScratchActivity scratch = Robolectric.buildActivity(ScratchActivity.class, new Intent(app, ScratchActivity.class)).setup().get();
		scratch.playButton.performClick();
		TestServer.waitFor(() -> !scratch.loading);
		// Without a user the scratch card is refused with a login prompt.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		TestServer.seededUser(app);
		scratch.playButton.performClick();
		TestServer.waitFor(() -> !scratch.loading);
		// The two logged-in plays depend on the stub server's replies coming in this order: first
		// no prize, then 5 points.
		assertEquals("很遗憾，没有中奖", ShadowToast.getTextOfLatestToast());
		scratch.playButton.performClick();
		TestServer.waitFor(() -> !scratch.loading);
		assertEquals("5积分", scratch.resultView.getText().toString());
		NativeWheelActivity wheel = Robolectric.buildActivity(NativeWheelActivity.class, new Intent(app, NativeWheelActivity.class)).setup().get();
		assertEquals(app.getString(R.string.title_activity_wheel), wheel.titleView.getText().toString());
		wheel.playButton.performClick();
		TestServer.waitFor(() -> !wheel.loading);
		// The wheel's play button draws a prize for the same user.
		assertEquals("恭喜您获得牡丹花茶礼盒", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotNewsListsPagesAndOpensARowUnderItsTitle() throws Exception {
		// Index "3" picks the hot-news list, whose title is passed to each opened page.
		Intent intent = new Intent(app, HotNewsActivity.class).putExtra("index", "3");
		HotNewsActivity activity = Robolectric.buildActivity(HotNewsActivity.class, intent).setup().get();
		TestServer.waitFor(() -> activity.items.size() == 5);
		activity.listView.performItemClick(null, 1, 1);
		Intent page = shadowOf(activity).getNextStartedActivity();
		// Row 1 opens its own page url.
		assertEquals("http://portal.example/files/hot2.html", page.getStringExtra("url"));
		assertEquals("热点新闻", page.getStringExtra("title"));
	}
}
