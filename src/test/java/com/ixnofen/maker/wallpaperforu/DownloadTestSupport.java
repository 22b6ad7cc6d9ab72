package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixnofen.maker.wallpaperforu.download.DownloadMap;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared steps of the download tests. */
final class DownloadTestSupport {

    static final String[] SLOTS = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
            "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen",
            "twenty"};

    private DownloadTestSupport() {
    }

    /** What StartPage.loadStartPrefs writes on the first run; also forgets earlier tests' tasks. */
    static void markSlotsAvailable() {
        for (String slot : SLOTS) {
            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManager" + slot + "Key", "available");
            editor.commit();
        }
        DownloadMap.dtMap.clear();
        DownloadMap.mDownloadPercentMap.clear();
        DownloadMap.mDownloadSizeMap.clear();
        DownloadMap.mNetworkSpeedMap.clear();
        DownloadMap.mTotalSizeMap.clear();
    }

    static String slot(int number) {
        return WallpaperForU.sharedpreferences.getString("cordDownloadManager" + SLOTS[number - 1] + "Key", "");
    }

    /** Runs the next service that the app started, as the system would. */
    @SuppressWarnings("unchecked")
    static Intent runNextStartedService() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue("a service was started", intent != null);
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        return intent;
    }

    static String status(String id) throws Exception {
        JSONObject all = new JSONObject(Json.readJsonDashboardFile(WallpaperForU.context));
        return all.has(id) ? all.getJSONObject(id).getString(WallpaperForU.STATUS) : null;
    }

    /** Lets the download threads and the main looper run until the condition holds (10 s at most). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static BooleanSupplier statusIs(String id, String expected) {
        return () -> {
            try {
                return expected.equals(status(id));
            } catch (Exception e) {
                return false;
            }
        };
    }
}
