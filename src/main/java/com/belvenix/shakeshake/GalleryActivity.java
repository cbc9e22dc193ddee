/*
 * Lists the phone's photo albums. It reads image bucket ids and names from MediaStore once in
 * onCreate and keeps the first name seen for each id. Tapping an album opens ImageGridActivity
 * with its bucket id. On every resume, a non-empty imageItems list in MyApplication means pictures
 * were chosen, so this page closes too. loadingThumb is decoded again on each onCreate into a
 * public static field.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.app.MyApplication;
import com.belvenix.shakeshakehz.R;

import java.util.ArrayList;
import java.util.List;

// 相册列表：选一个相册，在 ImageGridActivity 中多选图片；选好后回到报料页
public class GalleryActivity extends Activity implements View.OnClickListener {
	/** Shown where a photo's thumbnail cannot be read. */
	public static Bitmap loadingThumb;

	Button leftButton;
	TextView titleView;
	ListView listView;
	/**
	 * bucketIds and bucketNames are parallel: index i of one matches index i of the other and list
	 * position i.
	 */
	List<String> bucketIds = new ArrayList<String>();
	List<String> bucketNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		loadingThumb = BitmapFactory.decodeResource(getResources(), R.drawable.loading_thumb);
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_imagegrid);
		loadBuckets();
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new BucketAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GalleryActivity.this, ImageGridActivity.class);
				intent.putExtra("bucketId", bucketIds.get(position));
				startActivity(intent);
			}
		});
	}

	// 手机中有图片的相册
	void loadBuckets() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// query can return null; the list then stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The cursor has one row per image, so bucket ids repeat. contains skips ids
				// already taken, at the cost of a linear search per row.
				if (!bucketIds.contains(cursor.getString(0))) {
					bucketIds.add(cursor.getString(0));
					bucketNames.add(cursor.getString(1));
				}
			}
			cursor.close();
		}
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
		// 图片已选好，回到报料页
		if (!((MyApplication) getApplication()).imageItems.isEmpty()) {
			finish();
		}
	}

	class BucketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bucketIds.size();
		}

		@Override
		public Object getItem(int position) {
			return bucketIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and only the name is set on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_list_item, null);
			}
			((TextView) convertView.findViewById(R.id.textViewName)).setText(bucketNames.get(position));
			return convertView;
		}
	}
}
