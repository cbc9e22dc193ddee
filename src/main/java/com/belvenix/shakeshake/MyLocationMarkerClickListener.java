/*
 * Shows an info window for a tapped map marker. It builds a black-text button on the popup
 * background and finds the marker's index in activity.markers. It labels the button with the
 * matching response.data name and shows it above the marker. Clicks on that window go to a
 * listener that holds the same index.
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
import com.belvenix.util.ToastUtil;

class MyLocationMarkerClickListener implements BaiduMap.OnMarkerClickListener {
	
	final MyLocationActivity activity;
	
	MyLocationMarkerClickListener(MyLocationActivity activity)
	  {
	    this.activity = activity;
	  }
	
	public boolean onMarkerClick(Marker marker)
	{
		Button button = new Button(this.activity.getApplicationContext());
		button.setTextColor(Color.BLACK);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
		
		ToastUtil.dipToPx(activity, 15.0F);

		button.setBackgroundResource(R.drawable.popup);
		// A marker not held in markers gets no info window, yet the method still returns true.
		if ((this.activity.markers != null) && (this.activity.markers.contains(marker)))
		{
			// The marker's index in markers must match response.data; for example, the third
			// marker shows data[2].name.
			int index = this.activity.markers.indexOf(marker);
			button.setText(this.activity.response.data[index].name);
			MyLocationInfoWindowClickListener infoWindowListener 
			= new MyLocationInfoWindowClickListener(this, index);
			LatLng position = marker.getPosition();
		    // The button is rendered to a bitmap, and -50 is passed as the window's y offset from
		    // the marker position.
		    this.activity.infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), position, -50, infoWindowListener);
		    // The window is stored on the activity as well as shown there.
		    this.activity.map.showInfoWindow(activity.infoWindow);
		}
		return true;
	}
}
