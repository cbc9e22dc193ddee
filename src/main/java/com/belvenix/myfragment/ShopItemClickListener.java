/*
 * Opens the shop detail screen for a tapped shop and passes that shop's tid.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshake.ShopDetailActivity_V1;
import com.belvenix.shakeshakehz.R;

class ShopItemClickListener implements AdapterView.OnItemClickListener {
	final ShopFragment fragment;

	ShopItemClickListener(ShopFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(fragment.activity, ShopDetailActivity_V1.class);
		// position is used directly as an index into fragment.shops, so the list must have no
		// header rows ahead of the shops.
		intent.putExtra("tid", fragment.shops.get(position).tid);
		fragment.startActivity(intent);
		fragment.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
