package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Searching from the start page and in View All, against the photo-site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static final String[] SITES = { "www.pexels.com", "isorepublic.com", "snap-photos.s3", "picjumbo.com" };

	/** Waits until the search chain has ended with photos of all four sites, each matching query. */
	private static void assertResults(ViewAll viewAll, String query) {
		UiWait.until("results of all four sites for " + query, () -> {
			String all = String.valueOf(urls(viewAll));
			for (String site : SITES) {
				if (!all.contains(site)) {
					return false;
				}
			}
			for (String url : urls(viewAll)) {
				// the photo's name: "river" of ".../river-700x467.jpg" or ".../river.jpg?q=40..."
				if (!url.replaceAll(".*/", "").replaceAll("[-_.?].*", "").contains(query)) {
					return false;
				}
			}
			return viewAll.view_all_progress.getVisibility() == View.GONE
					&& viewAll.view_all_list.getAdapter() == viewAll.dailyUpdatedAdapter;
		});
	}

	private static List<String> urls(ViewAll viewAll) {
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < viewAll.dailyUpdated_object.size(); i++) {
			urls.add(viewAll.dailyUpdated_object.get(i).geturl());
		}
		return urls;
	}

	/** Types text and checks the clear / voice swap, then submits. */
	private static void type(Activity activity, String text) {
		EditText box = activity.findViewById(R.id.searchText);
		box.setText(text);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.action_empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.action_voice).getVisibility());
		activity.findViewById(R.id.action_empty).performClick();
		assertEquals("", box.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.action_voice).getVisibility());
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Presses the voice button and answers the recogniser with spoken. */
	private static void speak(Activity activity, String spoken) {
		activity.findViewById(R.id.action_voice).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		ArrayList<String> results = new ArrayList<>(List.of(spoken));
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
	}

	/** Opens the suggestion list and taps the stored query at position. */
	private static void pickSuggestion(Activity activity, int position) {
		activity.findViewById(R.id.searchText).performClick();
		ListView list = activity.findViewById(R.id.search_suggestion_list);
		UiWait.until("the suggestions", () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static ViewAll open(StartPage page) {
		Intent intent = shadowOf(page).getNextStartedActivity();
		return Robolectric.buildActivity(ViewAll.class, intent).setup().get();
	}

	@Test
	public void startPageSearchesOpenViewAllWithTheResultsAndStoreTheQueries() {
		StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
		UiWait.until("the start page's rows", () -> page.sweet_list.getAdapter() != null);

		// one photo a site leaves the list short, so the next page is asked for while the first
		// page's sites still answer; each site's photo comes once all the same
		type(page, "sea");
		ViewAll sea = open(page);
		assertResults(sea, "sea");
		assertEquals(4, sea.dailyUpdated_object.size());
		speak(page, "forest");
		assertResults(open(page), "forest");

		StartPage again = Robolectric.buildActivity(StartPage.class).setup().get();
		UiWait.until("the start page's rows", () -> again.sweet_list.getAdapter() != null);
		assertEquals(List.of("sea", "forest"), again.array_list);
		pickSuggestion(again, 1);
		assertResults(open(again), "forest");
	}

	@Test
	public void viewAllSearchesTypedSpokenAndPickedAndPagesTheResults() throws InterruptedException {
		StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
		UiWait.until("the start page's rows", () -> page.sweet_list.getAdapter() != null);
		ViewAll viewAll = Robolectric.buildActivity(ViewAll.class,
				new Intent(page, ViewAll.class).putExtra("URL", "dailyupdated")).setup().get();
		UiWait.until("the daily photos", () -> viewAll.view_all_list.getChildCount() > 0);

		// each query's results hold a photo the one before did not match
		type(viewAll, "e");
		assertResults(viewAll, "e");
		// a tap on a result hands that photo to the size buttons
		View photo = viewAll.view_all_list.getChildAt(1);
		UiWait.tap(viewAll.view_all_list, photo);
		viewAll.findViewById(R.id.res_526x350).performClick();
		assertEquals(viewAll.dailyUpdated_object.get(viewAll.view_all_list.getChildAdapterPosition(photo)).geturl(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("URL"));
		// refresh asks the sites for the typed word again
		viewAll.refresh.performClick();
		assertResults(viewAll, "e");
		// the results shown stay whole while the next search's first site answers and the list scrolls
		speak(viewAll, "r");
		Thread.sleep(1000);
		viewAll.view_all_list.scrollBy(0, 2000);
		assertResults(viewAll, "r");
		int firstPage = viewAll.dailyUpdated_object.size();
		viewAll.view_all_list.scrollBy(0, 100000);
		UiWait.until("the second page of results", () -> viewAll.dailyUpdated_object.size() > firstPage);

		ViewAll again = Robolectric.buildActivity(ViewAll.class,
				new Intent(page, ViewAll.class).putExtra("URL", "dailyupdated")).setup().get();
		assertEquals(List.of("e", "r"), again.array_list);
		pickSuggestion(again, 0);
		assertResults(again, "e");

		// a search that finds nothing leaves an empty list, where a tap opens nothing
		type(again, "zz");
		UiWait.until("no results", () -> again.dailyUpdated_object.isEmpty() && again.view_all_progress.getVisibility() == View.GONE);
		UiWait.tap(again.view_all_list, again.view_all_list.getWidth() / 2f, again.view_all_list.getHeight() / 2f);
		assertEquals(View.GONE, again.image_description_layout.getVisibility());
	}
}
