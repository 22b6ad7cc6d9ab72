package com.ixnofen.maker.wallpaperforu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * Names the connection in use: "Wifi", "Mobile" or "Other" for a connected network of another
	 * type, and "Not" when there is no active network or it is not connected (yet).
	 */
	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return "Not";
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return "Wifi";
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "Mobile";
		}
		return "Other";
	}
}
