package com.ixnofen.maker.wallpaperforu;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page of a list when its last visible item comes near the end. The activity
 * loads page 1 itself, so the first call asks for page 2. After a call no further one is made
 * until the item count has grown, that is until the asked-for page has arrived; a page that adds
 * nothing therefore ends the paging. When the count falls (the list was cleared and reloaded from
 * page 1), counting starts again from page 1.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

	/** How many items may still follow the last visible one when the next page is asked for. */
	private static final int VISIBLE_THRESHOLD = 2;

	private final LinearLayoutManager mLayoutManager;
	private int mCurrentPage = 1;
	private int mPreviousTotalItemCount = 0;
	// page 1 is on its way from the activity
	private boolean mLoading = true;

	public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
		mLayoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		int totalItemCount = mLayoutManager.getItemCount();
		if (totalItemCount < mPreviousTotalItemCount) {
			mCurrentPage = 1;
			mPreviousTotalItemCount = 0;
			mLoading = true;
		}
		if (totalItemCount > mPreviousTotalItemCount) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
		}
		int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
		if (!mLoading && totalItemCount - 1 - lastVisibleItemPosition <= VISIBLE_THRESHOLD) {
			mCurrentPage++;
			mLoading = true;
			onLoadMore(mCurrentPage, totalItemCount);
		}
	}

	/** Loads page (2, 3, ...) and adds its items to the list, which holds totalItemsCount now. */
	public abstract void onLoadMore(int page, int totalItemsCount);
}
