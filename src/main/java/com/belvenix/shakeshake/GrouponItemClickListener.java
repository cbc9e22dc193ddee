/*
 * Item click handler for the order list in GrouponMyActivity; its onItemClick body is empty, so
 * tapping a row does nothing.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;

/***
 *我的订单列表点击事件
 *
 */
class GrouponItemClickListener implements AdapterView.OnItemClickListener {
	final GrouponMyActivity owner;

	GrouponItemClickListener(GrouponMyActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}

}
