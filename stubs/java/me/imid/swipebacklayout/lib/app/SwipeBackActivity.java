/* Stand-in for the swipe-back library's base activity: a plain support FragmentActivity without the swipe gesture. */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {
	private final SwipeBackLayout swipeBackLayout = new SwipeBackLayout();

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}
}
