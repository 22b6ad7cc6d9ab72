package com.ixnofen.maker.wallpaperforu.scrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A vertical RecyclerView that reports to its ScrollViewCallbacks like NewScrollView does. Its
 * scroll position is the offset the layout manager computes for the content.
 */
public class ScrollViewRecycler extends RecyclerView implements Scrollable {

	private final ScrollCallbackList mCallbacks = new ScrollCallbackList();
	// kept for the interface; no screen of the app sets one
	private ViewGroup mTouchInterceptionViewGroup;

	public ScrollViewRecycler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		mCallbacks.scrolled(getCurrentScrollY());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mCallbacks.touched(ev, getCurrentScrollY());
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void scrollVerticallyTo(int scrollY) {
		scrollBy(0, scrollY - getCurrentScrollY());
	}

	@Override
	public int getCurrentScrollY() {
		return computeVerticalScrollOffset();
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
		clearScrollViewCallbacks();
		addScrollViewCallbacks(listener);
	}

	@Override
	public void setTouchInterceptionViewGroup(ViewGroup vg) {
		mTouchInterceptionViewGroup = vg;
	}
}
