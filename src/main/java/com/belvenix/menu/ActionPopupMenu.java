package com.belvenix.menu;

import android.content.Context;

/** The popup of actions shown at a user's name. */
public class ActionPopupMenu extends ShareMenu {

	public ActionPopupMenu(Context context) {
		super(context);
	}
}
