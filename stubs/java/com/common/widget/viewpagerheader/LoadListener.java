// Stand-in for the pager and scrolling-header widget library (com.common.widget) that the app uses and no registry serves.
package com.common.widget.viewpagerheader;

import android.os.Bundle;

/** Told when a page's first load has finished; the bundle is null when nothing was loaded. */
public interface LoadListener {
	void onLoadFinished(Bundle bundle);
}
