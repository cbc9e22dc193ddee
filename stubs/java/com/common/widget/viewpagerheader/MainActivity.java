// Stand-in for the pager and scrolling-header widget library (com.common.widget) that the app uses and no registry serves.
package com.common.widget.viewpagerheader;

import android.os.Build;

/** Where the header's list pages learn whether touches must stand in for scroll events. */
public class MainActivity {
	/** Before Honeycomb a list reports no scroll while it is dragged, so touches are passed on. */
	public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
}
