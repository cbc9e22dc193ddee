/*
 * Checks the seeded user's points history, which is listed newest first and loaded page by page,
 * against TestServer. A shake score is posted for uid 1001 before the screen opens, so that fresh
 * record heads the list. tearDown destroys the controller the test built.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.WapiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyScoreRecordActivityTest {
	ActivityController<MyScoreRecordActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.seededUser(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void listsMyPointsNewestFirstPageByPage() throws Exception {
		// This post adds the newest record, which must appear as +5 on row 0.
		WapiUtil.postQuery("http://score.example/shake.php?", "uid=1001&source=yaoyiyao");
		controller = Robolectric.buildActivity(MyScoreRecordActivity.class).setup();
		final MyScoreRecordActivity activity = controller.get();
		TestServer.waitFor(() -> activity.records.size() == 10 && !activity.loading);
		View row = activity.adapter.getView(0, null, activity.listView);
		assertEquals("摇一摇积分", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
		assertEquals("+5", ((TextView) row.findViewById(R.id.textViewScore)).getText().toString());
		row = activity.adapter.getView(3, null, activity.listView);
		// Deductions are shown with a minus sign, as -50 on row 3.
		assertEquals("-50", ((TextView) row.findViewById(R.id.textViewScore)).getText().toString());
		// Selecting near the end and running the main looper for 100 ms lets the list lay out at
		// its bottom. Only then is the idle state sent to the list's own registered scroll
		// listener.
		activity.listView.setSelection(activity.listView.getCount() - 2);
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(activity.listView).getOnScrollListener().onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds three records, making 13, and because it is short it removes the
		// footer.
		TestServer.waitFor(() -> activity.records.size() == 13 && !activity.loading);
		assertEquals(0, activity.listView.getFooterViewsCount());
	}
}
