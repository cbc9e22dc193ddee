/*
 * Exercises the thread page, MicroCommunityDetailActivity_V1, against TestServer while logged in
 * as the seeded user. The session username is set to the author of thread 101. setUp opens that
 * thread in board 11 and waits for its first replies, so every test starts with the header filled
 * and ten comments loaded. The tall screen qualifier puts every row on screen, so an idle scroll
 * counts as reaching the end and rows can be clicked by child index. addFriend is shared with
 * MyShowActivityTest: it answers the popup that a row or header click opens and returns the toast
 * that follows.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every row on screen, so the list stands at its end
public class MicroCommunityDetailActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	MicroCommunityDetailActivity_V1 activity;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.seededUser(app);
		// The username must match the thread author so that clicking the header later counts as
		// befriending oneself.
		app.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit().putString("username", "zhangsan").commit();
		Intent intent = new Intent(app, MicroCommunityDetailActivity_V1.class).putExtra("tid", "101").putExtra("fid", "11");
		activity = Robolectric.buildActivity(MicroCommunityDetailActivity_V1.class, intent).setup().get();
		TestServer.waitFor(() -> activity.comments.size() > 0);
	}

	private String header(int id) {
		return ((TextView) activity.headerView.findViewById(id)).getText().toString();
	}

	/** Picks "加好友" in the popup last shown and waits for the request's answer. */
	static String addFriend() throws Exception {
		// Resetting first stops an earlier toast from satisfying the wait below.
		ShadowToast.reset();
		// The popup is the latest one shown anywhere in the application, so the click that opens
		// it must come just before this call.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if ("加好友".equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
			}
		}
		// The answer comes from the server, so the toast appears only after the request completes.
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsThePostItsPicturesAndPagesOfReplies() throws Exception {
		assertEquals("今晚的新闻说到了我们小区", header(R.id.textViewTitle));
		assertEquals("张三", header(R.id.textViewName));
		assertEquals("小区门口的路终于修好了，感谢记者的报道。", header(R.id.textViewContent).trim());
		LinearLayout pics = (LinearLayout) activity.headerView.findViewById(R.id.ll_pic);
		// The four pictures are laid out in two row views.
		assertEquals(2, pics.getChildCount());
		View lastRow = pics.getChildAt(1);
		// Inside a picture row, view ids follow picture positions. Id 5 is an unfilled slot left
		// INVISIBLE, and id 3 is the fourth picture.
		assertEquals(View.INVISIBLE, lastRow.findViewById(5).getVisibility());
		lastRow.findViewById(3).performClick();
		Intent picture = shadowOf(activity).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), picture.getComponent().getClassName());
		// The viewer receives all four URLs plus the tapped index. It must open its pager on that
		// index and show the thread title.
		assertEquals(4, picture.getStringArrayExtra("pics").length);
		assertEquals(3, picture.getIntExtra("id", -1));
		PictureDetailActivity viewer = Robolectric.buildActivity(PictureDetailActivity.class, picture).setup().get();
		assertEquals(3, viewer.viewPager.getCurrentItem());
		assertEquals("今晚的新闻说到了我们小区", viewer.titleView.getText().toString());

		assertEquals(10, activity.comments.size());
		// The listener is called directly with an idle state. Because the tall screen leaves the
		// list at its end, this loads the next page.
		activity.scrollListener.onScrollStateChanged(activity.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.waitFor(() -> !activity.loading);
		// Ten comments on the first page plus three on the second gives 13. The short second page
		// drops the footer, since no further page is expected.
		assertEquals(13, activity.comments.size());
		assertEquals(0, activity.listView.getFooterViewsCount());
	}

	@Test
	public void repliesAndRefusesAnEmptyReplyOrAGuest() throws Exception {
		// With nothing typed, the reply is refused locally with a toast.
		activity.commitButton.performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());

		activity.replyEditText.setText("路修好了真方便");
		activity.commitButton.performClick();
		// After posting, the list reloads from the first page. It still holds ten comments, with
		// the new reply first.
		TestServer.waitFor(() -> activity.comments.size() == 10 && "路修好了真方便".equals(activity.comments.get(0).content));
		assertEquals("张三", activity.comments.get(0).nickname);
		assertEquals("", activity.replyEditText.getText().toString());

		// Setting uid to -1 makes the session a guest's. The reply is then refused before any
		// request is sent, and LoginActivity opens.
		app.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit().putInt("uid", -1).commit();
		activity.replyEditText.setText("再说一句");
		activity.commitButton.performClick();
		assertEquals("请先登录才能参与回复！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void asksARepliersFriendshipOnceAndNotTheUsersOwn() throws Exception {
		// reply rows: zhaoliu, already a friend, then lisi twice
		activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 0);
		assertEquals("你们已经是好友了", addFriend());
		activity.listView.performItemClick(activity.listView.getChildAt(2), 2, 0);
		assertEquals("好友申请已发送", addFriend());
		activity.listView.performItemClick(activity.listView.getChildAt(3), 3, 0);
		assertEquals("已经发送过好友申请", addFriend());
		// the thread is zhangsan's own
		activity.headerView.performClick();
		assertEquals("不能加自己为好友", addFriend());
	}

	@Test
	public void saysSoWhenTheThreadIsGone() throws Exception {
		// An unknown tid makes the server report the thread as missing. The list stays INVISIBLE
		// because nothing loaded.
		Intent intent = new Intent(app, MicroCommunityDetailActivity_V1.class).putExtra("tid", "999").putExtra("fid", "11");
		MicroCommunityDetailActivity_V1 gone = Robolectric.buildActivity(MicroCommunityDetailActivity_V1.class, intent).setup().get();
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, gone.listView.getVisibility());
	}
}
