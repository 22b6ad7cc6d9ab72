package com.ixnofen.maker.wallpaperforu.scrollview;

/**
 * Scroll callback listener interface, notified when scrolling
 * occurs, passing information on the basis of which views can be moved smoothly.
 */

public interface ScrollViewCallbacks {
    /**
     * Called when the scroll position changes.
     *
     * @param scrollY        current scroll position
     * @param firstScroll    <code>true</code> when the user starts scrolling
     * @param dragging       <code>true</code> while the user is dragging on screen
     */
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * Callback to indicate when Down Motion event occurs.
     */
    public void onDownMotionEvent();

    /**
     * Called when the touch is released or cancelled.
     * @param scrollState
     *            state when scroll stops.
     */
    public void onUpOrCancelMotionEvent(ScrollState scrollState);
}
