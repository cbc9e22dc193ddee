/*
 * Drives one launch of the app under Robolectric with native graphics. It starts the server,
 * builds the launcher's splash activity, runs the main looper until the splash finishes, and
 * follows the activity it started into FrameActivity. When the splash starts nothing, the alarm it
 * scheduled holds the intent to launch with, so the loop runs again with that intent. Once the
 * home tab's banner text arrives, the visible texts are printed and the decor view is drawn into a
 * PNG before the activity is torn down.
 */
package com.belvenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenix.myfragment.FrameActivity;
import com.belvenix.shakeshake.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not a test): the launcher's MainActivity with the server stand-in running,
 * through the splash into FrameActivity; prints what the screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Resets and starts the server, and points the cache and advert folders into the emulated
		// external storage.
		TestServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent next = null;
		while (next == null) {
			// setup() takes the activity through create, start, resume and visible; a fresh splash
			// is built on each pass with the latest launch intent.
			final MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			TestServer.waitFor(() -> splash.isFinishing());
			next = shadowOf(splash).getNextStartedActivity();
			System.out.println("splash: ad image " + (splash.findViewById(com.belvenix.shakeshakehz.R.id.iv_main_ads).getVisibility() == View.VISIBLE ? "shown" : "not shown"));
			if (next == null) {
				// The one-time cache clear restarts the app through an alarm, as on a device.
				AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// The scheduled alarm's PendingIntent carries the intent the splash asked to be
				// relaunched with; it becomes the next pass's launch intent.
				launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
				System.out.println("splash: cache cleared, restarting");
			}
		}
		org.robolectric.android.controller.ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class, next).setup().visible();
		Activity frame = controller.get();
		View root = frame.getWindow().getDecorView();
		// The home tab shows its banners, notices and tiles once the server's home data is in.
		final TextView banner = (TextView) root.findViewById(com.belvenix.shakeshakehz.R.id.textViewRecommend);
		// Runs the main looper in 100 ms steps until the banner text is non-empty, failing with an
		// AssertionError after 20 s.
		TestServer.waitFor(() -> banner.getText().length() > 0);
		System.out.println("screen: " + frame.getClass().getSimpleName());
		print(root);
		// The bitmap takes the decor view's laid-out width and height, so the PNG matches the
		// window's size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
		// Ends the frame's lifecycle before the test returns.
		controller.pause().stop().destroy();
	}

	/**
	 * Walks the tree depth first, printing each non-empty TextView, subclasses included, with its
	 * class name; a view that is not VISIBLE is skipped with all its children, because the return
	 * comes before the recursion.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
