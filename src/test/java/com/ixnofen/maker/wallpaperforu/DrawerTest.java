/*
 * Exercises the navigation drawer of StartPage and ViewAll on a fixed 360×640 dp screen. Each row
 * tap opens the drawer with the menu button and waits for the slide by stepping
 * DrawerLayout.computeScroll inside UiWait.until. It then taps a RecyclerView row and reads the
 * activity Robolectric recorded as started. The second test checks the order in which back presses
 * unwind state: first the image panel, then the search suggestions (with the menu icon turning
 * from arrow back to burger), then the drawer, and only then finishing the activity.
 */
package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The drawer menu, the menu icon and the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DrawerTest {

	/** Waits for the drawer's slide; Robolectric draws no frames, so it steps it as a frame would. */
	private static void settle(DrawerLayout drawer, boolean open) {
		UiWait.until(open ? "the open drawer" : "the closed drawer", () -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.START) == open;
		});
	}

	/** Opens the drawer with the menu button and taps row position; returns what it started. */
	private static Intent tapRow(Activity activity, int position) {
		activity.findViewById(R.id.material_menu).performClick();
		DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
		settle(drawer, true);
		RecyclerView rows = activity.findViewById(R.id.RecyclerView);
		// position is a child index among the laid-out rows, so it picks adapter row position only
		// while every row up to it is laid out from the top.
		UiWait.tap(rows, rows.getChildAt(position));
		settle(drawer, false);
		// Null when the row started no activity, as with the About row.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertMail(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Only checks that the first recipient contains "@"; no particular address is asserted.
		assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));
	}

	@Test
	public void rowsStartTheirIntentsAndTheAboutDialogOnBothScreens() {
		StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
		ViewAll viewAll = Robolectric.buildActivity(ViewAll.class,
				new Intent(page, ViewAll.class).putExtra("URL", "dailyupdated")).setup().get();
		for (Activity activity : new Activity[] { page, viewAll }) {
			RecyclerView rows = activity.findViewById(R.id.RecyclerView);
			assertEquals("Background For U", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
			assertEquals("About", ((TextView) rows.getChildAt(7).findViewById(R.id.rowText)).getText().toString());

			// Row 0 is the header row, yet tapping it still starts a mail chooser, as rows 5 and 6
			// do.
			assertMail(tapRow(activity, 0));
			assertEquals(DashBoard.class.getName(), tapRow(activity, 1).getComponent().getClassName());
			Intent share = tapRow(activity, 2);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details"));
			assertEquals("market", tapRow(activity, 3).getData().getScheme());
			assertEquals("www.facebook.com", tapRow(activity, 4).getData().getHost());
			assertMail(tapRow(activity, 5));
			assertMail(tapRow(activity, 6));
			// The About row shows a dialog instead of starting an activity, so no intent is
			// recorded and null comes back.
			assertNull(tapRow(activity, 7));
			Dialog about = ShadowDialog.getLatestDialog();
			assertTrue(about.isShowing());
			about.dismiss();
		}
		// The test ends only once both screens have attached their adapters, which shows their
		// loading has finished.
		UiWait.until("the screens' loads", () -> page.sweet_list.getAdapter() != null
				&& viewAll.view_all_list.getAdapter() != null);
	}

	@Test
	public void menuIconTurnsToArrowForSuggestionsAndBackClosesPanelSuggestionsDrawerInOrder() {
		StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
		// The photo tap needs a laid-out child, so the New row must have loaded first. The tap
		// opens the description panel that the first back press closes.
		UiWait.until("the New row", () -> page.new_list.getChildCount() > 0);
		UiWait.tap(page.new_list, page.new_list.getChildAt(0));
		page.findViewById(R.id.searchText).performClick();
		assertEquals(View.VISIBLE, page.search_suggestion_list.getVisibility());
		// The menu icon's state is a private field, read by reflection and compared by its string
		// form.
		assertEquals("ARROW", ReflectionHelpers.getField(page.materialMenu, "state").toString());
		page.findViewById(R.id.material_menu).performClick();
		// With the drawer open over the panel and the suggestions, back now has three layers to
		// unwind.
		settle(page.Drawer, true);

		// The first back closes only the panel; the suggestions and the drawer stay.
		page.onBackPressed();
		UiWait.until("the panel to slide away", () -> page.image_description_layout.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, page.search_suggestion_list.getVisibility());
		// The second back hides the suggestions and turns the arrow back into the burger, while
		// the drawer stays open.
		page.onBackPressed();
		assertEquals(View.GONE, page.search_suggestion_list.getVisibility());
		assertEquals("BURGER", ReflectionHelpers.getField(page.materialMenu, "state").toString());
		assertTrue(page.Drawer.isDrawerOpen(Gravity.START));
		// The third back closes the drawer, and only the fourth finishes the activity.
		page.onBackPressed();
		settle(page.Drawer, false);
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// Waits for the start page's load chain to end even though the activity is finishing.
		UiWait.until("the start page's chain", () -> page.sweet_list.getAdapter() != null);
	}
}
