/*
 * Robolectric tests for the hosts list, a host's thread board, a host thread's replies and posting
 * to that board, all served by the local TestServer under the seeded user. In parts of both tests,
 * ShadowPausedAsyncTask.overrideExecutor queues each background task in a list instead of running
 * it, so the test picks when a load runs and when its result is posted by idling the main looper.
 * ShadowPausedAsyncTask.reset() returns to normal running before the later steps, which only wait
 * on the server.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompereTieListActivityTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.seededUser(app);
		app.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit().putString("username", "zhangsan").commit();
	}

	@Test
	public void listsTheHostsAHostsThreadsAndReloadsAfterANewOne() throws Exception {
		// one load at a time; a failed page is asked for again; a reload's answer leaves a pending load's alone
		List<Runnable> tasks = new ArrayList<>();
		// Tasks now wait in this list until the test runs them.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		CompereTieListActivity board = Robolectric.buildActivity(CompereTieListActivity.class,
				new Intent(app, CompereTieListActivity.class).putExtra("fid", "h1")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		board.scrollListener.onScrollStateChanged(board.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Only the first load is queued. The idle scroll while it is pending starts no second one.
		assertEquals(1, tasks.size());
		TestServer.stop();
		// Run with the server down, the load fails, and idling posts that failure.
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		TestServer.start();
		// After the failure the same page is asked for again.
		board.scrollListener.onScrollStateChanged(board.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		tasks.remove(0).run();
		// The new-thread result arrives while the retried page's answer is still to be posted.
		// After idling, the board holds exactly one thread.
		board.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("status", "ok"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, board.threads.size());
		ShadowPausedAsyncTask.reset();

		CompereActivity hosts = Robolectric.buildActivity(CompereActivity.class).setup().get();
		TestServer.waitFor(() -> hosts.compereLayout.getChildCount() == 1);
		// This host has no third link, so its icon is hidden.
		assertEquals(View.INVISIBLE, hosts.compereLayout.getChildAt(0).findViewById(R.id.imageViewDemand3).getVisibility());
		hosts.compereLayout.getChildAt(0).findViewById(R.id.imageViewDemand1).performClick();
		Intent intent = shadowOf(hosts).getNextStartedActivity();
		assertEquals("h1", intent.getStringExtra("fid"));
		CompereTieListActivity list = Robolectric.buildActivity(CompereTieListActivity.class, intent).setup().get();
		TestServer.waitFor(() -> list.threads.size() == 1);
		assertEquals("小美", list.titleView.getText().toString());
		assertEquals(0, list.listView.getFooterViewsCount());
		// No footer means there are no more pages, so an idle scroll keeps page at 1.
		list.scrollListener.onScrollStateChanged(list.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, list.page);

		list.listView.performItemClick(null, 0, 0);
		Intent thread = shadowOf(list).getNextStartedActivity();
		assertEquals(CompereTieActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("301", thread.getStringExtra("contentId"));
		assertEquals("h1", thread.getStringExtra("boardId"));

		assertEquals("发帖", list.rightButton.getText().toString());
		list.rightButton.performClick();
		Intent post = shadowOf(list).getNextStartedActivityForResult().intent;
		// Type 1 tells the poster this is a host board.
		assertEquals(1, post.getIntExtra("type", -1));
		CommentActivity poster = Robolectric.buildActivity(CommentActivity.class, post).setup().get();
		poster.mTitle.setText("小美的节目什么时候重播");
		poster.mContent.setText("错过了周末那期");
		poster.mSendButton.performClick();
		TestServer.waitFor(() -> poster.isFinishing());
		// The poster's "ok" result makes the list reload, and the new thread comes first.
		shadowOf(list).receiveResult(post, Activity.RESULT_OK, shadowOf(poster).getResultIntent());
		TestServer.waitFor(() -> list.threads.size() == 2);
		assertEquals("小美的节目什么时候重播", list.threads.get(0).title);
	}

	@Test
	public void aHostThreadTakesRepliesInTurnAndAsksFriendship() throws Exception {
		Intent intent = new Intent(app, CompereTieActivity.class).putExtra("title", "主持人小美：周末节目预告")
				.putExtra("siteId", "1").putExtra("boardId", "h1").putExtra("contentId", "301");
		CompereTieActivity thread = Robolectric.buildActivity(CompereTieActivity.class, intent).setup().get();
		TestServer.waitFor(() -> thread.comments.size() == 1);
		TextView content = (TextView) thread.headerView.findViewById(R.id.textViewContent);
		assertEquals("http://portal.example/peony", content.getUrls()[0].getURL());
		assertEquals("小美", thread.nameView.getText().toString());

		LinearLayout pics = (LinearLayout) thread.headerView.findViewById(R.id.ll_pic);
		// Each picture view in the header has its index as its id, and a tap opens all the
		// thread's pictures.
		pics.findViewById(0).performClick();
		Intent picture = shadowOf(thread).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(1, picture.getStringArrayExtra("pics").length);

		thread.commitButton.performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());

		// the tasks wait in a queue, so the list can be laid out while the reload is under way
		List<Runnable> tasks = new ArrayList<>();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		for (String reply : new String[] {"周末见", "一定准时看"}) {
			thread.commentInput.setText(reply);
			thread.commitButton.performClick();
			// Runs the post. Idling then delivers its result, which queues a reload of the
			// replies.
			tasks.remove(0).run();
			main.idle();
			// a layout while the reload's answer is read up to its status, its info not yet
			thread.detailResponse.status = "ok";
			thread.listView.requestLayout();
			main.idle();
			// Runs the reload. After idling nothing is left queued and the newest reply is at the
			// top.
			tasks.remove(0).run();
			main.idle();
			assertTrue(tasks.isEmpty());
			assertEquals(reply, thread.comments.get(0).content);
		}
		// The original reply plus the two just posted.
		assertEquals(3, thread.comments.size());
		ShadowPausedAsyncTask.reset();

		// The header is the host, a friend of someone else. Row 1 holds the test user's own reply,
		// and the friend request there is refused.
		thread.headerView.performClick();
		assertEquals("好友申请已发送", MicroCommunityDetailActivityTest.addFriend());
		thread.listView.performItemClick(thread.listView.getChildAt(1), 1, 0);
		assertEquals("不能加自己为好友", MicroCommunityDetailActivityTest.addFriend());

		Intent plain = new Intent(app, CompereTieDetailActivity.class).putExtra("tid", "301").putExtra("fid", "h1");
		CompereTieDetailActivity other = Robolectric.buildActivity(CompereTieDetailActivity.class, plain).setup().get();
		TestServer.waitFor(() -> other.comments.size() == 3);
		// + and & must come back unchanged in the stored reply.
		other.commentInput.setText("1+1=2 & 周末见");
		other.commitButton.performClick();
		TestServer.waitFor(() -> other.comments.size() == 4);
		assertEquals("1+1=2 & 周末见", other.comments.get(0).content);
	}
}
