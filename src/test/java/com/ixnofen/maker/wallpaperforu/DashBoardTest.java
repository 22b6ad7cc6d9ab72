/*
 * Robolectric tests that write records with Json.addEntryToJsonFile, open the DashBoard activity
 * and check its grid, its status words and what a tap does for each status. A completed entry
 * opens a preview whose set-as-wallpaper button starts a chooser. A paused entry starts a service
 * carrying its URL and id. A running entry is cancelled and only its own slot is freed. The
 * statically imported DownloadTestSupport helpers are called before each test and are used to run
 * started services and to wait for background results.
 */
package com.ixnofen.maker.wallpaperforu;

import static com.ixnofen.maker.wallpaperforu.DownloadTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixnofen.maker.wallpaperforu.download.DownloadTask;
import com.ixnofen.maker.wallpaperforu.object.DashBoardObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.time.Duration;

/** The dashboard lists the downloads and acts on a tap according to their status. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashBoardTest.PlainWallpaperManager.class)
public class DashBoardTest {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class that the SDK 35 jar lacks
     * (android.app.wallpaper.WallpaperDescription), so DashBoard.onCreate gets the plain one.
     */
    @Implements(WallpaperManager.class)
    public static class PlainWallpaperManager {
    }

    /**
     * Kept so tearDown can end the activity; it stays null in a test that never calls open, which
     * tearDown checks.
     */
    private ActivityController<DashBoard> controller;

    @Before
    public void setUp() {
        // Called before each test so the slot checks below start from the same state.
        markSlotsAvailable();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Ends the activity's lifecycle so one test's DashBoard does not outlive that test.
            controller.pause().stop().destroy();
        }
    }

    private DashBoard open() {
        // setup drives the activity through create, start and resume and makes it visible, so the
        // grid is laid out and getChildAt can find its cells.
        controller = Robolectric.buildActivity(DashBoard.class).setup();
        // Runs whatever the activity posted to the main looper while starting, so the test sees
        // its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Finds a row by filename instead of relying on the order in which DashBoard lists records.
     */
    private static int positionOf(GridView grid, String filename) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((DashBoardObject) grid.getItemAtPosition(i)).getFilename().equals(filename)) {
                return i;
            }
        }
        throw new AssertionError(filename + " not listed");
    }

    private static String statusWord(GridView grid, int position) {
        // getChildAt counts from the first visible cell, so the adapter position is shifted by
        // getFirstVisiblePosition; a cell outside the visible range would give null here.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return ((TextView) cell.findViewById(R.id.dashboard_item_status)).getText().toString();
    }

    private static void tap(GridView grid, int position) {
        // Uses the grid's own item-click path, so the activity's item listener gets the same view,
        // position and id that a real tap would give.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position,
                grid.getItemIdAtPosition(position));
        // Lets the work the click posted to the main thread run before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutDownloadsShowsTheEmptyListInfo() {
        DashBoard dashBoard = open();
        assertEquals(View.VISIBLE, dashBoard.findViewById(R.id.dashboard_activity_info).getVisibility());
        // With no records, the info text shows and no adapter is set at all, not even an empty
        // one.
        assertNull(((GridView) dashBoard.findViewById(R.id.dashboard_list)).getAdapter());
    }

    @Test
    public void listsRecordsWithStatusWordsCompletedPreviewsAndSetsWallpaperPausedResumes() throws Exception {
        // The records go straight into the dashboard file before the activity opens, so onCreate
        // builds the grid from them.
        Json.addEntryToJsonFile(WallpaperForU.context, "11", "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download,
                "sea_1280.jpg", "http://realisticshots.com/photos/sea_1280.jpg", "", "677 B", false);
        Json.addEntryToJsonFile(WallpaperForU.context, "12", "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download,
                "forest_1280.jpg", "http://realisticshots.com/photos/forest_1280.jpg", "", "-", false);
        DashBoard dashBoard = open();
        GridView grid = (GridView) dashBoard.findViewById(R.id.dashboard_list);
        assertEquals(2, grid.getCount());
        int completed = positionOf(grid, "sea_1280.jpg");
        int paused = positionOf(grid, "forest_1280.jpg");
        assertEquals("complete", statusWord(grid, completed));
        assertEquals("paused", statusWord(grid, paused));

        tap(grid, completed);
        // Gives the preview a second of looper time before image_show_layout is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, dashBoard.findViewById(R.id.image_show_layout).getVisibility());
        dashBoard.findViewById(R.id.set_as_wallpaper).performClick();
        Intent chooser = shadowOf(dashBoard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("file://" + WallpaperForU.dir_Download + "sea_1280.jpg", attach.getData().toString());

        tap(grid, paused);
        // The tap starts a service; running it here carries the resumed download on, with the URL
        // and the ID extras taken from record 12.
        Intent resumed = runNextStartedService();
        assertEquals("http://realisticshots.com/photos/forest_1280.jpg", resumed.getStringExtra("URL"));
        assertEquals(12L, resumed.getLongExtra("ID", 0));
        // Polls because the download finishes on another thread.
        waitFor("COMPLETED", statusIs("12", WallpaperForU.COMPLETED));
    }

    @Test
    public void tappingARunningDownloadPausesItAndFreesItsOwnSlotOnly() throws Exception {
        // Try-with-resources closes the server even when an assertion fails partway through.
        try (StallingServer server = new StallingServer()) {
            // Slot one is marked taken first, so the download started next lands in slot two; the
            // checks below tell the two slots apart this way.
            WallpaperForU.sharedpreferences.edit().putString("cordDownloadManageroneKey", "notavailable").commit();
            DownloadTask task = startStalledDownload(server, "river.jpg", 21L);
            assertEquals("notavailable", slot(2));
            // An entry left running by an earlier run of the app: no task and no sizes here.
            Json.addEntryToJsonFile(WallpaperForU.context, "31", "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download,
                    "lake.jpg", "http://realisticshots.com/photos/lake_1280.jpg", "", "-", false);

            GridView grid = (GridView) open().findViewById(R.id.dashboard_list);
            // Tapping an IN_PROGRESS record with no task behind it only marks that record PAUSED;
            // the running task and slot two are left untouched.
            tap(grid, positionOf(grid, "lake.jpg"));
            assertEquals(WallpaperForU.PAUSED, status("31"));
            assertFalse("the other download runs on", task.isCancelled());
            assertEquals("notavailable", slot(2));

            int running = positionOf(grid, "river.jpg");
            assertEquals("in progress", statusWord(grid, running));
            // Tapping the entry that has a live task cancels it, records PAUSED, frees slot two,
            // keeps slot one taken and removes notification 21.
            tap(grid, running);
            assertTrue(task.isCancelled());
            assertEquals(WallpaperForU.PAUSED, status("21"));
            assertEquals("its own slot is freed", "available", slot(2));
            assertEquals("notavailable", slot(1));
            NotificationManager nm = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNull(shadowOf(nm).getNotification(21));
            assertEquals("paused", statusWord(grid, positionOf(grid, "river.jpg")));
            // Releasing the held response lets the cancelled task reach FINISHED before the server
            // is closed.
            server.release();
            waitFor("the cancelled task to end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        }
    }
}
