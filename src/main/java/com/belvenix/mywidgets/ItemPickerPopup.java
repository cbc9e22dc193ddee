/*
 * Builds the list of choices once, at construction, and shows it in a focusable popup that holds a
 * plain ListView. A tap on a row writes the chosen text into the target and closes the popup.
 */
package com.belvenix.mywidgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenix.shakeshakehz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices for one profile field; the chosen one is written into the target TextView.
 * Types: 1 sex, 2 blood type, 3 place (province), 4 height, 5 weight.
 */
public class ItemPickerPopup implements AdapterView.OnItemClickListener {
	private final PopupWindow popup;
	private final TextView target;
	private final List<String> items = new ArrayList<String>();

	public ItemPickerPopup(Activity activity, View target, int type) {
		popup = new PopupWindow(new ListView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The target must be a TextView; the cast fails for any other view.
		this.target = (TextView) target;
		if (type == 1) {
			items.add("男");
			items.add("女");
		} else if (type == 2) {
			for (String blood : new String[] { "A", "B", "AB", "O" }) {
				items.add(blood);
			}
		} else if (type == 3) {
			for (String province : activity.getResources().getStringArray(R.array.province_item)) {
				items.add(province);
			}
		} else if (type == 4) {
			// 71 entries, from 140cm to 210cm inclusive.
			for (int cm = 140; cm <= 210; cm++) {
				items.add(cm + "cm");
			}
		} else {
			// Any type other than 1 to 4 ends up here: 86 entries, from 35kg to 120kg inclusive.
			for (int kg = 35; kg <= 120; kg++) {
				items.add(kg + "kg");
			}
		}
		// The content view is the ListView that was passed to the popup above.
		ListView list = (ListView) popup.getContentView();
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The text is copied exactly as shown, unit suffix included, for example "172cm".
		target.setText(items.get(position));
		popup.dismiss();
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}
}
