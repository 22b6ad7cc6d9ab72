package com.ixnofen.maker.wallpaperforu.scrollview;

import android.view.ViewGroup;

/**
 * Implemented by views that expose their vertical offset. Observers register through a list of
 * ScrollViewCallbacks, so several listeners can follow one view, and the group set through
 * setTouchInterceptionViewGroup keeps its child views from being recycled while dragging or
 * flinging.
 */
public interface Scrollable {
   /**
    * Scrolls vertically to the given position.
    * @param scrollY  Y location the view needs to scroll to
    */

    public void scrollVerticallyTo(int scrollY);



    /**
     * Get how far the view is scrolled from the top.
     * @return            <code>current scrollY</code>
     */
    public int getCurrentScrollY();


    /**
     * Add a ScrollViewCallbacks instance to the list.
     *
     * @param listener    <code>ScrollViewCallbacks</code> instance
     */

    public void addScrollViewCallbacks(ScrollViewCallbacks listener);

    /**
     * Remove a ScrollViewCallbacks instance from the list.
     *
     * @param listener    <code>ScrollViewCallbacks</code> instance
     */

    public void removeScrollViewCallbacks(ScrollViewCallbacks listener);


   /* Clears and Removes all the  ScrollViewCallbacks interface from the List. */

    public void clearScrollViewCallbacks();

    /**
     * Set the {@link ScrollViewCallbacks} listener.
     *
     *
     * @param listener    {@link ScrollViewCallbacks} instance
     */

    @Deprecated
    public void setScrollViewCallbacks(ScrollViewCallbacks listener);

    /**
     * Set a ViewGroup to prevent recycling child views while dragging/flinging.
     *
     * @param vg    <code>ViewGroup</code> of views
     */
    void setTouchInterceptionViewGroup(ViewGroup vg);
}
