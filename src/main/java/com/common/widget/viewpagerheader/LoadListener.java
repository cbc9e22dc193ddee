package com.common.widget.viewpagerheader;

import android.os.Bundle;

/** Told when a page's first load has finished; the bundle is null when nothing was loaded. */
public interface LoadListener {
	void onLoadFinished(Bundle bundle);
}
