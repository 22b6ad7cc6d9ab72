package com.ixnofen.maker.wallpaperforu;

import static com.ixnofen.maker.wallpaperforu.DownloadTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Job 5: the notification's pause and resume button, and swiping the notification away. */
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
            assertEquals(WallpaperForU.PAUSED, status("5150"));
            assertTrue(first.isCancelled());
            assertEquals("a paused download keeps its slot", "notavailable", slot(1));
            server.release();
            waitFor("the cancelled task to end", () -> first.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals(WallpaperForU.PAUSED, status("5150"));

            clickInNotification(5150L, R.id.notification_pause);
            waitFor("COMPLETED", statusIs("5150", WallpaperForU.COMPLETED));
            assertNotSame(first, DownloadMap.dtMap.get(5150L));
            assertEquals(StallingServer.LENGTH, new File(WallpaperForU.dir_Download, "slow.jpg").length());
            waitFor("slot one freed", () -> "available".equals(slot(1)));
        }
    }

    @Test
    public void swipingTheNotificationAwayFreesTheSlot() throws Exception {
        try (StallingServer server = new StallingServer()) {
            WallpaperForU.CordDownloadManager(server.url("swiped.jpg"), 5151L, "swiped.jpg");
            runNextStartedService();
            waitFor("half the file", () -> DownloadMap.mDownloadSizeMap.get(5151L) != null
                    && DownloadMap.mDownloadSizeMap.get(5151L) > 0);
            NotificationManager nm = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
            shadowOf(nm).getNotification(5151).deleteIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("available", slot(1));
            server.release();
            waitFor("COMPLETED", statusIs("5151", WallpaperForU.COMPLETED));
        }
    }
}
