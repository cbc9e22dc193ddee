/*
 * Caches a list row's child views. The first time, get inflates a row and stores the holder in the
 * row's tag. When the row is recycled, get returns that same holder, and getView looks each child
 * id up only once per row.
 */
package com.belvenix.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.util.ImageCacheHolder;

/** A row's views, found once and kept in the row's tag. */
public class ListViewHolder {
	private final Context context;
	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	private ListViewHolder(Context context, ViewGroup parent, int layoutResId) {
		this.context = context;
		convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		// get uses the tag to find this holder again when the row is recycled.
		convertView.setTag(this);
	}

	public static ListViewHolder get(Context context, View convertView, ViewGroup parent, int layoutResId) {
		if (convertView == null) {
			return new ListViewHolder(context, parent, layoutResId);
		}
		// Every recycled row must have been made here, because its tag is cast to a holder without
		// a check.
		return (ListViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// An id that isn't found is stored as null, and SparseArray then returns null for it,
			// so it is searched for again on the next call.
			views.put(viewId, view);
		}
		return (T) view;
	}

	public ListViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ListViewHolder setImageUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		ImageCacheHolder.getCache(context).displayImage(view, url);
		return this;
	}
}
