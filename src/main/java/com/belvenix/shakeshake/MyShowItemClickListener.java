package com.belvenix.shakeshake;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belvenix.shakeshakehz.R;

class MyShowItemClickListener implements View.OnClickListener {

	final MyShowActivity activity;

	MyShowItemClickListener(MyShowActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view)
	{
		// the tag holds "rowIndex#itemIndex"; only the item index is used
		String tag = (String)view.getTag();
		String[] index = tag.split("#");
		// Both parts must parse as integers, and a tag without '#' throws at index[1].
		int row = Integer.valueOf(index[0]);
		int position = Integer.valueOf(index[1]);
		Log.i(tag, "onClickListener == tag ==" + tag + "--index[0] = " + index[0] + "--index[1] = " + index[1]);
		Intent intent = new Intent(this.activity, MyShowListActivity.class);
		// position must be a valid index into shows. The title and fid both come from that entry.
		intent.putExtra("title", this.activity.shows.get(position).name);
		intent.putExtra("id", this.activity.shows.get(position).fid);
		intent.putExtra("listtype", 0);
		this.activity.startActivity(intent);
		this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
