/*
 * Ends a cache clear started from SetupFragment: it resets the fragment's cleaning flag so another
 * clear can start, then shows a toast.
 */
package com.belvenix.myfragment;

import com.belvenix.listener.CacheClearListener;
import com.belvenix.util.ToastUtil;

class CacheClearedListener implements CacheClearListener{
	final SetupFragment fragment;

	CacheClearedListener(SetupFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void onCacheCleared() {
		fragment.cleaning=false;
		ToastUtil.showToast(fragment.activity, "缓存已清空！");
	}

}
