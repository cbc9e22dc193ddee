/*
 * Shows one picture full screen and closes when it is tapped. The "type" extra picks the source:
 * "shop" loads the "pic" string through ImageLoader, while "ugc" decodes it scaled to the screen
 * into a bitmap that this activity owns and recycles in onDestroy. Any other type leaves the view
 * with no image and no click listener.
 */
package com.belvenix.shakeshake;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

// 热兑图片详情界面
public class ShopDetailPicActivity extends SwipeBackActivity implements OnClickListener{
	ImageView imageView; // 图片视图
	/**
	 * Set only in the "ugc" branch; onDestroy recycles it.
	 */
	Bitmap bitmap = null; // 图片位图
	String shopType; // 商品类型
	private ImageLoader imageLoader; // 图片加载类
	int screenWidth;
	int screenHeight;
	
	public void initView() {
		imageView = (ImageView) findViewById(R.id.imageViewShow);
		shopType = getIntent().getStringExtra("type");
		if ("shop".equals(shopType)) {
			imageLoader = new ImageLoader();
			imageLoader.displayImage(getIntent().getStringExtra("pic"),
					imageView);
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(this);
		} else if ("ugc".equals(shopType)) {
			// The screen's pixel size is used as the target size for decoding the picture.
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;
			bitmap = ToastUtil.loadScaledBitmap(
					getIntent().getStringExtra("pic"),
					screenWidth, screenHeight, false);
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageViewShow) {
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail_pic);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check stops a second recycle, and clearing the field drops the reference.
		if ((bitmap != null) && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		ToastUtil.cancelToast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
