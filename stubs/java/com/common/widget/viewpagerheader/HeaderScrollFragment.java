// Stand-in for the pager and scrolling-header widget library (com.common.widget) that the app uses and no registry serves.
package com.common.widget.viewpagerheader;

import android.support.v4.app.Fragment;

/** A page under a shared header: it reports its scroll to the holder and can be refreshed. */
public abstract class HeaderScrollFragment extends Fragment implements HeaderScrollHolder {
	public HeaderScrollHolder scrollHolder;

	public void setScrollHolder(HeaderScrollHolder scrollHolder) {
		this.scrollHolder = scrollHolder;
	}

	public abstract boolean isRefreshing();

	public abstract void setRefreshCallback(RefreshCallback callback);

	public abstract void refresh();
}
