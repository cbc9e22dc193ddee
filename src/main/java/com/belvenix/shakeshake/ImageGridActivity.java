/*
 * Lets the user pick several pictures from one photo album, whose bucket id arrives as the
 * "bucketId" extra. initView queries the media store for that album's images, wraps each row in an
 * ImageItem and hands the list to an ImageGridAdapter together with this screen's handler. The
 * adapter reports selection changes to a listener that relabels the done button. Grid taps and the
 * done button go to separate listener classes, each given this activity.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.ImageItem;
import com.belvenix.shakeshakehz.R;
import com.belvenix.wheel.adapter.ImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

// 选择图片：相册中的图片，多选后交给报料页
public class ImageGridActivity extends Activity implements View.OnClickListener {
	Button leftButton;
	TextView titleView;
	GridView gridView;
	Button doneButton;
	ImageGridAdapter gridAdapter;
	List<ImageItem> dataList;
	/**
	 * Created with the activity, before initView runs, so it is ready to hand to the adapter.
	 */
	Handler handler = new ImageGridHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		initView();
	}

	public void initView() {
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_imagegrid);
		dataList = loadImages(getIntent().getStringExtra("bucketId"));
		gridView = (GridView) findViewById(R.id.gridView);
		gridAdapter = new ImageGridAdapter(this, dataList, handler);
		gridAdapter.setOnSelectCountListener(new ImageGridSelectCountListener(this));
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new ImageGridItemClickListener(this));
		doneButton = (Button) findViewById(R.id.buttonOk);
		doneButton.setOnClickListener(new ImageGridConfirmListener(this));
	}

	// 相册（bucketId）中的图片
	List<ImageItem> loadImages(String bucketId) {
		List<ImageItem> items = new ArrayList<ImageItem>();
		// The projection order matters: column 0 is the image id and column 1 its file path, which
		// is how the loop reads them. Only rows whose bucket id equals bucketId match, and no sort
		// order is given.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { bucketId }, null);
		// A null cursor yields an empty list, so the grid shows nothing rather than failing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				items.add(item);
			}
			cursor.close();
		}
		return items;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
		}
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
