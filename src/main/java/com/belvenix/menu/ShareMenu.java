/*
 * Builds and shows a popup of actions below an anchor view. Items and an optional title are
 * collected first. Each call to show lays them out afresh as text rows in a new PopupWindow. A
 * click on a row goes through select, which records the index, closes the popup and then calls all
 * three listener callbacks in turn.
 */
package com.belvenix.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup of actions shown at a view (a title line, then one row per item). A click on an
 * item closes the popup and is handed to the listener.
 */
public class ShareMenu {

	/** Told which item was picked; a listener answers the form it needs. */
	public interface ActionMenuItemListener {
		/**
		 * Every callback defaults to doing nothing, so a listener overrides only the forms it
		 * needs.
		 */
		default void onMenuItemClick(ShareMenu menu, int which) {
		}

		default void onActionItemClick(ShareMenu source, ActionMenuItem item) {
		}

		/** Gets the menu's content (its tag, else its title). */
		default void onActionMenuItemClick(String name) {
		}
	}

	protected final Context context;
	private final List<ActionMenuItem> items = new ArrayList<ActionMenuItem>();
	/**
	 * There is only one listener; setItemListener and setActionMenuItemListener both replace it
	 * through setListener.
	 */
	private ActionMenuItemListener listener;
	private PopupWindow window;
	private String title;
	private Object tag;
	private View anchor;
	/**
	 * -1 until an item is picked; it keeps the last pick after the popup closes.
	 */
	private int selectedItem = -1;

	public ShareMenu(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/** What the menu is about: its tag, else its title. */
	public Object getContent() {
		return tag != null ? tag : title;
	}

	public void addItem(ActionMenuItem item) {
		items.add(item);
	}

	public void setListener(ActionMenuItemListener listener) {
		this.listener = listener;
	}

	public void setItemListener(ActionMenuItemListener listener) {
		setListener(listener);
	}

	public void setActionMenuItemListener(ActionMenuItemListener listener) {
		setListener(listener);
	}

	public View getAnchor() {
		return anchor;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * New views and a new window are built on every call, so items added after a show appear only
	 * on the next show.
	 */
	public void show(View anchor) {
		this.anchor = anchor;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFF333333);
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(0xFFCCCCCC);
			titleView.setPadding(16, 8, 16, 8);
			layout.addView(titleView);
		}
		for (int i = 0; i < items.size(); i++) {
			// Copied into a final local so each row's click handler keeps its own index.
			final int which = i;
			TextView itemView = new TextView(context);
			itemView.setText(items.get(i).getTitle());
			itemView.setTextColor(Color.WHITE);
			itemView.setGravity(Gravity.CENTER_VERTICAL);
			itemView.setPadding(16, 8, 16, 8);
			itemView.setCompoundDrawablesWithIntrinsicBounds(items.get(i).getIcon(), null, null, null);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(which);
				}
			});
			layout.addView(itemView);
		}
		// The last argument makes the popup focusable, so it takes input while it is shown.
		window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set together with outside touches so that a touch outside the popup can
		// close it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor);
	}

	void select(int which) {
		selectedItem = which;
		// The popup closes before the listener runs, so a listener can open another popup straight
		// away.
		dismiss();
		if (listener != null) {
			listener.onMenuItemClick(this, which);
			listener.onActionItemClick(this, items.get(which));
			// String.valueOf turns a null content (no tag and no title) into the text "null".
			listener.onActionMenuItemClick(String.valueOf(getContent()));
		}
	}

	public void dismiss() {
		// Does nothing before the first show or when the popup is already closed.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}
}
