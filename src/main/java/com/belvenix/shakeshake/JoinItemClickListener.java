/*
 * Opens the detail screen for a tapped entry in JoinActivity's joinList. The entry's Id is passed
 * as "id" and its ImgUrl as "imgurl" to JoinDetailActivity, which opens with a slide transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class JoinItemClickListener implements AdapterView.OnItemClickListener {
	final JoinActivity owner;

	JoinItemClickListener(JoinActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(owner, JoinDetailActivity.class);
		// The clicked position must be a valid index into joinList.
		intent.putExtra("id", owner.joinList.get(position).Id);
		intent.putExtra("imgurl", owner.joinList.get(position).ImgUrl);
		owner.startActivity(intent);
		owner.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

}
