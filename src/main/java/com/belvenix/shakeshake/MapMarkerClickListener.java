/*
 * Shows an address bubble when the activity's own marker is tapped. A styled Button holding the
 * address is rendered to a bitmap and shown as an InfoWindow at the marker's position with a y
 * offset of -50, and tapping the window hides it.
 */
package com.belvenix.shakeshake;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.belvenix.shakeshakehz.R;

class MapMarkerClickListener implements BaiduMap.OnMarkerClickListener {
	final MapActivity owner;

	MapMarkerClickListener(MapActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {

		// The button is only rendered through fromView and is not added to a layout.
		Button button = new Button(owner.getApplicationContext());
		button.setTextColor(Color.BLACK);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		button.setBackgroundResource(R.drawable.popup);
		// Other markers get no window, yet the method still returns true, which consumes the click
		// for every marker.
		if (marker == owner.marker) {
			button.setText(owner.address);
			InfoWindow.OnInfoWindowClickListener listener = new MapInfoWindowClickListener(this);
			LatLng ll = marker.getPosition();
			// The new window replaces owner.infoWindow, so the map's hide call and this field
			// refer to the same window.
			owner.infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -50, listener);
			owner.baiduMap.showInfoWindow(owner.infoWindow);
		}
		return true;
	}
}
