// Stand-in for the pager and scrolling-header widget library (com.common.widget) that the app uses and no registry serves.
package com.common.widget.viewpagerheader;

import android.os.Bundle;

/** A HeaderScrollFragment whose refresh is its loading, told through a LoadListener. */
public abstract class ScrollHeaderFragment extends HeaderScrollFragment {

	public abstract void setLoadListener(LoadListener listener);

	public abstract boolean isLoading();

	@Override
	public boolean isRefreshing() {
		return isLoading();
	}

	@Override
	public void setRefreshCallback(final RefreshCallback callback) {
		setLoadListener(new LoadListener() {
			@Override
			public void onLoadFinished(Bundle bundle) {
				callback.onDataLoaded(bundle);
			}
		});
	}
}
