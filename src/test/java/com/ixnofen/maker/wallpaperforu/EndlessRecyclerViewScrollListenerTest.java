package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The paging rule every list of StartPage and ViewAll rests on. */
@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

	/** A list of count items whose last visible item is at last. */
	static class Shown extends LinearLayoutManager {
		int count, last;
		Shown() { super(RuntimeEnvironment.getApplication()); }
		@Override public int getItemCount() { return count; }
		@Override public int findLastVisibleItemPosition() { return last; }
	}

	private final Shown shown = new Shown();
	private final List<String> asked = new ArrayList<>();
	private final EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(shown) {
		@Override public void onLoadMore(int page, int totalItemsCount) { asked.add(page + "/" + totalItemsCount); }
	};

	private void scroll(int count, int last) {
		shown.count = count;
		shown.last = last;
		listener.onScrolled(null, 1, 0);
	}

	@Test
	public void asksForPageTwoFirstAndOncePerArrivedPage() {
		scroll(0, -1);          // page 1 still loading in the activity
		scroll(5, 1);           // page 1 in, far from the end
		scroll(5, 2);           // near the end: page 2
		scroll(5, 4);           // page 2 still pending
		scroll(10, 6);          // page 2 in, far from the end
		scroll(10, 9);          // page 3
		scroll(10, 9);          // page 3 added nothing: paging ends
		assertEquals(List.of("2/5", "3/10"), asked);
	}

	@Test
	public void reloadedListStartsAgainFromPageTwo() {
		scroll(5, 4);
		scroll(10, 9);
		scroll(5, 4);           // refreshed: cleared and page 1 loaded again
		assertEquals(List.of("2/5", "3/10", "2/5"), asked);
	}
}
