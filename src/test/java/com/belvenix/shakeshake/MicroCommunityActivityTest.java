/*
 * Checks the board screen, MicroCommunityActivity_V1, and the MyContentActivity list it links to,
 * all against TestServer started before each test. open builds the screen and waits until board
 * rows have been added to demandLayout, because those rows arrive only after a server reply.
 * background reads which drawable resource a view's background was created from, which is how the
 * unread marker on the right button is seen. Tests that call seededUser run as a logged-in user;
 * the last test runs without it, as a guest.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MicroCommunityActivityTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	private MicroCommunityActivity_V1 open() throws Exception {
		MicroCommunityActivity_V1 activity = Robolectric.buildActivity(MicroCommunityActivity_V1.class).setup().get();
		// demandLayout fills only after the board request answers, so a child count above zero
		// means the groups have been laid out.
		TestServer.waitFor(() -> activity.demandLayout.getChildCount() > 0);
		return activity;
	}

	private int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheBoardsFourARowAndOpensOne() throws Exception {
		TestServer.seededUser(app);
		MicroCommunityActivity_V1 activity = open();
		// 热门节目 (5 boards: 2 rows), an empty group skipped, 生活服务 (2 boards: 1 row); a hidden label each
		LinearLayout rows = activity.demandLayout;
		assertEquals(5, rows.getChildCount());
		assertEquals(View.GONE, rows.getChildAt(0).getVisibility());
		// Child 2 is the first group's second row, which holds only that group's fifth board. Its
		// second slot is therefore kept but made INVISIBLE.
		View second = rows.getChildAt(2);
		assertEquals("美食地图", ((TextView) second.findViewById(R.id.textViewDemand1)).getText().toString());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.imageViewDemand2).getVisibility());
		assertEquals("天气早知道", ((TextView) rows.getChildAt(4).findViewById(R.id.textViewDemand2)).getText().toString());
		// two replies to zhangsan's thread are unread
		TestServer.waitFor(() -> background(activity.rightButton) == R.drawable.myugc_p_btn);

		// Clicking a board's image opens the thread list with that board's title and id as extras.
		second.findViewById(R.id.imageViewDemand1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MicroCommunityListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("美食地图", next.getStringExtra("title"));
		assertEquals("15", next.getStringExtra("id"));

		// The label is checked before the click because this button leads to the user's own
		// threads.
		assertEquals("我的帖子", activity.rightButton.getText().toString());
		activity.rightButton.performClick();
		assertEquals(MyContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myContentListsOwnThreadsAndClearsTheRedDot() throws Exception {
		TestServer.seededUser(app);
		MyContentActivity content = Robolectric.buildActivity(MyContentActivity.class).setup().get();
		// The items fill asynchronously. One thread and no footer means the whole list fit in a
		// single page.
		TestServer.waitFor(() -> content.items.size() > 0);
		assertEquals(1, content.items.size());
		assertEquals(0, content.listView.getFooterViewsCount());
		content.listView.performItemClick(content.listView.getChildAt(0), 0, 0);
		Intent next = shadowOf(content).getNextStartedActivity();
		assertEquals(MicroCommunityDetailActivity_V1.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("tid"));
		assertEquals("11", next.getStringExtra("fid"));

		// The board screen is reopened after MyContentActivity has loaded and must show the plain
		// button background. This means viewing one's own threads is what marks the replies as
		// read.
		MicroCommunityActivity_V1 activity = open();
		TestServer.waitFor(() -> background(activity.rightButton) == R.drawable.myugc_btn);
	}

	@Test
	public void hidesMyContentWhenLoggedOut() throws Exception {
		MicroCommunityActivity_V1 activity = open();
		// Without seededUser there is no logged-in user, so the link to one's own threads is GONE.
		assertEquals(View.GONE, activity.rightButton.getVisibility());
	}
}
