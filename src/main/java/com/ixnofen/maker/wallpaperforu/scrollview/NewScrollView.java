package com.ixnofen.maker.wallpaperforu.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that reports to its ScrollViewCallbacks: every scroll change, the finger going
 * down, and the finger going up with the way the gesture moved the content (UP when it scrolled
 * down the page, DOWN when it scrolled back up, STOP when it did not scroll).
 */
public class NewScrollView extends ScrollView implements Scrollable {

	private final List<ScrollViewCallbacks> mCallbackCollection = new ArrayList<ScrollViewCallbacks>();
	// kept for the interface; no screen of the app sets one
	private ViewGroup mTouchInterceptionViewGroup;
	private int mScrollYAtDown;
	private boolean mFirstScroll;
	private boolean mDragging;

	public NewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (ScrollViewCallbacks callbacks : mCallbackCollection) {
			callbacks.onScrollChanged(t, mFirstScroll, mDragging);
		}
		mFirstScroll = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mScrollYAtDown = getScrollY();
				mFirstScroll = mDragging = true;
				for (ScrollViewCallbacks callbacks : mCallbackCollection) {
					callbacks.onDownMotionEvent();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				ScrollState scrollState = getScrollY() > mScrollYAtDown ? ScrollState.UP
						: getScrollY() < mScrollYAtDown ? ScrollState.DOWN : ScrollState.STOP;
				for (ScrollViewCallbacks callbacks : mCallbackCollection) {
					callbacks.onUpOrCancelMotionEvent(scrollState);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void scrollVerticallyTo(int scrollY) {
		scrollTo(0, scrollY);
	}

	@Override
	public int getCurrentScrollY() {
		return getScrollY();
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
