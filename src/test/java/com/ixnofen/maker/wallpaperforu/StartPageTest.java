package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start page against the photo-site stand-in: first run, the rows, paging, taps. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

	private StartPage page;
	/**
	 * Each test walks all eleven rows through this array, so a row left out of it goes untested.
	 */
	private RecyclerView[] rows;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, which starts the row
		// loading that the wait below depends on.
		page = Robolectric.buildActivity(StartPage.class).setup().get();
		rows = new RecyclerView[] { page.new_list, page.dailyUpdated_list, page.realistic_list, page.landscape_list,
				page.foodies_list, page.beautiful_list, page.breathtaking_list, page.snap_list, page.hand_picked_list,
				page.photography_list, page.sweet_list };
		UiWait.until("every row's first page", () -> {
			for (RecyclerView row : rows) {
				// A row counts as loaded only with an adapter, at least one item and at least one
				// laid-out child; later code calls getChildAt(0) and relies on that child being
				// there.
				if (row.getAdapter() == null || row.getAdapter().getItemCount() == 0 || row.getChildCount() == 0) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void firstRunFreesTheSlotsAndEveryRowShowsItsPhotos() {
		// Each of the twenty words names one download slot, with the key built as
		// "cordDownloadManager" + word + "Key", for example "cordDownloadManageroneKey"; first run
		// must have set every slot to "available".
		for (String n : new String[] { "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
				"eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen",
				"twenty" }) {
			assertEquals("available", WallpaperForU.sharedpreferences.getString("cordDownloadManager" + n + "Key", ""));
		}
		for (RecyclerView row : rows) {
			assertEquals(5, row.getAdapter().getItemCount());
			assertEquals(View.VISIBLE, row.getVisibility());
		}
		assertEquals(View.GONE, page.findViewById(R.id.new_view).getVisibility());
		// The header's progress bar being gone is taken as the sign that the header photo has
		// loaded.
		UiWait.until("the header photo", () -> page.findViewById(R.id.header_image_progressBar).getVisibility() == View.GONE);
		UiWait.until("a photo in every row", () -> {
			for (RecyclerView row : rows) {
				// A non-null drawable on the first child's photo view means the image loader has
				// delivered that row's first picture.
				if (((ImageView) row.getChildAt(0).findViewById(R.id.photo)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void scrollingARowToItsEndLoadsItsNextPage() {
		for (RecyclerView row : rows) {
			// 100000 pixels is far past any row's width, so the scroll reaches the end and should
			// trigger the next page.
			row.scrollBy(100000, 0);
		}
		UiWait.until("every row's second page", () -> {
			for (RecyclerView row : rows) {
				// Ten items means the second page of five has been appended to the first.
				if (row.getAdapter().getItemCount() != 10) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void tappingAPhotoOpensThePanelWhoseSizeButtonDownloadsAServedPhoto() throws Exception {
		// A photo may show only some of these sizes, so the first visible button in this order is
		// the one clicked.
		int[] sizes = { R.id.res_1920x1277, R.id.res_800x1200, R.id.res_890x592, R.id.res_526x350 };
		for (RecyclerView row : rows) {
			UiWait.tap(row, row.getChildAt(0));
			assertEquals(View.VISIBLE, page.image_description_layout.getVisibility());
			TextView button = null;
			for (int id : sizes) {
				if (button == null && page.findViewById(id).getVisibility() == View.VISIBLE) {
					button = page.findViewById(id);
				}
			}
			// If no size button is visible, button is still null here and the click throws, which
			// fails the test.
			button.performClick();
			// Robolectric records started services without running them, so this returns the
			// intent the click queued, and its "URL" extra holds the photo address.
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			String url = download.getStringExtra("URL");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(url, 200, connection.getResponseCode());
			assertTrue(url, connection.getContentType().startsWith("image/"));
		}

		// the New row's other sizes save each photo under its own name, and refuse one saved before
		for (int photo = 0; photo < 2; photo++) {
			UiWait.tap(page.new_list, page.new_list.getChildAt(photo));
			// Strips "/photos/" from the photo's address to get the file name base, for example
			// "/photos/sea" gives "sea".
			String name = page.new_object.get(photo).geturl().replace("/photos/", "");
			// Starting at 1 skips the largest size, res_1920x1277, so only the other three sizes
			// are saved here.
			for (int i = 1; i < sizes.length; i++) {
				// The resource entry name less its first four characters is the size, for example
				// "res_800x1200" gives "800x1200", and the file is expected at dir_Download +
				// "sea_800x1200.jpg".
				String size = page.getResources().getResourceEntryName(sizes[i]).substring(4);
				page.findViewById(sizes[i]).performClick();
				// getLongExtra gives 0 when the intent has no "ID" extra; the wait below then runs
				// until that download's status is COMPLETED.
				long id = DownloadTestSupport.runNextStartedService().getLongExtra("ID", 0);
				UiWait.until(size, DownloadTestSupport.statusIs(String.valueOf(id), WallpaperForU.COMPLETED));
				assertTrue(name + "_" + size, new File(WallpaperForU.dir_Download + name + "_" + size + ".jpg").exists());
			}
		}
		// The panel still shows the second New photo, whose 890x592 copy was saved in the loop
		// above, so this click must be refused with an "exists" toast.
		page.findViewById(R.id.res_890x592).performClick();
		assertEquals("exists", ShadowToast.getTextOfLatestToast());
	}
}
