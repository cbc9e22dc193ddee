/*
 * Base adapter for list views: subclasses fill each row in convert, and getView gets a reused or
 * freshly inflated ListViewHolder for the row and passes it along with the item at that position.
 */
package com.belvenix.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A list adapter over a list of items, each row inflated from one layout and filled by convert. */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected final List<T> models;
	protected final Context context;
	protected final int layoutResId;

	public BaseListAdapter(List<T> models, Context context, int layoutResId) {
		this.models = models;
		this.context = context;
		this.layoutResId = layoutResId;
	}

	public abstract void convert(ListViewHolder helper, T item);

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return models == null ? 0 : models.size();
	}

	@Override
	public T getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes whenever items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder = ListViewHolder.get(context, convertView, parent, layoutResId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}
}
