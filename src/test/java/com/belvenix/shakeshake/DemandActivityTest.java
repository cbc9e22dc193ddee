/*
 * Opens the demand category screen with no stub server started and checks that it settles after
 * 1.5 seconds of main-looper time: the title is set, no category tabs are added, and the last
 * dialog is no longer showing.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.belvenix.shakeshakehz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DemandActivityTest {

	@Test
	public void theCategoryScreenSettlesWithNoTabs() {
		ActivityController<DemandActivity> controller = Robolectric.buildActivity(DemandActivity.class).setup();
		DemandActivity activity = controller.get();
		// The looper is idled for 1.5 seconds of simulated time, so work posted with a delay up to
		// then has run before the checks.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(activity.getString(R.string.title_activity_demand), ((TextView) activity.findViewById(R.id.textviewtitle)).getText().toString());
		assertEquals(0, activity.categoryLayout.getChildCount());
		// The latest dialog exists but has been dismissed once loading ended.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		controller.destroy();
	}
}
