/* Stand-in for the swipe-back library's layout: only keeps whether the swipe gesture is enabled and the edges it starts from. */
package me.imid.swipebacklayout.lib;

public class SwipeBackLayout {
	private boolean enableGesture = true;
	/** The edges the gesture starts from: 1 = left (the library's default). */
	public int edgeFlags = 1;

	public void setEnableGesture(boolean enable) {
		enableGesture = enable;
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		this.edgeFlags = edgeFlags;
	}
}
