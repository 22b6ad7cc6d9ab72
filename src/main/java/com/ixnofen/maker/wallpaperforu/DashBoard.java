/*
 * Shows the app's download records as a grid and lets the user preview finished images, pause
 * running downloads, resume paused ones and send a file to a set-as-wallpaper chooser. Each
 * refresh reads the dashboard JSON file into static parallel lists, sorts them by file name, adds
 * progress, size and speed taken from the live DownloadMap maps, and turns each row into a
 * DashBoardObject for the adapter. The order clearAdapterAndLists, parseJson, updateProgressBars,
 * buildList matters, because each step appends to lists the step before filled and reads them by
 * the same index. While the activity is resumed, a half-second timer repeats this as long as some
 * entry is in progress. Resuming goes through CordDownloadManager, which claims the first free one
 * of twenty download slots kept in shared preferences and starts that slot's service.
 */
package com.ixnofen.maker.wallpaperforu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnofen.maker.wallpaperforu.adapter.DashBoardAdapter;
import com.ixnofen.maker.wallpaperforu.download.DownloadMap;
import com.ixnofen.maker.wallpaperforu.download.DownloadTask;
import com.ixnofen.maker.wallpaperforu.object.DashBoardObject;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceEight;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceEighteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceEleven;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceFifteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceFive;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceFour;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceFourteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceNine;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceNineteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceOne;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceSeven;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceSeventeen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceSix;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceSixteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceTen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceThirteen;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceThree;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceTwelve;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceTwenty;
import com.ixnofen.maker.wallpaperforu.service.download.DownloadServiceTwo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state here is static, so it outlives any one instance and is shared with the static
 * refreshlist. A new instance starts from whatever the last one left behind.
 */
public class DashBoard extends AppCompatActivity {

    /**
     * Fetched again on every pause tap; it is used only to remove the notification of the paused
     * download.
     */
    NotificationManager mNotificationManager;
    /**
     * True only between onResume and onPause. The tap handler checks it before calling
     * refreshlist.
     */
    public static boolean isDashboardRunning = false;
    /**
     * A fresh Timer is made in each onResume because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    private Timer autoUpdate;
    /**
     * Shared by all in-progress entries that have no live stats. It is reset to 10 only in
     * onCreate and lowered by updateProgressBars.
     */
    public static long countdown;


    /**
     * Static so refreshlist can notify it. Its non-null state tells onCreate that lists from an
     * earlier instance must be cleared.
     */
    static DashBoardAdapter dashBoardAdapter;
    /**
     * Set on each grid tap. The wallpaper button listener reads it when clicked, not when it was
     * attached.
     */
    DashBoardObject selectedItem;
    GridView gridview;
    ImageView image_show;
    FrameLayout image_show_layout;

    WallpaperManager myWallpaperManager;
    TextView set_as_wallpaper;

    /**
     * Passed as the Activity to refreshlist by the timer and the tap handler, and used as the
     * Context when updateProgressBars rewrites an entry.
     */
    public static Activity sDashboard;

    /**
     * Rows built by buildList, in the same order as the parallel lists; the adapter is built over
     * this list.
     */
    private static List<DashBoardObject> imagelist = new ArrayList<>();

    /**
     * Parallel lists filled from the JSON file: the same index in each list refers to the same
     * record. They must keep the same length and order, or rows mix fields from different records.
     */
    static List<String> imageid = new ArrayList<>();
    static List<String> imagetype = new ArrayList<>();
    static List<String> imagelink = new ArrayList<>();
    static List<Integer> imageposition = new ArrayList<>();
    static List<String> imagestatus = new ArrayList<>();

    /**
     * The path and file name are joined with no separator, so the stored path has to end with one
     * for the file location to be right.
     */
    static List<String> imagepath = new ArrayList<>();
    static List<String> imagefilename = new ArrayList<>();
    static List<String> imageurl = new ArrayList<>();
    static List<String> imagesite = new ArrayList<>();
    static List<String> imagesize = new ArrayList<>();

    /**
     * Per-entry display values made by updateProgressBars, indexed like the lists above.
     */
    static List<String> imagepartSize = new ArrayList<>();
    static List<Integer> imageprogress = new ArrayList<>();
    static List<Long> imagespeed = new ArrayList<>();
    /**
     * Set inside the UI-thread runnable of refreshlist and read by its return statement.
     */
    private static int numberofimage;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The static lists and adapter may still hold data from an earlier instance in the same
        // process.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard);


        //for set as wallpaper option

        myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

        // parseJson only appends, so without this a second onCreate in the same process would show
        // each record twice.
        if (dashBoardAdapter != null) {
            clearAdapterAndLists();
        }


        // About ten passes without live stats are allowed before a stalled in-progress entry is
        // marked paused.
        countdown = 10;
        // download progress
        parseJson(DashBoard.this);
        // Must follow parseJson, since it walks imageid and imagestatus and appends one progress,
        // size text and speed per entry.
        updateProgressBars();
        // download progress //


        buildList();


        //ImageViewer

        image_show_layout = (FrameLayout) findViewById(R.id.image_show_layout);
        // Starts the preview panel 250 dp below its place. showImage slides it up to 0 and
        // hideImage slides it back.
        ViewPropertyAnimator.animate(image_show_layout).translationY(dpToPx(250));
        image_show = (ImageView) findViewById(R.id.image_show);

        //Set as wallpaper
        set_as_wallpaper = (TextView) findViewById(R.id.set_as_wallpaper);

        gridview = (GridView) findViewById(R.id.dashboard_list);
        gridview.setTextFilterEnabled(true);
        // Built after buildList so the adapter sees the rows of this pass.
        dashBoardAdapter = new DashBoardAdapter(imagelist, this);
        // Set before any tap can call refreshlist with it.
        sDashboard = DashBoard.this;


        // With no rows, the grid gets no adapter at this point and the info text is shown on top
        // instead.
        if (dashBoardAdapter.isEmpty()) {
            TextView info = (TextView) findViewById(R.id.dashboard_activity_info);
            info.setVisibility(View.VISIBLE);
            info.bringToFront();
        } else {
            gridview.setAdapter(dashBoardAdapter);
            gridview.bringToFront();
        }

        gridview.setClickable(true);
        // The status strings from buildList are compared with string resources here. A row whose
        // status matches none of the three only gets the preview image loaded.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // position indexes imagelist, which has the same order as the grid.
                selectedItem = imagelist.get(position);

                String status = selectedItem.getStatus();

                // A finished download opens the preview panel; the image itself is loaded below,
                // after the status branches.
                if (status.equals(getString(R.string.completed))) {

                    showImage();

                }

                else if (status.equals(getString(R.string.inprogress))) {


                    // Tapping a running download pauses it. Its task, if this run of the app has
                    // one, is cancelled, its entry is rewritten as PAUSED, its slot is freed and its
                    // notification is removed. An entry left from an earlier run has no task and no
                    // sizes, and its size is shown as "-".
                    String itemID = selectedItem.getId();
                    // The record id must be a decimal long, otherwise NumberFormatException ends
                    // the tap here.
                    long itemIDlong = Long.parseLong(itemID);
                    try {
                        if (DownloadMap.dtMap.containsKey(itemIDlong)) {
                            DownloadTask dt = DownloadMap.dtMap.get(itemIDlong);
                            // Stops the running task. The JSON entry is rewritten separately
                            // below, so both steps are needed for the row to show paused.
                            dt.cancel();
                        }
                    } catch (NullPointerException ignored) {
                    }

                    // Sizes come from the live total-size map, e.g. 3145728 bytes becomes "3.0
                    // MiB". With no entry, 0 becomes "-".
                    String totalsize_pause = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.containsKey(itemIDlong) ? DownloadMap.mTotalSizeMap.get(itemIDlong) : 0, false);

                    // The entry is written with type IMAGE, the download directory as path and
                    // empty link and site fields, so the paused row carries these values on the
                    // next parse.
                    Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(itemIDlong), "IMAGE", "", selectedItem.getPos(), "PAUSED",
                            WallpaperForU.dir_Download, selectedItem.getFilename(), selectedItem.geturl(), "",
                            totalsize_pause, false);

                    // The slot whose service runs this download; none for an entry left from an
                    // earlier run.
                    String slotKey = DownloadMap.mSlotKeyMap.get(itemIDlong);
                    // commit writes synchronously, so a resume right after this finds the slot
                    // free in CordDownloadManager.
                    if (slotKey != null) {
                        SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                        editor.putString(slotKey, "available");
                        editor.commit();
                    }


                    mNotificationManager = (NotificationManager) WallpaperForU.context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The notification id is the record id cast to int, which must match the id
                    // the download service used when posting it.
                    mNotificationManager.cancel((int) itemIDlong);

                    // Rebuilds the grid so the row shows its new status without waiting for the
                    // timer.
                    if (DashBoard.isDashboardRunning) {
                        DashBoard.refreshlist(DashBoard.sDashboard);
                    }

                } else if (status.equals(getString(R.string.paused))) {
                    String itemID = selectedItem.getId();
                    long itemIDlong = Long.parseLong(itemID);
                    // Resumes by starting a download service in a free slot. If all twenty are
                    // busy, only a toast is shown and the entry stays paused.
                    CordDownloadManager(selectedItem.geturl(), itemIDlong, selectedItem.getFilename());

                    if (DashBoard.isDashboardRunning) {
                        DashBoard.refreshlist(DashBoard.sDashboard);
                    }

                }

                Picasso.with(DashBoard.this)
                        .load("file://"+selectedItem.getPath()+selectedItem.getFilename())
                        .resize(320,160)
                        .centerCrop()
                        .into(image_show);


             // The listener reads selectedItem when it fires, so it always acts on the last tapped row.
             set_as_wallpaper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                                // Uses the same path-plus-name join as the preview load.
                                String SET_AS_WALLPAPER_IMAGE = selectedItem.getPath() + selectedItem.getFilename();

                                final Uri wallOutUri = Uri.parse(SET_AS_WALLPAPER_IMAGE);

                                Intent setAsWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                // Parsing and printing the Uri gives back the plain path, so this
                                // forms a file URI from it.
                                setAsWallpaperIntent.setDataAndType(Uri.parse("file://" + wallOutUri), "image/*");
                                setAsWallpaperIntent.putExtra("jpg", "image/*");
                                // Wraps the intent in a chooser so the user picks which app
                                // receives the image; 1001 is the request code.
                                startActivityForResult(Intent.createChooser
                                                (setAsWallpaperIntent, getString(R.string.set_as_wallpaper)),
                                        1001);
                        }
                    });


            }
        });
    }

    /**
     * Uses the system display density, e.g. 250 dp at density 2.0 gives 500 px. The cast drops any
     * fraction.
     */
    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);

    }


    /**
     * Slides the preview panel up into view over 200 ms.
     */
    private void showImage() {

        // Cancels any running slide first so a hide still in progress cannot end after this and
        // set the panel to GONE.
        ViewPropertyAnimator.animate(image_show_layout).cancel();

        ViewPropertyAnimator.animate(image_show_layout).translationY(0)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible at the start so the slide can be seen; bringToFront puts it
                        // above the grid.
                        image_show_layout.setVisibility(View.VISIBLE);

                        image_show_layout.bringToFront();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
    }

    /**
     * Slides the preview panel back down by 250 dp over 200 ms.
     */
    private void hideImage() {

        // Cancels a running show so the two slides do not fight over translationY.
        ViewPropertyAnimator.animate(image_show_layout).cancel();

        ViewPropertyAnimator.animate(image_show_layout).translationY(dpToPx(250))
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                       // Hidden only when the slide ends, so onBackPressed sees VISIBLE until then
                       // and a second back press during the slide calls hideImage again.
                       image_show_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
    }



    /**
     * Back first closes an open preview; only when the panel is not visible does it close the
     * activity.
     */
    @Override
    public void onBackPressed(){
        if(image_show_layout.getVisibility()==View.VISIBLE) {
            hideImage();
        } else {
            finish();
        }
    }


    /**
     * Empties the adapter and all thirteen parallel lists so the next parseJson starts from zero.
     */
    public static void clearAdapterAndLists() {

        dashBoardAdapter.clear();
        imageid.clear();
        imagetype.clear();
        imagelink.clear();
        imageposition.clear();
        imagestatus.clear();
        imagepath.clear();
        imagefilename.clear();
        imageurl.clear();
        imagesite.clear();
        imagesize.clear();
        imagepartSize.clear();
        imageprogress.clear();
        imagespeed.clear();

    }

    /**
     * Fills the ten record lists from the JSON file, then reorders all of them into
     * case-insensitive file-name order. Returns the number of records after the reorder.
     */
    private static int parseJson(Context currentContext) {

        // Gets the whole dashboard file as one JSON text whose top-level keys are record ids.
        String previousJson = Json.readJsonDashboardFile(currentContext);

        try {
            JSONObject json = new JSONObject(previousJson);
            Iterator<String> ids = json.keys();

            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject entry = json.getJSONObject(id);
                // The top-level key goes into imageid, while the entry's own "imageid" field goes
                // into imagelink below.
                imageid.add(id);

                imagetype.add(entry.getString("type"));
                imagelink.add(entry.getString("imageid"));
                imageposition.add(entry.getInt("pos"));
                imagestatus.add(entry.getString("status"));

                imagepath.add(entry.getString("path"));
                imagefilename.add(entry.getString("filename"));
                imageurl.add(entry.getString("url"));
                imagesite.add(entry.getString("site"));
                imagesize.add(entry.getString("size"));


            }
        } catch (JSONException e) {
        }

        // Snapshots hold the parsed order so each sorted name can find its record's other fields.
        List<String> oldFilenameEntries = new ArrayList<>(imagefilename);
        List<String> oldIdEntries = new ArrayList<>(imageid);
        List<String> oldTypeEntries = new ArrayList<>(imagetype);
        List<String> oldLinkEntries = new ArrayList<>(imagelink);
        List<Integer> oldPosEntries = new ArrayList<>(imageposition);
        List<String> oldStatusEntries = new ArrayList<>(imagestatus);
        List<String> oldPathEntries = new ArrayList<>(imagepath);
        List<String> oldurlEntries = new ArrayList<>(imageurl);
        List<String> oldsiteEntries = new ArrayList<>(imagesite);
        List<String> oldSizeEntries = new ArrayList<>(imagesize);

        // imagefilename is not cleared because it is sorted in place and becomes the new order.
        imageid.clear();
        imagetype.clear();
        imagelink.clear();
        imageposition.clear();
        imagestatus.clear();
        imagepath.clear();
        imageurl.clear();
        imagesite.clear();
        imagesize.clear();

        //Sort names
        Collections.sort(imagefilename, String.CASE_INSENSITIVE_ORDER);

        //Repopulate entries changing position
        for (int i = 0; i < imagefilename.size(); i++) {
            // For each sorted name the whole snapshot is scanned, so the cost grows with the
            // square of the record count.
            for (int j = 0; j < oldFilenameEntries.size(); j++) {
                // Reference comparison: each sorted entry matches exactly its own original slot
                if (oldFilenameEntries.get(j) == imagefilename.get(i)) {
                    imageid.add(oldIdEntries.get(j));
                    imagetype.add(oldTypeEntries.get(j));
                    imagelink.add(oldLinkEntries.get(j));
                    imageposition.add(oldPosEntries.get(j));
                    imagestatus.add(oldStatusEntries.get(j));
                    imagepath.add(oldPathEntries.get(j));
                    imageurl.add(oldurlEntries.get(j));
                    imagesite.add(oldsiteEntries.get(j));
                    imagesize.add(oldSizeEntries.get(j));

                }
            }
        }

        // Counts imageid, which after the reorder holds one id per matched name.
        return imageid.size();
    }


    /**
     * Appends one progress value, size text and speed per record, in record order, using the live
     * download maps for in-progress records.
     */
    private static void updateProgressBars() {


        // Records whose status is not IN_PROGRESS get fixed values, so the three lists stay as
        // long as imageid.
        for (int i = 0; i < imageid.size(); i++) {
            try {
                if (imagestatus.get(i).equals("IN_PROGRESS")) {
                    String idstr = imageid.get(i);
                    long idlong = Long.parseLong(idstr);
                    // These stay 0 unless the live maps hold values for this id.
                    long bytes_downloaded = 0, bytes_total = 0, speed = 0;
                    int progress = 0;
                    String mInProgressPartSize;
                    try {
                        // A present downloaded-size value is taken to mean the other maps also
                        // hold this id. If one of them is missing, unboxing throws, the catch
                        // keeps the values read before it, and the rest stay 0.
                        if (DownloadMap.mDownloadSizeMap.get(idlong) != null) {
                            bytes_downloaded = DownloadMap.mDownloadSizeMap.get(idlong);
                            bytes_total = DownloadMap.mTotalSizeMap.get(idlong);
                            progress = DownloadMap.mDownloadPercentMap.get(idlong);
                            speed = DownloadMap.mNetworkSpeedMap.get(idlong);
                        } else {
                            // Every in-progress record without live stats lowers the same counter.
                            // Example with one such record and no taps: onCreate takes it to 9,
                            // and the ninth timer refresh, about 4.5 s later, takes it to 0.
                            countdown = countdown - 1;

                            DownloadTask dt = DownloadMap.dtMap.get(idlong);
                            // No task left for this entry after the countdown: mark it paused
                            if (countdown == 0 && dt == null) {

                                // Only the record being checked on the pass that reaches exactly
                                // zero is rewritten. It keeps all its stored fields except the
                                // status, and later passes take the counter below zero.
                                Json.addEntryToJsonFile(sDashboard, idstr, imagetype.get(i), imagelink.get(i),
                                        imageposition.get(i), "PAUSED", imagepath.get(i), imagefilename.get(i), imageurl.get(i), imagesite.get(i), imagesize.get(i), false);

                            }
                        }
                    } catch (NullPointerException e) {
                    }

                    // Example: 512000 of 2097152 bytes at 24% gives "500.0 KiB/2.0 MiB (24%)".
                    String bytes_downloaded_readable = MakeSizeHumanReadable(bytes_downloaded, false);
                    String bytes_total_readable = MakeSizeHumanReadable(bytes_total, false);

                    // An unknown total, 0 or -1 bytes, shows as "-", so the text becomes just "
                    // (0%)" or similar.
                    if (bytes_total_readable.equals("-")) {
                        mInProgressPartSize = "";
                    } else {
                        mInProgressPartSize = bytes_downloaded_readable + "/" + bytes_total_readable;
                    }
                    imageprogress.add(progress);
                    imagepartSize.add(mInProgressPartSize + " (" + progress + "%)");
                    imagespeed.add(speed);
                } else {
                    // Records that are not downloading show a full bar and a placeholder size.
                    imageprogress.add(100);
                    imagepartSize.add("-/-");
                    imagespeed.add(0L);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }


    /**
     * Turns each record index into a DashBoardObject and appends it to imagelist. It must run
     * after updateProgressBars, since it reads imagepartSize, imageprogress and imagespeed at the
     * same index.
     */
    private static void buildList() {
        for (int i = 0; i < imageid.size(); i++) {
            try {

                String thisStatus = imagestatus.get(i);
                String size;
                // Live part size is shown only while bytes are moving. A zero speed, such as a
                // record left from an earlier run, shows the stored size instead.
                if (thisStatus.equals("IN_PROGRESS") && imagespeed.get(i) != 0) {
                    size = imagepartSize.get(i);
                } else {
                    size = imagesize.get(i);
                }
                // Stored statuses become display words, e.g. "IN_PROGRESS" becomes "in progress"
                // and "COMPLETED" becomes "complete". The tap handler compares these words with
                // string resources.
                imagelist.add(new DashBoardObject(imageid.get(i), imagetype.get(i), imagelink.get(i),
                        imageposition.get(i), thisStatus.replace("COMPLETED", "complete").replace
                        ("IN_PROGRESS", "in progress").replace("FAILED", "failed").replace("IMPORTED", "imported").replace
                        ("PAUSED", "paused"), imagepath.get(i), imagefilename.get(i), imageurl.get(i), imagesite.get(i), size, imageprogress.get(i),
                        imagespeed.get(i)));
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the timer stops so taps and timer ticks stop refreshing through this
        // instance.
        isDashboardRunning = false;
        // Stops the periodic refresh while the activity is not in front.
        autoUpdate.cancel();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Set before the timer starts so refreshes triggered from taps are allowed again.
        isDashboardRunning = true;

        autoUpdate = new Timer();


        // The first run is after 500 ms and then every 500 ms. Each run moves to the UI thread
        // because it reads lists that refreshlist changes there.
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Counts from the lists of the last refresh. Once none are IN_PROGRESS the
                        // timer does nothing until a tap or a new onCreate changes them.
                        int inProgressDownloads = 0;
                        for (int i = 0; i < imagestatus.size(); i++) {
                            if (imagestatus.get(i).equals("IN_PROGRESS")) {
                                inProgressDownloads++;
                            }
                        }
                        if (inProgressDownloads > 0) {
                            DashBoard.refreshlist(sDashboard);
                        }
                    }
                });
            }
        }, 500, 500);  //after 0.5 seconds refresh time interval 0.5 seconds.
    }

    /**
     * Rebuilds all lists and rows from the JSON file on the UI thread and notifies the adapter.
     * Returns the record count only when called on the UI thread, where runOnUiThread runs the
     * task at once. From another thread it returns 0 before the task runs.
     */
    public static int refreshlist(final Activity activity) {

        // Reset first so a call whose task has not run yet returns 0 and not the count of an
        // earlier refresh.
        numberofimage = 0;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same clear, parse, progress, build order as onCreate, and for the same reason.
                clearAdapterAndLists();

                numberofimage = parseJson(activity);
                updateProgressBars();
                buildList();

                // This only shows the info text; it is not hidden here again when rows come back.
                if (dashBoardAdapter.isEmpty()) {
                    // No entries, show the info text
                    showEmptyListInfo(activity);
                }
                // Tells the grid that imagelist changed so it redraws the new rows.
                dashBoardAdapter.notifyDataSetChanged();

            }
        });
        return numberofimage;

    }


    /**
     * Makes the empty-list text of the given activity's layout visible.
     */
    public static void showEmptyListInfo(Activity activity) {
        TextView info = (TextView) activity.findViewById(R.id.dashboard_activity_info);
        info.setVisibility(View.VISIBLE);
    }

    /**
     * Formats a byte count with 1024 or 1000 steps. 0 and -1 both become "-" so unknown sizes show
     * as a dash, and String.format follows the device locale for the decimal mark.
     */
    @SuppressLint("DefaultLocale")
    public static String MakeSizeHumanReadable(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;

        String hr;

        // Smaller values, including any negative count, are printed as whole bytes, e.g. 900 gives
        // "900 B".
        if (bytes < unit) {
            hr = bytes + " B";
        } else {
            // The exponent picks the unit, e.g. 1536 bytes in binary mode gives
            // log(1536)/log(1024) about 1.06, so exp is 1.
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            // exp 1 picks K, which gets an i in binary mode, giving "1.5 KiB" for 1536. With si
            // true the same value gives "1.5 kB".
            String pre = ((si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)) + (si ? "" : "i");
            hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }

        // Only these two exact results become "-"; "-5 B" is returned as it is.
        return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
    }


    /**
     * Formats bytes with 1024 steps and two decimals, e.g. 1536 gives "1.50 kB" and 5242880 gives
     * "5.00 MB". Values of a gibibyte and more are all shown in GB.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return String.format("%d B", bytes);
        }
        if (bytes < 1048576) {
            return String.format("%.2f kB", bytes / 1024f);
        }
        if (bytes < 1073741824) {
            return String.format("%.2f MB", bytes / 1024f / 1024f);
        }
        return String.format("%.2f GB", bytes / 1024f / 1024f / 1024f);
    }

    /**
     * Picks one unit and drops the remainder by integer division, e.g. 125 gives "2 Minutes
     * remaining" and 7300 gives "2 Hours remaining".
     */
    public static String formatTime(long timeSeconds) {
        if (timeSeconds < 60) {
            return String.format("%d Seconds remaining", timeSeconds);
        }
        if (timeSeconds < 3600) {
            return String.format("%d Minutes remaining", timeSeconds / 60);
        }
        return String.format("%d Hours remaining", timeSeconds / 60 / 60);
    }

    /**
     * Starts the download in the first free of twenty slots, checked in order one to twenty, and
     * marks that slot taken. The pause handler frees a slot by writing "available" under the key
     * found in DownloadMap.mSlotKeyMap.
     */
    public static void CordDownloadManager(String newURL, long fileID, String fileName) {
        // All twenty slot values are read before any check. A key never written reads as "" and so
        // counts as taken.
        String CordDownloadManager1 = WallpaperForU.sharedpreferences.getString("cordDownloadManageroneKey", "");
        String CordDownloadManager2 = WallpaperForU.sharedpreferences.getString("cordDownloadManagertwoKey", "");
        String CordDownloadManager3 = WallpaperForU.sharedpreferences.getString("cordDownloadManagerthreeKey", "");
        String CordDownloadManager4 = WallpaperForU.sharedpreferences.getString("cordDownloadManagerfourKey", "");
        String CordDownloadManager5 = WallpaperForU.sharedpreferences.getString("cordDownloadManagerfiveKey", "");
        String CordDownloadManager6 = WallpaperForU.sharedpreferences.getString("cordDownloadManagersixKey", "");
        String CordDownloadManager7 = WallpaperForU.sharedpreferences.getString("cordDownloadManagersevenKey", "");
        String CordDownloadManager8 = WallpaperForU.sharedpreferences.getString("cordDownloadManagereightKey", "");
        String CordDownloadManager9 = WallpaperForU.sharedpreferences.getString("cordDownloadManagernineKey", "");
        String CordDownloadManager10 = WallpaperForU.sharedpreferences.getString("cordDownloadManagertenKey", "");

        String CordDownloadManager11 = WallpaperForU.sharedpreferences.getString("cordDownloadManagerelevenKey", "");
        String CordDownloadManager12 = WallpaperForU.sharedpreferences.getString("cordDownloadManagertwelveKey", "");
        String CordDownloadManager13 = WallpaperForU.sharedpreferences.getString("cordDownloadManagerthirteenKey", "");
        String CordDownloadManager14 = WallpaperForU.sharedpreferences.getString("cordDownloadManagerfourteenKey", "");
        String CordDownloadManager15 = WallpaperForU.sharedpreferences.getString("cordDownloadManagerfifteenKey", "");
        String CordDownloadManager16 = WallpaperForU.sharedpreferences.getString("cordDownloadManagersixteenKey", "");
        String CordDownloadManager17 = WallpaperForU.sharedpreferences.getString("cordDownloadManagerseventeenKey", "");
        String CordDownloadManager18 = WallpaperForU.sharedpreferences.getString("cordDownloadManagereighteenKey", "");
        String CordDownloadManager19 = WallpaperForU.sharedpreferences.getString("cordDownloadManagernineteenKey", "");
        String CordDownloadManager20 = WallpaperForU.sharedpreferences.getString("cordDownloadManagertwentyKey", "");

        // Only the exact value "available" frees a slot, and at most one slot is claimed per call.
        if (CordDownloadManager1.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceOne.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            // Each service gets the file name, URL and record id as NAME, URL and ID extras.
            WallpaperForU.context.startService(in);

            // The slot is marked taken with a synchronous commit, so the next call in the same
            // process skips it.
            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManageroneKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager2.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceTwo.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagertwoKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager3.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceThree.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerthreeKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager4.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceFour.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerfourKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager5.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceFive.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerfiveKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager6.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceSix.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagersixKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager7.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceSeven.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagersevenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager8.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceEight.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagereightKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager9.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceNine.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagernineKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager10.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceTen.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagertenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager11.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceEleven.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerelevenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager12.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceTwelve.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagertwelveKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager13.equals("available")) {

            Intent in = new Intent(WallpaperForU.context, DownloadServiceThirteen.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerthirteenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager14.equals("available")) {

            Intent in = new Intent(WallpaperForU.context, DownloadServiceFourteen.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerfourteenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager15.equals("available")) {

            Intent in = new Intent(WallpaperForU.context, DownloadServiceFifteen.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerfifteenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager16.equals("available")) {

            Intent in = new Intent(WallpaperForU.context, DownloadServiceSixteen.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagersixteenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager17.equals("available")) {

            Intent in = new Intent(WallpaperForU.context, DownloadServiceSeventeen.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerseventeenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager18.equals("available")) {

            Intent in = new Intent(WallpaperForU.context, DownloadServiceEighteen.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagereighteenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager19.equals("available")) {

            Intent in = new Intent(WallpaperForU.context, DownloadServiceNineteen.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagernineteenKey", "notavailable");
            editor.commit();

        } else if (CordDownloadManager20.equals("available")) {
            Intent in = new Intent(WallpaperForU.context, DownloadServiceTwenty.class);
            in.putExtra("NAME", fileName);
            in.putExtra("URL", newURL);
            in.putExtra("ID", fileID);
            WallpaperForU.context.startService(in);

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagertwentyKey", "notavailable");
            editor.commit();
        } else {
            // With every slot taken, nothing is started and the record keeps its current status in
            // the file.
            Toast.makeText(WallpaperForU.context, "Download Queue filled...Wait for them to get finished..Try after that!!!", Toast.LENGTH_LONG).show();
        }
    }
}
