/*
 * Drives one download end to end through WallpaperForU.CordDownloadManager. The call marks the
 * first free slot key "notavailable" in shared preferences and starts that slot's service, which
 * runNextStartedService then runs as the system would. The tests poll with waitFor until the JSON
 * dashboard status reads COMPLETED and the slot key reads "available" again. They then check the
 * file in dir_Download and the notification posted under the download id. setUp resets all twenty
 * slot keys and clears the static DownloadMap maps before each test.
 */
package com.ixnofen.maker.wallpaperforu;

import static com.ixnofen.maker.wallpaperforu.DownloadTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A size button's URL goes through CordDownloadManager to a slot service and lands on disk. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    static final String IMAGE = "http://realisticshots.com/photos/sea_1280.jpg";

    @Before
    public void setUp() {
        markSlotsAvailable();
    }

    @Test
    public void downloadRunsInSlotOneShowsNotificationRecordsItAndFreesTheSlot() throws Exception {
        // The id 4711 serves as the notification id and, as a string, as the dashboard key. Slot
        // one is already taken when the call returns, before any service has run.
        WallpaperForU.CordDownloadManager(IMAGE, 4711L, "sea_1280.jpg");
        assertEquals("notavailable", slot(1));
        // The call only queues the service; nothing is downloaded until this runs it.
        Intent started = runNextStartedService();
        assertEquals(DownloadServiceOne.class.getName(), started.getComponent().getClassName());

        // The status is read back from the dashboard file on each poll, so it is waited for rather
        // than asserted once while the download thread is still working.
        waitFor("COMPLETED", statusIs("4711", WallpaperForU.COMPLETED));
        waitFor("slot one freed", () -> "available".equals(slot(1)));

        File file = new File(WallpaperForU.dir_Download, "sea_1280.jpg");
        assertEquals(677, file.length());
        NotificationManager nm = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(4711);
        // The notification's RemoteViews are inflated into a throwaway parent so that its text
        // views can be read as the shade would show them.
        View view = notification.contentView.apply(WallpaperForU.context, new FrameLayout(WallpaperForU.context));
        assertEquals("100%", ((TextView) view.findViewById(R.id.notification_percent)).getText().toString());
        assertEquals("sea_1280.jpg", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
    }

    @Test
    public void twentySlotsFillInOrderThenQueueIsFullAndEachSlotFreesItsOwnKey() throws Exception {
        for (int i = 1; i <= 20; i++) {
            // Each call with a new id takes the next free slot in SLOTS order, so slot i holds
            // download 100 + i.
            WallpaperForU.CordDownloadManager(IMAGE, 100 + i, "slot" + i + ".jpg");
            assertEquals("slot " + i + " taken", "notavailable", slot(i));
        }
        // All twenty keys now read "notavailable", so a twenty-first call gets the queue-full
        // toast.
        WallpaperForU.CordDownloadManager(IMAGE, 121, "slot21.jpg");
        assertEquals("Download Queue filled...Wait for them to get finished..Try after that!!!",
                ShadowToast.getTextOfLatestToast());

        for (int i = 1; i <= 20; i++) {
            // Services start in slot order: the i-th started intent names DownloadService plus the
            // capitalised slot word, so slot 3 gives DownloadServiceThree.
            Intent started = runNextStartedService();
            assertTrue(started.getComponent().getClassName().endsWith("DownloadService"
                    + Character.toUpperCase(SLOTS[i - 1].charAt(0)) + SLOTS[i - 1].substring(1)));
        }
        NotificationManager nm = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 1; i <= 20; i++) {
            final int n = i;
            waitFor("slot " + n + " finished", () -> "available".equals(slot(n)));
            assertEquals(WallpaperForU.COMPLETED, status(String.valueOf(100 + n)));
            // For a finished download the notification_pause view acts as a clear button. It
            // removes the notification and leaves the COMPLETED status as it was.
            clickInNotification(100 + n, R.id.notification_pause);
            assertNull("the clear button removes the finished notification " + n, shadowOf(nm).getNotification(100 + n));
            assertEquals(WallpaperForU.COMPLETED, status(String.valueOf(100 + n)));
        }
    }
}
