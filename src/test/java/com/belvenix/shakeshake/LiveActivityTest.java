/*
 * Opens the live screen with no stub server started, waits for its notice toast, then taps the
 * first channel row and checks that the video player is started with that channel's stream url.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belvenix.TestServer;
import com.belvenix.shakeshakehz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
	@Test
	public void cityChannelRowPlaysItsStream() throws Exception {
		LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
		// The notice toast shows up after the screen's request returns, and the wait covers that.
		TestServer.waitFor(() -> "功能完善中,敬请期待！".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) activity.findViewById(R.id.listViewLive);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), next.getComponent().getClassName());
		// Row 0 is the city channel, and its stream url is passed to the player.
		assertEquals("http://stream.example/live/channel/hls/stream_sd.m3u8", next.getStringExtra("url"));
	}
}
