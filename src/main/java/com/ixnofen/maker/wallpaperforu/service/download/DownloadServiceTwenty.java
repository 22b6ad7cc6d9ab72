/*
 * Runs one image download as a started service and mirrors its progress in a custom notification
 * whose button pauses, resumes or clears it. onStartCommand stores the name, URL and id from the
 * intent in static fields, then notification() builds the in-progress notification and launches a
 * DownloadTask whose listener callbacks update the notification, the JSON download list and the
 * dashboard. The service, the listener and the three nested receivers share those static fields
 * and the DownloadMap tables, so notification() must run only after name, url and id are set. The
 * finish and error callbacks, task removal and swiping a paused notification each write
 * "available" under the slot key in shared preferences.
 */
package com.ixnofen.maker.wallpaperforu.service.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ixnofen.maker.wallpaperforu.DashBoard;
import com.ixnofen.maker.wallpaperforu.Json;
import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.WallpaperForU;
import com.ixnofen.maker.wallpaperforu.download.DownloadMap;
import com.ixnofen.maker.wallpaperforu.download.DownloadTask;
import com.ixnofen.maker.wallpaperforu.download.DownloadTaskListener;

import java.net.MalformedURLException;

public class DownloadServiceTwenty extends Service {

    /**
     * Static so the nested receivers and the listener, which hold no reference to a service
     * instance, can reach the same views and notification; each notification() call replaces them.
     */
    static RemoteViews remoteViews;

    static NotificationManager mNotificationManager;
    static NotificationCompat.Builder mBuilder;

    static Notification notification;

    /**
     * Describe the single current download; each onStartCommand overwrites them, so starting a
     * second download points pause, play, clear and error handling at the new id.
     */
    static long id;
    static String name;
    static String url;

    /**
     * Time of the last notification refresh, shared by every download; it starts at class load, so
     * progress updates within two seconds of that are skipped.
     */
    static long mLastTimeStamp = System.currentTimeMillis();

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        name = intent.getStringExtra("NAME");
        url = intent.getStringExtra("URL");
        // A missing ID extra falls back to 0, which then serves as both the DownloadMap key and
        // the notification id.
        id = intent.getLongExtra("ID", 0);
        // Records which preference slot key belongs to this download id.
        DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagertwentyKey");

        notification();
        // With START_NOT_STICKY the system does not restart the service with a null intent, which
        // the getStringExtra calls above would dereference.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Swiping the app from recents frees the slot and removes the notification; the
        // DownloadTask in dtMap is not cancelled here.
        SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
        editor.putString("cordDownloadManagertwentyKey", "available");
        editor.commit();

        mNotificationManager.cancel((int) id);
    }

    /**
     * Binary units with two decimals: 1536 gives "1.50 kB", 5,242,880 gives "5.00 MB"; anything
     * from 1,073,741,824 bytes up is shown in GB.
     */
    public static String formatBytes(long bytes) {
        return bytes < 1024 ? String.format("%d B", bytes) :
                bytes < 1024 * 1024 ? String.format("%.2f kB", bytes / 1024f) :
                        bytes < 1024 * 1024 * 1024 ? String.format("%.2f MB", bytes / 1024f / 1024f) :
                                String.format("%.2f GB", bytes / 1024f / 1024f / 1024f);
    }

    /**
     * Takes seconds and truncates with integer division: 59 gives "59 Seconds remaining", 150
     * gives "2 Minutes remaining", 7,199 gives "1 Hours remaining".
     */
    public static String formatTime(long time){
        return time < 60 ? String.format("%d Seconds remaining", time) :
                time < 60 * 60 ? String.format("%d Minutes remaining", time / 60) :
                        String.format("%d Hours remaining", time / 60 / 60);
    }

    @SuppressLint("DefaultLocale")
    public static String MakeSizeHumanReadable(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        String hr;
        if (bytes < unit)
            hr = bytes + " B";
        else {
            // exp is the largest power of unit not above bytes: for 1536 in binary mode
            // log(1536)/log(1024) is about 1.06, so exp is 1, the prefix "Ki" and the result "1.5
            // KiB".
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        // Sizes of 0 and -1 bytes become "-", the same placeholder the in-progress and failed JSON
        // entries use.
        return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void notification(){
        // Each call builds fresh views and a fresh notification, so the play receiver can call it
        // again to restore the in-progress state after a pause.
        remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);

        Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
        open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification brings DashBoard forward; single-top reuses it if it is already
        // on top of its task.
        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);

        Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0,  intent2, 0);

        // Ongoing, so the user cannot swipe the notification away while the download runs.
        mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                .setSmallIcon(R.drawable.ic_n)
                .setOngoing(true)
                .setDeleteIntent(pendingIntent)
                .setContentIntent(pIntent);

        notification = mBuilder.build();

        // The custom layout replaces the standard content, so title, time, size, percent and
        // progress all come from remoteViews.
        notification.contentView = remoteViews;

        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
        remoteViews.setTextViewText(R.id.notification_title, name);
        remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");

        Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse one pause
        // PendingIntent; the receiver reads the static id rather than any extra.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);

        mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The long id is narrowed to int; finish, pause and error post or cancel under the same
        // narrowed value.
        mNotificationManager.notify((int) id, notification);

        DownloadTaskListener dtl = new DownloadTaskListener() {

            @Override
            public void preDownload(DownloadTask task) {
                long ID = task.getDownloadId();
                // Speed starts at 0, so updateProcess skips the time estimate until the map holds
                // a nonzero speed.
                DownloadMap.mNetworkSpeedMap.put(ID, 0L);
                // Writes the IN_PROGRESS entry with "-" as size, keyed by the same id string the
                // later COMPLETED, PAUSED and FAILED entries use.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE",
                        "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);

                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
            }

            @Override
            public void updateProcess(DownloadTask task) {
                long now = System.currentTimeMillis();
                // Refresh the notification at most every two seconds.
                if (now - mLastTimeStamp > 2000) {
                    long ID = task.getDownloadId();
                    // Percent, sizes and speed come from the DownloadMap tables under the task's
                    // id, not from the task object.
                    long percent =  DownloadMap.mDownloadPercentMap.get(ID);
                    long downloadedSize =  DownloadMap.mDownloadSizeMap.get(ID);
                    long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);

                    String ds = formatBytes(downloadedSize);
                    long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                    String dt = formatBytes(totalSize);

                    String sizeText = ds + "/" + dt;

                    // A zero speed would divide by zero, so the notification is left as is until a
                    // speed is known; the timestamp still advances.
                    if (networkspeed != 0) {
                        // Remaining bytes over speed times 1000: with 5,000,000 bytes left and a
                        // speed of 50 the estimate is 100 seconds, shown as "1 Minutes remaining".
                        long time = totalSize-downloadedSize;
                        time = time / (networkspeed * 1000);
                        String timeRemaining = formatTime(time);

                        notification.contentView = remoteViews;


                        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
                        remoteViews.setTextViewText(R.id.notification_title, name);
                        remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
                        remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                        remoteViews.setTextViewText(R.id.notification_percent, percent +"%");
                        remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);

                        // Posts under the static id while the lookups above used the task's id;
                        // the two agree while only one download runs.
                        mNotificationManager.notify((int) id, notification);
                    }
                    mLastTimeStamp = now;
                }
            }

            @Override
            public void finishDownload(DownloadTask task) {
                long ID = task.getDownloadId();
                long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                String dt = formatBytes(totalSize);

                // Shown as total/total because the whole file has arrived.
                String sizeText = dt + "/" + dt;

                Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
                open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);

                // Rebuilt without the ongoing flag and without a delete intent, so dismissing the
                // finished notification does not reach SwipeBroadcastReceiver.
                mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                        .setSmallIcon(R.drawable.ic_n)
                        .setOngoing(false)
                        .setContentIntent(pIntent);

                notification = mBuilder.build();

                notification.contentView = remoteViews;

                remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
                // The pause button turns into a clear action bound to this id, reusing the views
                // built by notification().
                remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
                remoteViews.setTextViewText(R.id.notification_title, name);
                remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
                remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                remoteViews.setTextViewText(R.id.notification_percent, "100%");
                remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);

                mNotificationManager.notify((int) id, notification);

                // The completed entry records the binary size, such as "2.4 MiB", in place of the
                // "-" used while in progress.
                String size = MakeSizeHumanReadable(totalSize, false);
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE",
                        "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size, false);

                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }

                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagertwentyKey", "available");
                editor.commit();

                // Stops the service after the slot is freed; the notification was posted with
                // notify, so it stays until cleared.
                Intent intent1 = new Intent(WallpaperForU.context, DownloadServiceTwenty.class);
                WallpaperForU.context.stopService(intent1);
            }

            @Override
            public void errorDownload(DownloadTask task,Throwable error) {

                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagertwentyKey", "available");
                editor.commit();
                // The failed download is recorded as FAILED, its notification is removed and the service
                // stops, as on the finish path.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
                mNotificationManager.cancel((int) id);
                WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceTwenty.class));
            }
        };

        try {
            DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
            // Registered in dtMap before it runs so the pause receiver can find and cancel it.
            DownloadMap.dtMap.put(id, dt);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets
                // several downloads proceed in parallel.
                dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                dt.execute();
            }

        } catch (MalformedURLException e) {
            // errorDownload reads the static id, name and url rather than the task, so passing
            // null still records FAILED for this download.
            dtl.errorDownload(null, e);
        }
    }

    /**
     * Handles the pause button: cancels the task, records PAUSED and swaps the button for play,
     * while the slot stays taken and the service keeps running.
     */
    public static final class PauseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // If the current id has no task, every task in dtMap is cancelled; a
                // NullPointerException from a missing entry is ignored.
                if (DownloadMap.dtMap.containsKey(id)) {
                    DownloadTask dt = DownloadMap.dtMap.get(id);
                    dt.cancel();
                } else if (DownloadMap.dtMap.size() > 0) {
                    for (DownloadTask dt : DownloadMap.dtMap.values()) {
                        dt.cancel();
                    }
                }
            } catch (NullPointerException e) {
            }

            long l = DownloadMap.mDownloadPercentMap.get(id);
            // The paused entry stores the total size, not the part already downloaded.
            String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE",
                    "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);

            long percent =  DownloadMap.mDownloadPercentMap.get(id);
            long downloadedSize =  DownloadMap.mDownloadSizeMap.get(id);
            long networkspeed = DownloadMap.mNetworkSpeedMap.get(id);

            String ds = formatBytes(downloadedSize);
            long totalSize = DownloadMap.mTotalSizeMap.get(id);
            String dt = formatBytes(totalSize);

            String sizeText = ds + "/" + dt;

            remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);

            Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
            open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);

            Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0,  intents, 0);

            // Dropping the ongoing flag is what lets the user swipe the paused notification and
            // fire its delete intent.
            mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                    .setSmallIcon(R.drawable.ic_n)
                    .setOngoing(false)
                    .setDeleteIntent(pendingIntent)
                    .setContentIntent(pIntent);

            notification = mBuilder.build();

            notification.contentView = remoteViews;


            remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
            remoteViews.setTextViewText(R.id.notification_title, name);
            remoteViews.setTextViewText(R.id.notification_time, "Paused");
            remoteViews.setTextViewText(R.id.notification_speed, sizeText);
            remoteViews.setTextViewText(R.id.notification_percent, percent +"%");
            remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);

            Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
            // Pause and play both use request code 0, but they target different receivers, so they
            // remain distinct PendingIntents.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);

            mNotificationManager.notify((int) id, notification);

        }
    }

    public static final class PlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Rebuilds the in-progress notification and starts a new DownloadTask with the static
            // id, url and name, replacing the cancelled one in dtMap.
            notification();
            if (DashBoard.isDashboardRunning) {
                DashBoard.refreshlist(DashBoard.sDashboard);
            }
        }
    }

    /**
     * Only frees the slot; the JSON entry stays PAUSED and dtMap is left untouched.
     */
    public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Fired as the delete intent when the paused notification is swiped away; the
            // in-progress one is ongoing.
            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagertwentyKey", "available");
            editor.commit();
        }
    }

}
