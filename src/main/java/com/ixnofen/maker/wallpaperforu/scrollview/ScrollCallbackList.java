package com.ixnofen.maker.wallpaperforu.scrollview;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The ScrollViewCallbacks of one Scrollable view and what they are told: every scroll change, the
 * finger going down, and the finger going up with the way the gesture moved the content (UP when
 * it scrolled down the page, DOWN when it scrolled back up, STOP when it did not scroll).
 * NewScrollView and ScrollViewRecycler both report through it.
 */
class ScrollCallbackList {

	private final List<ScrollViewCallbacks> mCallbackCollection = new ArrayList<ScrollViewCallbacks>();
	private int mScrollYAtDown;
	private boolean mFirstScroll;
	private boolean mDragging;

	void add(ScrollViewCallbacks listener) {
		mCallbackCollection.add(listener);
	}

	void remove(ScrollViewCallbacks listener) {
		mCallbackCollection.remove(listener);
	}

	void clear() {
		mCallbackCollection.clear();
	}

	/** The view scrolled to scrollY. */
	void scrolled(int scrollY) {
		for (ScrollViewCallbacks callbacks : mCallbackCollection) {
			callbacks.onScrollChanged(scrollY, mFirstScroll, mDragging);
		}
		mFirstScroll = false;
	}

	/** A touch event reached the view, whose scroll position is scrollY. */
	void touched(MotionEvent ev, int scrollY) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mScrollYAtDown = scrollY;
				mFirstScroll = mDragging = true;
				for (ScrollViewCallbacks callbacks : mCallbackCollection) {
					callbacks.onDownMotionEvent();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				ScrollState scrollState = scrollY > mScrollYAtDown ? ScrollState.UP
						: scrollY < mScrollYAtDown ? ScrollState.DOWN : ScrollState.STOP;
				for (ScrollViewCallbacks callbacks : mCallbackCollection) {
					callbacks.onUpOrCancelMotionEvent(scrollState);
				}
				break;
		}
	}
}
