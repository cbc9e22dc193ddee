/*
 * After the cache is cleared, it records that this is no longer the first run and restarts the app
 * through MainActivity.
 */
package com.belvenix.shakeshake;

import com.belvenix.listener.CacheClearListener;
import com.belvenix.util.UserSession;

class MainActivityCallback implements CacheClearListener {
	final MainActivity owner;

	MainActivityCallback(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onCacheCleared() {
		UserSession.setFirstRun(owner.getApplicationContext(), false);
		owner.restartApp();
	}
}
