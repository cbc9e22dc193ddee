/* Stand-in for the swipe-back library's layout: only keeps whether the swipe gesture is enabled. */
package me.imid.swipebacklayout.lib;

public class SwipeBackLayout {
	private boolean enableGesture = true;

	public void setEnableGesture(boolean enable) {
		enableGesture = enable;
	}
}
