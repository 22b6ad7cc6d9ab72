/*
 * Checks the notification's buttons against a download caught halfway. StallingServer holds back
 * the second half of its file, startStalledDownload puts the download in slot one and waits until
 * half has arrived, and the test taps the pause view through clickInNotification. The first test
 * pauses, lets the cancelled task finish and resumes, expecting a new DownloadTask and the whole
 * file. The second checks the ongoing flag and fires the paused notification's delete intent.
 * try-with-resources closes each server, which also releases any stalled response.
 */
package com.ixnofen.maker.wallpaperforu;

import static com.ixnofen.maker.wallpaperforu.DownloadTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixnofen.maker.wallpaperforu.download.DownloadMap;
import com.ixnofen.maker.wallpaperforu.download.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The notification's pause and resume button, and swiping the notification away. */
@RunWith(RobolectricTestRunner.class)
public class NotificationButtonsTest {

    @Before
    public void setUp() {
        markSlotsAvailable();
    }

    @Test
    public void pauseRecordsPausedAndStopsTheTaskThenResumeDownloadsAgain() throws Exception {
        try (StallingServer server = new StallingServer()) {
            DownloadTask first = startStalledDownload(server, "slow.jpg", 5150L);

            clickInNotification(5150L, R.id.notification_pause);
            // Pausing records PAUSED at once and cancels the task, but the slot stays claimed.
            assertEquals(WallpaperForU.PAUSED, status("5150"));
            assertTrue(first.isCancelled());
            assertEquals("a paused download keeps its slot", "notavailable", slot(1));
            // Releasing the server lets the cancelled task's read end. The status must still read
            // PAUSED once that task has finished.
            server.release();
            waitFor("the cancelled task to end", () -> first.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals(WallpaperForU.PAUSED, status("5150"));

            // The same view now resumes. A new task makes a second request, which the server
            // answers whole, so all 65 536 bytes arrive.
            clickInNotification(5150L, R.id.notification_pause);
            waitFor("COMPLETED", statusIs("5150", WallpaperForU.COMPLETED));
            assertNotSame(first, DownloadMap.dtMap.get(5150L));
            assertEquals(StallingServer.LENGTH, new File(WallpaperForU.dir_Download, "slow.jpg").length());
            waitFor("slot one freed", () -> "available".equals(slot(1)));
        }
    }

    @Test
    public void aRunningNotificationStaysAndSwipingThePausedOneFreesTheSlot() throws Exception {
        try (StallingServer server = new StallingServer()) {
            startStalledDownload(server, "swiped.jpg", 5151L);
            NotificationManager nm = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // FLAG_ONGOING_EVENT keeps the notification of a running download from being swiped
            // away. Pausing clears the flag.
            assertTrue("cannot be swiped while running",
                    (shadowOf(nm).getNotification(5151).flags & Notification.FLAG_ONGOING_EVENT) != 0);

            clickInNotification(5151L, R.id.notification_pause);
            Notification paused = shadowOf(nm).getNotification(5151);
            assertEquals(0, paused.flags & Notification.FLAG_ONGOING_EVENT);
            // Sending the delete intent does what a swipe does. Idling runs its handling, which
            // frees slot one.
            paused.deleteIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("available", slot(1));
        }
    }
}
