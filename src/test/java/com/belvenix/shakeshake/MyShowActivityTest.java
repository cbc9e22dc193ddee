/*
 * Covers the shows screen, a show's works, and two versions of a work's detail page, against
 * TestServer as the seeded user with a username set in the session. MyShowActivity lists shows and
 * opens MyShowListActivity, whose rows open MyShowDetailActivity. That detail page plays video,
 * takes spoken comments, and offers friendship through the popup that
 * MicroCommunityDetailActivityTest.addFriend answers. MyShowDetailActivity_V1 is checked for a
 * friend request made by a logged-in user and then by a guest.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // every row on screen
public class MyShowActivityTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestServer.seededUser(app);
		app.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit().putString("username", "zhangsan").commit();
	}

	@Test
	public void showsTheShowsAndTheirWorks() throws Exception {
		MyShowActivity shows = Robolectric.buildActivity(MyShowActivity.class).setup().get();
		// Two child views means both show entries have been laid out.
		TestServer.waitFor(() -> shows.showLayout.getChildCount() == 2);
		shows.showLayout.getChildAt(1).findViewById(R.id.imageViewDemand1).performClick();
		Intent list = shadowOf(shows).getNextStartedActivity();
		assertEquals("宠物秀", list.getStringExtra("title"));
		assertEquals("s5", list.getStringExtra("id"));
		assertEquals(0, list.getIntExtra("listtype", -1));

		// The id is switched to a show that has two works, while the other extras of the started
		// intent are kept.
		list.putExtra("id", "s1");
		MyShowListActivity works = Robolectric.buildActivity(MyShowListActivity.class, list).setup().get();
		TestServer.waitFor(() -> works.items.size() == 2);
		works.listView.performItemClick(null, 0, 0);
		Intent detail = shadowOf(works).getNextStartedActivity();
		assertEquals(MyShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("tid"));
	}

	@Test
	public void aWorkPlaysItsVideoTakesASpokenCommentAndAsksFriendship() throws Exception {
		Intent intent = new Intent(app, MyShowDetailActivity.class).putExtra("tid", "501");
		MyShowDetailActivity detail = Robolectric.buildActivity(MyShowDetailActivity.class, intent).setup().get();
		// One loaded comment means the work's details have arrived as well.
		TestServer.waitFor(() -> detail.comments.size() == 1);
		assertEquals("李四", detail.userNameView.getText().toString());
		assertEquals(View.VISIBLE, detail.videoView.getVisibility());
		detail.videoView.performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), video.getComponent().getClassName());
		// Clicking the video view starts the player with the work's stream URL.
		assertEquals("http://stream.example/myshow/501.mp4", video.getStringExtra("url"));

		// Text is typed before speaking so the test can see where the recognized text is inserted.
		detail.commentInput.setText("李四");
		detail.findViewById(R.id.buttonVoice).performClick();
		Intent voice = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		// Two candidates are returned, and only the first is expected to be used.
		shadowOf(detail).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("唱得好", "长得好"))));
		// The first candidate is appended to the typed text, and the cursor is placed after it:
		// two typed characters plus three spoken ones gives 5.
		assertEquals("李四唱得好", detail.commentInput.getText().toString());
		assertEquals(5, detail.commentInput.getSelectionStart());
		detail.commitButton.performClick();
		// The new comment comes first in the reloaded list.
		TestServer.waitFor(() -> detail.comments.size() == 2);
		assertEquals("李四唱得好", detail.comments.get(0).content);

		// Clicking the author's name opens the friend popup, and list row 2 does the same for a
		// commenter.
		detail.userNameView.performClick();
		assertEquals("好友申请已发送", MicroCommunityDetailActivityTest.addFriend());
		detail.listView.performItemClick(detail.listView.getChildAt(2), 2, 0);
		assertEquals("好友申请已发送", MicroCommunityDetailActivityTest.addFriend());
	}

	@Test
	public void theNewerWorkPageSendsAGuestToLogIn() throws Exception {
		Intent intent = new Intent(app, MyShowDetailActivity_V1.class).putExtra("tid", "501");
		MyShowDetailActivity_V1 detail = Robolectric.buildActivity(MyShowDetailActivity_V1.class, intent).setup().get();
		// uid is set once the work has loaded, which must happen before the author's name can be
		// befriended.
		TestServer.waitFor(() -> detail.uid != null);
		detail.nameView.performClick();
		assertEquals("好友申请已发送", MicroCommunityDetailActivityTest.addFriend());

		// With uid -1 the session is a guest's. The popup's first item then sends the user to
		// LoginActivity instead of sending a friend request.
		app.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit().putInt("uid", -1).commit();
		detail.nameView.performClick();
		View item = ((android.view.ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
		item.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
