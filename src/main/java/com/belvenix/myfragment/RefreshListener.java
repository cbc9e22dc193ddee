/*
 * Handles the pull-to-refresh gesture of NewsFragment by refreshing whichever tab fragment
 * currentPage points at. If that tab is already refreshing, or there is no network, the spinner is
 * just turned off, and a missing network also shows a short toast. Otherwise a ResponseCallback is
 * registered first so the spinner stops when the tab reports its data.
 */
package com.belvenix.myfragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.belvenix.util.ToastUtil;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{

    final NewsFragment fragment;
    RefreshListener(NewsFragment nf)
    {
        fragment = nf;
    }
    @Override
        public void onRefresh() {
            if(fragment.tabFragments[fragment.currentPage].isRefreshing())
            {
                fragment.refreshLayout.setRefreshing(false);
                return;
            }
            if(ToastUtil.isNetworkAvailable(fragment.activity))
            {
                fragment.tabFragments[fragment.currentPage].setRefreshCallback(new ResponseCallback(this));
                fragment.tabFragments[fragment.currentPage].refresh();
            }
            else
            {
                fragment.refreshLayout.setRefreshing(false);
                Toast.makeText(fragment.activity, "网络已断开...", Toast.LENGTH_SHORT).show();
            }
        }
}
