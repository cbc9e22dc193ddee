/*
 * Exercises MyUGCDetailActivity, which shows one of the user's own tips with a header (title,
 * recording count, pictures, video) above its reply list. The screen is reached either from
 * MyUGCListActivity or from an intent built like the one the list sends. setUp starts the
 * TestServer and sets cflag "zhhz"; tearDown destroys the activity only when a test built one. The
 * first test edits the server's in-memory data by reflection before any screen loads. The second
 * test covers a missing tip and a reply attempt without a session.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyUGCDetailActivityTest {
	Context context = RuntimeEnvironment.getApplication();
	ActivityController<MyUGCDetailActivity> controller;
	MyUGCDetailActivity activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserSession.setCflag(context, "zhhz");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * Builds the detail screen directly for a tid; the server decides by the tid whether the tip
	 * exists.
	 */
	void open(String tid) throws Exception {
		// MyUGCListActivity opens a row with its type, tid and fid
		Intent intent = new Intent(context, MyUGCDetailActivity.class).putExtra("type", 0).putExtra("tid", tid).putExtra("fid", "36");
		controller = Robolectric.buildActivity(MyUGCDetailActivity.class, intent).setup();
		activity = controller.get();
	}

	/**
	 * Reads the text of a TextView found by resource id inside headerView, the view placed above
	 * the reply list.
	 */
	String header(int id) {
		return ((TextView) activity.headerView.findViewById(id)).getText().toString();
	}

	@Test
	public void showsMyTipWithItsRepliesAndReplies() throws Exception {
		TestServer.seededUser(context);
		UserSession.setUserName(context, "zhangsan");
		// the server lists a picture that has no address before the two others
		java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("stubserver.ApiServer").getDeclaredField("data");
		field.setAccessible(true);
		// The ugc object is copied to text and an empty string is inserted at the head of its pics
		// array. It is then written back under "ugc" as a new object of the field's type. With
		// three entries listed, the header showing two pictures proves the entry without an
		// address is skipped.
		String ugc = new org.json.JSONObject(field.get(null).toString()).getJSONObject("ugc").toString().replace("\"pics\":[", "\"pics\":[\"\",");
		field.getType().getMethod("put", String.class, Object.class).invoke(field.get(null), "ugc", field.getType().getConstructor(String.class).newInstance(ugc));
		// "my reports" on the tip screen opens the list; its row opens the detail
		ActivityController<MyUGCListActivity> list = Robolectric.buildActivity(MyUGCListActivity.class, new Intent(context, MyUGCListActivity.class)).setup();
		// Waiting for the single row before clicking makes sure the item exists. The intent the
		// list starts is fed to buildActivity, so the detail gets exactly the extras the list
		// sends.
		TestServer.waitFor(() -> list.get().listView.getCount() == 1);
		list.get().listView.performItemClick(null, 0, 0);
		controller = Robolectric.buildActivity(MyUGCDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
		activity = controller.get();
		list.destroy();
		// The list becomes visible only after the tip has loaded; for a missing tip it stays
		// INVISIBLE, as the second test checks.
		TestServer.waitFor(() -> activity.listView.getVisibility() == View.VISIBLE);
		assertEquals("路口积水", header(R.id.textViewTitle));
		assertEquals("已上传1段录音", header(R.id.textViewRecord));
		assertEquals(2, ((LinearLayout) activity.headerView.findViewById(R.id.ll_picture)).getChildCount());
		assertEquals(View.GONE, activity.headerView.findViewById(R.id.rl_video).getVisibility());
		assertEquals(2, activity.comments.size());
		// No footer means both replies arrived in one page and nothing more is offered.
		assertEquals(0, activity.listView.getFooterViewsCount());

		// With an empty input the toast appears at once and no request is made, so no waitFor is
		// needed.
		activity.commitButton.performClick();
		assertEquals(context.getString(R.string.enterreply), ShadowToast.getTextOfLatestToast());
		// The &, = and + would split or alter the reply if sent as unencoded form fields;
		// comparing the stored third reply checks that it comes back intact.
		activity.commentInput.setText("谢谢关注 a&b=c+d");
		activity.commitButton.performClick();
		TestServer.waitFor(() -> activity.comments.size() == 3);
		// After a successful reply the input is cleared. The new reply carries the nickname "张三",
		// not the user name "zhangsan" set above.
		assertEquals("", activity.commentInput.getText().toString());
		assertEquals("谢谢关注 a&b=c+d", activity.comments.get(2).content);
		assertEquals("张三", activity.comments.get(2).nickname);
	}

	@Test
	public void aGuestIsSentToLoginAndAMissingTipIsToldOf() throws Exception {
		// No user is seeded and tid 99 is not on the server, so the load ends with this toast. The
		// later click finds no session, toasts at once and starts LoginActivity.
		open("99");
		TestServer.waitFor(() -> "报料不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, activity.listView.getVisibility());
		activity.commentInput.setText("回复");
		activity.commitButton.performClick();
		assertEquals("请先登录才能参与回复！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
