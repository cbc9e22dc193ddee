/*
 * Shows the phone's last known position on a map and fetches coupons near it for one category,
 * placing one marker per coupon. onCreate reads a cached location (network first, then GPS),
 * centers the map on it and starts a ReloadTask. The range popup built in onClick lists the
 * coupon_ranges entries, and the chosen index is kept as the tag of selectedView, which ReloadTask
 * turns into a radius through RANGES. Each successful load replaces the map overlays, the markers
 * list and response together, so a marker's index in markers matches its coupon's index in
 * response.data.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.CouponListResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Coupons of category extra "cid" ("0": all) near the phone, as markers on the map; the range
 * is chosen from a popup. A marker shows the coupon's name, and that opens the coupon.
 */
public class MyLocationActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Range values sent to the server, indexed by the position chosen in the popup: index 0 (the
	 * starting tag) sends range=1 and index 3 sends range=0. The coupon_ranges array is used with
	 * the same indexes, so it may have at most four entries.
	 */
	static final int[] RANGES = { 1, 3, 5, 0 };

	Button backButton;
	TextView titleView;
	TextView selectedView;
	PopupWindow popupWindow;
	MapView mapView;
	BaiduMap map;
	InfoWindow infoWindow;
	/**
	 * Markers of the latest successful load, in the same order as response.data; the list is
	 * rebuilt on each load, never appended to.
	 */
	List<Marker> markers;
	/**
	 * Holds the last response whose status was "ok"; a failed load leaves the previous one in
	 * place.
	 */
	CouponListResponse response;
	/**
	 * One icon shared by every marker; it is recycled in onDestroy, so no marker may be added
	 * after that.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	String categoryId;
	Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylocation);
		categoryId = getIntent().getStringExtra("cid");
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_mylocation);
		selectedView = (TextView) findViewById(R.id.textViewSelected);
		// The tag holds the selected index into RANGES and coupon_ranges; starting at 0 makes the
		// first load use the first range and match the label set next.
		selectedView.setTag(Integer.valueOf(0));
		selectedView.setText(getResources().getStringArray(R.array.coupon_ranges)[0]);
		selectedView.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		map = mapView.getMap();
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
		map.setOnMarkerClickListener(new MyLocationMarkerClickListener(this));
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only a cached fix is read and no updates are requested; if both providers return null,
		// the map keeps its default center and the query goes out without coordinates.
		location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null) {
			ToastUtil.showToast(this, R.string.no_location);
		} else {
			map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
		}
		// Runs whether or not a location was found.
		new ReloadTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.textViewSelected) {
			LinearLayout options = new LinearLayout(this);
			options.setOrientation(LinearLayout.VERTICAL);
			options.setBackgroundColor(Color.WHITE);
			String[] names = getResources().getStringArray(R.array.coupon_ranges);
			for (int i = 0; i < names.length; i++) {
				TextView option = (TextView) LayoutInflater.from(this).inflate(R.layout.mylocation_option, options, false);
				option.setText(names[i]);
				option.setTag(Integer.valueOf(i));
				option.setOnClickListener(new MyLocationItemSelectListener(this));
				options.addView(option);
			}
			// A new popup is built on each tap; each option carries its index as its tag, and its
			// click goes to MyLocationItemSelectListener, which receives this activity.
			popupWindow = new PopupWindow(options, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.showAsDropDown(selectedView);
		}
	}

	// Fetches the coupons within the chosen range and puts one marker for each.
	class ReloadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled in the background, then copied to response only when its status is "ok".
		 */
		CouponListResponse nearResponse;
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			nearResponse = new CouponListResponse();
			dialog = LoadingDialogs.create(MyLocationActivity.this);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The index is read from the tag, e.g. tag 2 sends range=5; coordinates go as x =
			// longitude and y = latitude.
			String q = "&action=nearby&cflag=" + UserSession.getCflag(MyLocationActivity.this) + "&cid=" + categoryId
					+ "&range=" + RANGES[((Integer) selectedView.getTag()).intValue()];
			if (location != null) {
				q += "&x=" + location.getLongitude() + "&y=" + location.getLatitude();
			}
			WapiUtil.jsonToObject(nearResponse, WapiUtil.postQuery("http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons", q));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if ("ok".equals(nearResponse.status)) {
				response = nearResponse;
				// Every overlay is cleared before the new markers are added, so coupons from an
				// earlier range do not stay on the map.
				map.clear();
				markers = new ArrayList<Marker>();
				for (int i = 0; response.data != null && i < response.data.length; i++) {
					// Latitude and longitude arrive as strings; a value that is not a number
					// throws NumberFormatException here on the UI thread.
					LatLng point = new LatLng(Double.parseDouble(response.data[i].latitude), Double.parseDouble(response.data[i].longitude));
					markers.add((Marker) map.addOverlay(new MarkerOptions().position(point).icon(markerIcon).zIndex(9)));
				}
				if (markers.isEmpty()) {
					ToastUtil.showToast(MyLocationActivity.this, R.string.no_nearby_coupon);
				}
			} else if ("no".equals(nearResponse.status)) {
				ToastUtil.showToast(MyLocationActivity.this, nearResponse.message);
			}
		}
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
		// The shared icon is released after the map view is destroyed.
		markerIcon.recycle();
		ToastUtil.cancel();
	}
}
