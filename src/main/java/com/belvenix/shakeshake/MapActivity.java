/*
 * Shows one draggable marker on a Baidu map at coordinates passed in the starting intent, and
 * keeps the map view's lifecycle in step with the activity. onCreate reads the address and the x
 * and y extras and zooms to level 14. Then initOverlay places the marker, centers the map on it
 * and attaches a MarkerDragListener. Marker clicks go to a MapMarkerClickListener. resetOverlay
 * removes every overlay and adds the marker back from the stored latitude and longitude strings.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.belvenix.shakeshakehz.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MapActivity extends SwipeBackActivity implements
		View.OnClickListener {
	Button leftButton;
	TextView titleText;
	private MapView mapView;
	BaiduMap baiduMap;
	Marker marker;
	// 弹窗
	InfoWindow infoWindow;

	/**
	 * Created once per activity and recycled in onDestroy, so it cannot be used for markers after
	 * that.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);

	// 以下为传回的座标AND地址
	String latitude;// 纬度
	String longitude;// 经度
	String address;// 地址

	/**
	 * 清空地图覆盖物
	 */
	public void clearOverlay(View view) {
		baiduMap.clear();
	}

	/**
	 * 覆盖物初始化
	 */
	public void initOverlay() {
		// Both extras must be numeric strings: parseDouble throws on a null or unparsable value,
		// and the exception leaves onCreate.
		LatLng point = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
		MarkerOptions markerOptions = new MarkerOptions().position(point)// 设置覆盖物显示位置属性
				.icon(markerIcon)// 设置覆盖物外观属性
				.zIndex(9)// 设置覆盖物层级属性
				.draggable(true);// 设置覆盖物是否支持拖拽属性

		marker = (Marker) (baiduMap.addOverlay(markerOptions));

		// 将传回来的座标点传给地图以便更新地图显示
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		baiduMap.setOnMarkerDragListener(new MarkerDragListener(this));
	}

	/**
	 * 响应按钮点击事件
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.buttonleft) {
			MapActivity.this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_overlay);
		Intent intent = getIntent();
		// The intent uses x for longitude and y for latitude; latitude is the first LatLng
		// argument in initOverlay.
		address = intent.getStringExtra("addr");
		longitude = intent.getStringExtra("x");
		latitude = intent.getStringExtra("y");

		leftButton = (Button) this.findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleText = (TextView) this.findViewById(R.id.textviewtitle);
		titleText.setText(R.string.title_activity_map);

		// 地图初始化
		mapView = (MapView) findViewById(R.id.bmapView);

		baiduMap = mapView.getMap();
		// 设置地图缩放比例
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
		// 初始化图层
		this.initOverlay();
		// 设置Marker点击监听
		baiduMap.setOnMarkerClickListener(new MapMarkerClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// The map view is torn down before the activity's own teardown, and markerIcon is recycled
		// last since no more overlays are drawn.
		mapView.onDestroy();
		super.onDestroy();
		// 回收 bitmap 资源
		markerIcon.recycle();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 重置地图覆盖物
	 */
	public void resetOverlay(View view) {
		// clearOverlay ignores its view argument, so null is passed. Clearing first keeps a second
		// marker from stacking at the same point.
		clearOverlay(null);
		initOverlay();
	}

}
