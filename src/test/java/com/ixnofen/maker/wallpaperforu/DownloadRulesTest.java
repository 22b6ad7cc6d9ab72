/*
 * Robolectric tests of the dashboard file written by Json and of a download that fails. They check
 * that a missing file reads as an empty object, that writing an id again replaces its record, that
 * eight threads writing 80 distinct ids lose none of them, and that a download of a missing image
 * is recorded FAILED, leaves no file and no notification, frees slot one and stops
 * DownloadServiceOne.
 */
package com.ixnofen.maker.wallpaperforu;

import static com.ixnofen.maker.wallpaperforu.DownloadTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceOne;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules that downloads rest on: the dashboard file and a failed download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Before
    public void setUp() {
        markSlotsAvailable();
    }

    @Test
    public void dashboardFileReadsEmptyWhenMissingAndKeepsOneRecordPerId() throws Exception {
        // Asserted so that the first read below really goes through the missing-file path.
        assertFalse(WallpaperForU.JSON_FILE.exists());
        assertEquals("{}", Json.readJsonDashboardFile(WallpaperForU.context));

        Json.addEntryToJsonFile(WallpaperForU.context, "7", "IMAGE", "", 0, "IN_PROGRESS", "/p/", "a.jpg", "u", "", "-", false);
        Json.addEntryToJsonFile(WallpaperForU.context, "8", "IMAGE", "", 0, "IN_PROGRESS", "/p/", "b.jpg", "u", "", "-", false);
        // Writing id 7 again replaces its record instead of adding one, so the file holds 2
        // records and id 7 carries the later status, size and pos 3.
        Json.addEntryToJsonFile(WallpaperForU.context, "7", "IMAGE", "", 3, "COMPLETED", "/p/", "a.jpg", "u", "", "1.0 KiB", false);

        JSONObject all = new JSONObject(Json.readJsonDashboardFile(WallpaperForU.context));
        assertEquals(2, all.length());
        JSONObject seven = all.getJSONObject("7");
        assertEquals("COMPLETED", seven.getString(WallpaperForU.STATUS));
        assertEquals("1.0 KiB", seven.getString(WallpaperForU.SIZE));
        assertEquals(3, seven.getInt(WallpaperForU.POS));
        assertEquals("IN_PROGRESS", all.getJSONObject("8").getString(WallpaperForU.STATUS));
    }

    @Test
    public void concurrentWritersLoseNoRecord() throws Exception {
        Thread[] writers = new Thread[8];
        for (int t = 0; t < writers.length; t++) {
            // Each writer owns ten ids, base to base + 9, so the 8 threads write 80 distinct ids
            // and any lost update shows up as fewer than 80 records.
            final int base = t * 10;
            writers[t] = new Thread(() -> {
                for (int i = base; i < base + 10; i++) {
                    Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(i), "IMAGE", "", 0, "IN_PROGRESS",
                            "/p/", i + ".jpg", "u", "", "-", false);
                }
            });
            writers[t].start();
        }
        for (Thread writer : writers) {
            // Joining every writer ensures all writes have ended before the records are counted.
            writer.join();
        }
        assertEquals(80, new JSONObject(Json.readJsonDashboardFile(WallpaperForU.context)).length());
    }

    @Test
    public void downloadOfAMissingImageIsRecordedFailedFreesItsSlotAndStopsItsService() throws Exception {
        // The long id 404 becomes both the record key "404" and the notification id checked below.
        WallpaperForU.CordDownloadManager("http://realisticshots.com/photos/nothing_1280.jpg", 404L, "nothing_1280.jpg");
        // Runs the started service so the download actually happens inside the test.
        runNextStartedService();
        // Polls because the download fails on another thread; a freed slot one is the sign that it
        // has ended.
        waitFor("slot one freed", () -> "available".equals(slot(1)));
        assertEquals(WallpaperForU.FAILED, status("404"));
        NotificationManager nm = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull("no progress left in the shade", shadowOf(nm).getNotification(404));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(DownloadServiceOne.class.getName(), stopped.getComponent().getClassName());
        // The failed download leaves no partial file behind, while the download directory itself
        // still exists.
        assertFalse(new File(WallpaperForU.dir_Download, "nothing_1280.jpg").exists());
        assertTrue(new File(WallpaperForU.dir_Download).isDirectory());
    }
}
