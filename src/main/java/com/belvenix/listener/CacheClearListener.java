/*
 * One-method callback, onCacheCleared, for reacting after a cache clear.
 */
package com.belvenix.listener;

public interface CacheClearListener {
	void onCacheCleared();
}
