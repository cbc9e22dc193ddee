/*
 * Opens the tapped item's link_content in WebViewActivity, taking the item from the owner's
 * itemList at the clicked position and opening it with a slide transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class JuShuoHaoKanItemClickListener implements AdapterView.OnItemClickListener {
	final JuShuoHaoKanActivity owner;

	JuShuoHaoKanItemClickListener(JuShuoHaoKanActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(owner, WebViewActivity.class);
		intent.putExtra("url", owner.itemList.get(position).link_content);
		// The title is a fixed string, the same for every item, and is not taken from the item.
		intent.putExtra("title", "鞠说好看简介");
		owner.startActivity(intent);
		owner.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

}
