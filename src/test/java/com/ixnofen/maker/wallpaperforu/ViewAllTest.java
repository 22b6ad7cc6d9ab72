/*
 * For each category key that StartPage sends, ViewAll is launched with the key as its "URL" extra,
 * and the test waits for a first page of five items. It then taps the first item to open the panel
 * and clicks the first visible size button. The download address that click queues must answer 200
 * with an image. Scrolling down must then grow the list to ten items. A StartPage is built and
 * loaded first so that its first-run setup has run before any ViewAll starts.
 */
package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** View All for each key StartPage sends, against the photo-site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViewAllTest {

	@Test
	public void eachCategoryListsOpensThePanelAndPages() throws Exception {
		// the launcher's first run frees the download slots
		StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
		// Waits on the sweet row because the category rows load in a chain that ends with it.
		UiWait.until("the start page's rows", () -> start.sweet_list.getAdapter() != null);
		int[] sizes = { R.id.res_1920x1277, R.id.res_800x1200, R.id.res_890x592, R.id.res_526x350 };
		for (String key : new String[] { "dailyupdated", "realistic", "landscape", "foodies", "beautiful",
				"breathtaking", "snap", "handpicked", "photography", "sweet" }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAll.class).putExtra("URL", key);
			ViewAll viewAll = Robolectric.buildActivity(ViewAll.class, intent).setup().get();
			RecyclerView list = viewAll.view_all_list;
			UiWait.until(key + " page 1", () -> list.getAdapter() != null && list.getChildCount() > 0);
			assertEquals(key, 5, list.getAdapter().getItemCount());

			UiWait.tap(list, list.getChildAt(0));
			assertEquals(key, View.VISIBLE, viewAll.image_description_layout.getVisibility());
			for (int id : sizes) {
				// Only the first visible size is tried; the break stops after one download address
				// has been checked.
				if (viewAll.findViewById(id).getVisibility() == View.VISIBLE) {
					viewAll.findViewById(id).performClick();
					String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("URL");
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					assertEquals(url, 200, connection.getResponseCode());
					assertTrue(url, connection.getContentType().startsWith("image/"));
					break;
				}
			}

			// Unlike the start page's horizontal rows, this list scrolls vertically, so the offset
			// is on the y axis.
			list.scrollBy(0, 100000);
			UiWait.until(key + " page 2", () -> list.getAdapter().getItemCount() == 10);
		}
	}
}
