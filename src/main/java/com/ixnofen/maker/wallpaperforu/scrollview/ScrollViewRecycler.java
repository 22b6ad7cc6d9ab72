package com.ixnofen.maker.wallpaperforu.scrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical RecyclerView that reports to its ScrollViewCallbacks like NewScrollView does. Its
 * scroll position is the offset the layout manager computes for the content.
 */
public class ScrollViewRecycler extends RecyclerView implements Scrollable {

	private final List<ScrollViewCallbacks> mCallbackCollection = new ArrayList<ScrollViewCallbacks>();
	// kept for the interface; no screen of the app sets one
	private ViewGroup mTouchInterceptionViewGroup;
	private int mScrollYAtDown;
	private boolean mFirstScroll;
	private boolean mDragging;

	public ScrollViewRecycler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		for (ScrollViewCallbacks callbacks : mCallbackCollection) {
			callbacks.onScrollChanged(getCurrentScrollY(), mFirstScroll, mDragging);
		}
		mFirstScroll = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mScrollYAtDown = getCurrentScrollY();
				mFirstScroll = mDragging = true;
				for (ScrollViewCallbacks callbacks : mCallbackCollection) {
					callbacks.onDownMotionEvent();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				int scrollY = getCurrentScrollY();
				ScrollState scrollState = scrollY > mScrollYAtDown ? ScrollState.UP
						: scrollY < mScrollYAtDown ? ScrollState.DOWN : ScrollState.STOP;
				for (ScrollViewCallbacks callbacks : mCallbackCollection) {
					callbacks.onUpOrCancelMotionEvent(scrollState);
				}
				break;
		}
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
		mCallbackCollection.add(listener);
	}

	@Override
	public void removeScrollViewCallbacks(ScrollViewCallbacks listener) {
		mCallbackCollection.remove(listener);
	}

	@Override
	public void clearScrollViewCallbacks() {
		mCallbackCollection.clear();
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
