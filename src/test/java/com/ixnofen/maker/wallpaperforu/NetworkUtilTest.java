/*
 * Feeds fake active-network states to the ConnectivityManager shadow and checks what
 * NetworkUtil.getConnectivityStatusString returns for each. It expects "Not" for no active network
 * or one that is only connecting, and "Wifi" or "Mobile" by network type once connected. Each
 * setActiveNetworkInfo replaces the previous state, so the cases run in sequence on one context.
 */
package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The words the offline banner of StartPage and ViewAll goes by: only "Not" means offline. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	@Test
	public void namesTheActiveNetworkAndSaysNotWithoutAConnectedOne() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Not", NetworkUtil.getConnectivityStatusString(context));

		// A Wi-Fi network that is still CONNECTING counts as offline, so the network type alone
		// does not decide the answer.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertEquals("Not", NetworkUtil.getConnectivityStatusString(context));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("Wifi", NetworkUtil.getConnectivityStatusString(context));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("Mobile", NetworkUtil.getConnectivityStatusString(context));
	}
}
