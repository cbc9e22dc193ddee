package com.belvenix.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One action of a ShareMenu: an icon and a title. */
public class ActionMenuItem {
	private final Drawable icon;
	private final String title;

	public ActionMenuItem(Context context, int iconRes, String title) {
		this.icon = context.getResources().getDrawable(iconRes);
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
