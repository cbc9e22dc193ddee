/*
 * Opens the shop detail screen for a tapped row, passing that shop's tid as the extra "tid" and
 * sliding the new screen in from the right.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class ShopItemClickListener implements AdapterView.OnItemClickListener {
	final ShopActivity_V1 owner;

	ShopItemClickListener(ShopActivity_V1 owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(owner, ShopDetailActivity_V1.class);
		// position indexes owner.shops directly, so the list must have no header rows before the
		// shops.
		intent.putExtra("tid", owner.shops.get(position).tid);
		owner.startActivity(intent);
		owner.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
