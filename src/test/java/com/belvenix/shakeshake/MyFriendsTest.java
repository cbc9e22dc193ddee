/*
 * Covers the friends list, the chat it opens, and the refusal to chat with someone who is not a
 * friend, all against TestServer as the seeded user. Each test must assign controller, because
 * tearDown destroys whatever controller holds. The first test destroys the friends screen before
 * pointing controller at the chat screen, so each activity it builds is destroyed once.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My friends and chatting with one. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {
	ActivityController<? extends Activity> controller;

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
	public void aFriendsRowOpensTheChatWhereMessagesAreSent() throws Exception {
		controller = Robolectric.buildActivity(MyFriendsActivity.class).setup();
		final MyFriendsActivity friends = (MyFriendsActivity) controller.get();
		// Waiting for both the friend count and the end of loading keeps the footer check from
		// running while a load is still in progress.
		TestServer.waitFor(() -> friends.friends.size() == 1 && !friends.loading);
		assertEquals(0, friends.listView.getFooterViewsCount());
		// The clicked row's name and id travel into ChatActivity as the title and fid extras.
		friends.listView.performItemClick(null, 0, 0);
		Intent intent = shadowOf(friends).getNextStartedActivity();
		assertEquals("赵六", intent.getStringExtra("title"));
		assertEquals("1004", intent.getStringExtra("fid"));
		controller.destroy();

		controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		final ChatActivity chat = (ChatActivity) controller.get();
		TestServer.waitFor(() -> chat.lines.size() == 1);
		// Chat lines read as the name, a colon and the text, loaded from the history with this
		// friend.
		assertEquals("赵六: 你好，周末一起去看牡丹吗？", chat.lines.get(0));
		chat.sendButton.performClick();
		assertEquals(chat.getString(R.string.enterreply), ShadowToast.getTextOfLatestToast());
		// The ampersand and plus sign must come back unchanged in the sent line, so the message
		// has to survive the request's encoding intact.
		chat.contentText.setText("好的，我带相机 & 三脚架+1");
		chat.sendButton.performClick();
		TestServer.waitFor(() -> chat.lines.size() == 2);
		// The user's own lines start with 我 instead of the friend's name, and the input is cleared
		// after sending.
		assertEquals("我: 好的，我带相机 & 三脚架+1", chat.lines.get(1));
		assertEquals("", chat.contentText.getText().toString());
	}

	@Test
	public void noChatWithSomeoneWhoIsNotAFriend() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("title", "lisi");
		intent.putExtra("fid", "1002");
		controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		final ChatActivity chat = (ChatActivity) controller.get();
		// The server refuses the chat with a toast, and no lines load.
		TestServer.waitFor(() -> "对方还不是您的好友".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, chat.lines.size());
	}
}
