/* Stand-in for the swipe-back library's base activity: a plain support FragmentActivity without the swipe gesture. */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
}
