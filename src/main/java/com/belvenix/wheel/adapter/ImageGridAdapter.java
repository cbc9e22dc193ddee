/*
 * Binds a list of ImageItem photos to grid cells. Each cell shows a thumbnail fitted inside 100 x
 * 100 and a select mark. Tapping a thumbnail flips the item's isSelected flag, updates
 * selectedItems to match, redraws that cell's mark, and reports the new selection size to the
 * listener if one is set. The selection is held both in the items' flags and in the map, and this
 * click handler is the only code here that changes them.
 */
package com.belvenix.wheel.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvenix.response.ImageItem;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The photos of one album in a grid; tapping a photo selects or unselects it.
 */
public class ImageGridAdapter extends BaseAdapter {

	public static interface OnSelectCountListener {
		void onCountChanged(int count);
	}

	Activity activity;
	List<ImageItem> dataList;
	Handler handler;
	OnSelectCountListener countListener;
	/** The selected photos by path, in the order they were picked. */
	public Map<String, ImageItem> selectedItems = new LinkedHashMap<String, ImageItem>();

	public ImageGridAdapter(Activity activity, List<ImageItem> dataList, Handler handler) {
		this.activity = activity;
		this.dataList = dataList;
		this.handler = handler;
	}

	public void setOnSelectCountListener(OnSelectCountListener listener) {
		this.countListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Cells are reused through convertView; inflating with a null parent ignores the
			// layout's root parameters.
			convertView = LayoutInflater.from(activity).inflate(R.layout.image_grid_item, null);
		}
		final ImageItem item = dataList.get(position);
		ImageView picView = (ImageView) convertView.findViewById(R.id.imageViewPic);
		final ImageView selectView = (ImageView) convertView.findViewById(R.id.imageViewSelect);
		// The thumbnail is decoded from the file on each bind, recycled cells included. For
		// example, a 400 x 300 photo gets inSampleSize 3, which the decoder rounds to 2, giving
		// 200 x 150; the scale is then min(1, 0.5, 0.67) = 0.5, so the result is 100 x 75.
		picView.setImageBitmap(ToastUtil.createThumbnail(item.imagePath, 100, 100, false));
		selectView.setImageResource(item.isSelected ? R.drawable.select_on : R.drawable.select_off);
		// A new listener is set on every bind so it captures this position's item and mark view,
		// since reused cells would otherwise act on an earlier item.
		picView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					// Keys are image paths, so two items with the same path count once. Removing a
					// photo and selecting it again puts it last in the pick order.
					selectedItems.put(item.imagePath, item);
				} else {
					selectedItems.remove(item.imagePath);
				}
				// Only this cell's mark is redrawn; the adapter is not told to refresh.
				selectView.setImageResource(item.isSelected ? R.drawable.select_on : R.drawable.select_off);
				if (countListener != null) {
					countListener.onCountChanged(selectedItems.size());
				}
			}
		});
		return convertView;
	}
}
