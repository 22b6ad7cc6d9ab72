package com.ixnofen.maker.wallpaperforu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored settings, kept in the default SharedPreferences file of the application.
 */
public class Settings {

	private static Settings sInstance;

	private final SharedPreferences mPreferences;

	private Settings(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static synchronized Settings getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Settings(context);
		}
		return sInstance;
	}

	/** The stored value of key, or defValue when the setting was never written. */
	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}
}
