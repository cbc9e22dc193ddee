/*
 * Receives a tab's refresh result: a non-null bundle replaces the fragment's shared response with
 * its "RESPONSE" entry and rebuilds the carousel, and the refresh spinner is switched off in every
 * case.
 */
package com.belvenix.myfragment;

import android.os.Bundle;

import com.common.widget.viewpagerheader.RefreshCallback;
import com.belvenix.response.TVResponse_V1;

class ResponseCallback implements RefreshCallback{
    final RefreshListener refreshListener;
    ResponseCallback(RefreshListener rl)
    {
        refreshListener=rl;
    }
    @Override
        public void onDataLoaded(Bundle res) {
            if(res != null)
            {
                refreshListener.fragment.response = (TVResponse_V1)res.getSerializable("RESPONSE");
                refreshListener.fragment.showRecommend();
            }
            refreshListener.fragment.refreshLayout.setRefreshing(false);
        }

}
