/*
 * Receives marker drag events for the owning map screen. All three callbacks are empty, so
 * dragging a marker does nothing here.
 */
package com.belvenix.shakeshake;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

class MarkerDragListener implements BaiduMap.OnMarkerDragListener {
	final MapActivity owner;

	MarkerDragListener(MapActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}
}
