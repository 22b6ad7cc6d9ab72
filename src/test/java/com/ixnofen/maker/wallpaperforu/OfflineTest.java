/*
 * Starts StartPage and ViewAll with no active network and checks that both show the offline banner
 * and attach no adapter. It then tries the banner's mobile and Wi-Fi buttons. After the shadow
 * network switches to connected Wi-Fi, each refresh button hides the banner and reloads, and the
 * test waits for StartPage's rows and ViewAll's list. It ends by tapping a ViewAll photo and
 * pressing a size button, checking that the started service's URL is the tapped photo's with the
 * size part swapped.
 */
package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The offline banner of StartPage and ViewAll, and the reload once online. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Both activities read this one ConnectivityManager, so each online(...) call changes what
	 * both of them see.
	 */
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	private void online(boolean online) {
		// null as the active network means offline; a CONNECTED Wi-Fi network means online.
		shadowOf(cm).setActiveNetworkInfo(!online ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void offlineShowsTheBannerAndRefreshOnlineLoads() {
		online(false);
		StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
		ViewAll viewAll = Robolectric.buildActivity(ViewAll.class,
				new Intent(app, ViewAll.class).putExtra("URL", "realistic")).setup().get();
		// Idles for a second so that any load the screens might start has time to run before the
		// adapters are checked for null.
		UiWait.idle(1000);
		for (View banner : new View[] { page.internet_connect, viewAll.internet_connect }) {
			assertEquals(View.VISIBLE, banner.getVisibility());
		}
		assertNull(page.dailyUpdated_list.getAdapter());
		assertNull(viewAll.view_all_list.getAdapter());

		// The mobile button only opens the wireless settings screen; it changes no network state.
		page.mobile.performClick();
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(page).getNextStartedActivity().getAction());
		// The Wi-Fi button turns Wi-Fi on and shows the refresh toast. The shadow's active network
		// stays null, so the banner still shows after 3.5 s.
		page.wifi.performClick();
		assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		assertEquals(app.getString(R.string.refresh_in), ShadowToast.getTextOfLatestToast());
		UiWait.idle(3500);
		assertEquals("still offline after the wait", View.VISIBLE, page.internet_connect.getVisibility());

		online(true);
		// The banner hides as soon as refresh runs, while the rows and the list load later, hence
		// the wait below.
		page.refresh.performClick();
		viewAll.refresh.performClick();
		assertEquals(View.GONE, page.internet_connect.getVisibility());
		assertEquals(View.GONE, viewAll.internet_connect.getVisibility());
		UiWait.until("the rows and the list", () -> page.new_list.getChildCount() > 0
				&& page.sweet_list.getChildCount() > 0 && viewAll.view_all_list.getChildCount() > 0);

		// View All reloads the category it shows, and a tap hands on the tapped photo
		assertSame(viewAll.realisticAdapter, viewAll.view_all_list.getAdapter());
		// Child 1 is the second laid-out photo, and the assert below compares against the photo at
		// index 1.
		UiWait.tap(viewAll.view_all_list, viewAll.view_all_list.getChildAt(1));
		viewAll.findViewById(R.id.res_526x350).performClick();
		// The res_526x350 button is expected to ask for the "250.jpg" variant of the tapped photo,
		// so a URL ending "sea_1280.jpg" becomes one ending "sea_250.jpg".
		assertEquals(viewAll.realistic_object.get(1).geturl().replace("1280.jpg", "250.jpg"),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("URL"));
	}
}
