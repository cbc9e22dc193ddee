/*
 * Builds its layout in code: a title above a ViewPager whose PicAdapter makes one ImageView per
 * address in pics. Each page starts with a loading placeholder. It gets its picture at once when
 * ImageLoader returns a drawable directly, and otherwise later through the callback. The pager
 * calls instantiateItem and destroyItem as the user swipes, so page views are added and removed on
 * demand.
 */
package com.belvenix.shakeshake;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 帖子大图：一页一张，从点击的那张开始，左右翻看（extras: pics 图片地址, id 从第几张开始, title 帖子标题）
 */
public class PictureDetailActivity extends SwipeBackActivity {
	public static final String IMAGE_URLS = "pics";
	public static final String POSITION = "id";

	String[] pics;
	TextView titleView;
	ViewPager viewPager;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pics = getIntent().getStringArrayExtra(IMAGE_URLS);
		// A missing extra becomes an empty array, so getCount returns 0 instead of failing.
		if (pics == null) {
			pics = new String[0];
		}
		imageLoader = new ImageLoader();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(this);
		String title = getIntent().getStringExtra("title");
		titleView.setText(title != null ? title : getString(R.string.title_activity_picdetail));
		layout.addView(titleView);
		viewPager = new ViewPager(this);
		viewPager.setAdapter(new PicAdapter());
		layout.addView(viewPager, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		// Set after the adapter is attached, because the pager clamps the start to its page count;
		// for example, 5 with 3 pictures opens the last one.
		viewPager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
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

	class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, because instantiateItem returns the
			// view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView imageView = new ImageView(PictureDetailActivity.this);
			imageView.setImageResource(R.drawable.loading_thumb);
			imageView.setTag(pics[position]);
			// The callback may run after this method has returned; it sets the picture through the
			// captured final imageView, so it lands on this page.
			Drawable drawable = imageLoader.loadDrawableAsync(pics[position], new ImageLoader.DrawableCallback() {
				@Override
				public void onDrawableLoaded(Drawable drawable, String url) {
					if (drawable != null) {
						imageView.setImageDrawable(drawable);
					}
				}
			});
			// A non-null return means the picture is available straight away, so it is shown
			// without waiting for the callback.
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
