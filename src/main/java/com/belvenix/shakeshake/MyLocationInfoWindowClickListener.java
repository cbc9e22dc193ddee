/*
 * Opens CouponDetailActivity with gestures disabled for the map point whose index was fixed when
 * its info window was built.
 */
package com.belvenix.shakeshake;

import android.content.Intent;

import com.baidu.mapapi.map.InfoWindow;
import com.belvenix.shakeshakehz.R;

class MyLocationInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
	
	final MyLocationMarkerClickListener owner;
	/**
	 * index is the marker's position in activity.markers and is used as the index into
	 * response.data, so the two must stay in the same order.
	 */
	private final int index;

	MyLocationInfoWindowClickListener(MyLocationMarkerClickListener owner, int index)
	  {
	   this.owner = owner;
	   this.index = index;
	  }

	
	@Override
	public void onInfoWindowClick() {
		Intent intent = new Intent(this.owner.activity, CouponDetailActivity.class);
	    // The id comes from the activity's current response, so a response replaced since the
	    // window was built can yield a different entry.
	    intent.putExtra("id", this.owner.activity.response.data[index].id);
	    intent.putExtra("EnableGesture", false);
	    this.owner.activity.startActivity(intent);
	    this.owner.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
