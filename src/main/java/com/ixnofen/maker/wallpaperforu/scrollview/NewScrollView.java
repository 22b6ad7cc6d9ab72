/*
 * Forwards each scroll change and each touch event, together with the current vertical offset, to
 * a ScrollCallbackList, which passes them on to the registered ScrollViewCallbacks. Touches are
 * reported before the ScrollView handles them, so a down event records the offset the gesture
 * starts from.
 */
package com.ixnofen.maker.wallpaperforu.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling and the finger going down and up to its
 * ScrollViewCallbacks (see ScrollCallbackList).
 */
public class NewScrollView extends ScrollView implements Scrollable {

	private final ScrollCallbackList mCallbacks = new ScrollCallbackList();
	// kept for the interface; no screen of the app sets one
	private ViewGroup mTouchInterceptionViewGroup;

	public NewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the new vertical offset t is reported; a horizontal change still triggers a call
		// with the same t.
		mCallbacks.scrolled(t);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reported before super handles the event, so the list sees each gesture even if the
		// ScrollView consumes it.
		mCallbacks.touched(ev, getScrollY());
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void scrollVerticallyTo(int scrollY) {
		// The horizontal offset is always reset to 0.
		scrollTo(0, scrollY);
	}

	@Override
	public int getCurrentScrollY() {
		return getScrollY();
	}

	@Override
	public void addScrollViewCallbacks(ScrollViewCallbacks listener) {
		mCallbacks.add(listener);
	}

	@Override
	public void removeScrollViewCallbacks(ScrollViewCallbacks listener) {
		mCallbacks.remove(listener);
	}

	@Override
	public void clearScrollViewCallbacks() {
		mCallbacks.clear();
	}

	@Override
	@Deprecated
	public void setScrollViewCallbacks(ScrollViewCallbacks listener) {
		// Replaces every registered callback with the given one.
		clearScrollViewCallbacks();
		addScrollViewCallbacks(listener);
	}

	@Override
	public void setTouchInterceptionViewGroup(ViewGroup vg) {
		mTouchInterceptionViewGroup = vg;
	}
}
