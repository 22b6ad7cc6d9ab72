/*
 * Runs one image download per start and mirrors its progress in a custom notification.
 * onStartCommand copies the name, URL and id from the intent into static fields, maps the id to
 * the "cordDownloadManagertwelveKey" slot, then calls notification(), which posts an ongoing
 * notification and starts a DownloadTask with a listener. The listener reads per-download figures
 * from DownloadMap, redraws the notification, writes status entries through Json and refreshes the
 * DashBoard list when it is running. The pause, play and swipe receivers read the same static
 * fields, so they act on the download that was started last.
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
import java.util.Collection;

/*Downloads an image and shows its progress in a notification*/
public class DownloadServiceTwelve extends Service {

    /**
     * These static fields are shared by the service, the listener and the receivers; each
     * onStartCommand overwrites them, so a second start replaces the values every other part
     * reads.
     */
    static String name;
    static String url;
    /**
     * The identifier for this notification as per {@link NotificationManager#notify(int, Notification)}.
     */
    static long id;
    /**
     * notification(), finishDownload and the pause receiver each rebuild these; later updates go
     * to whichever instance was assigned last.
     */
    static Notification notification;
    @SuppressWarnings("deprecation")
    static RemoteViews remoteViews;
    static NotificationManager mNotificationManager;
    static NotificationCompat.Builder mBuilder;
    /**
     * Set when the class loads, so the first progress callback redraws only if more than 2000 ms
     * have passed since then.
     */
    static long mLastTimeStamp = System.currentTimeMillis();

    /**
     * Uses binary thresholds, so 1536 gives "1.50 kB" and 1048576 gives "1.00 MB"; String.format
     * follows the default locale, so the decimal separator can vary.
     */
    public static String formatBytes(long bytes) {

        if (bytes < 1024)
            return String.format("%d B", bytes);
        else if (bytes < 1048576)
            return String.format("%.2f kB", bytes / 1024f);
        else if (bytes < 1073741824)
            return String.format("%.2f MB", bytes / 1024f / 1024f);
        else
            return String.format("%.2f GB", bytes / 1024f / 1024f / 1024f);

    }

    /**
     * Integer division truncates, so 150 gives "2 Minutes remaining" and 7199 gives "1 Hours
     * remaining".
     */
    public static String formatTime(long time) {
        if (time < 60)
            return String.format("%d Seconds remaining", time);
        else if (time < 3600)
            return String.format("%d Minutes remaining", (time / 60));
        else
            return String.format("%d Hours remaining", (time / 60 / 60));

    }

    @SuppressLint("DefaultLocale")
    public static String MakeSizeHumanReadable(long bytes, boolean si) {
        // With si false, 1536 gives exp 1, prefix "Ki" and "1.5 KiB"; with si true, 1500 gives
        // "1.5 kB".
        int unit = si ? 1000 : 1024;
        String hr;
        // Negative input is below unit, so -1 becomes "-1 B" and then "-".
        if (bytes < unit) {
            hr = (bytes + " B");
        } else {
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        // Zero and -1 map to "-", the same placeholder the in-progress and failed entries store as
        // their size.
        return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
    }

    /**
     * Needs name, url and id to be set first. Called from onStartCommand and from
     * PlayBroadcastReceiver, so a resume builds a new DownloadTask under the same id.
     */
    public static void notification() {
        remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
        Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
        open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
        Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
        // This delete intent fires SwipeBroadcastReceiver when the notification is dismissed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0,
                intent2, 0);
        mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(true)
                .setDeleteIntent(pendingIntent).setContentIntent(pIntent);
        notification = mBuilder.build();
        // Assigned after build() so the custom layout replaces the builder's default content.
        notification.contentView = remoteViews;
        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
        remoteViews.setTextViewText(R.id.notification_title, name);
        remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
        Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
        // Both pause and play use request code 0, but they target different receiver classes, so
        // their PendingIntents stay distinct.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
        mNotificationManager = (NotificationManager) WallpaperForU.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The long id is narrowed to int for the notification API, so only its low 32 bits
        // identify the notification.
        mNotificationManager.notify((int) id, notification);

        DownloadTaskListener dtl = new DownloadTaskListener() {
            @Override
            public void updateProcess(DownloadTask downloadTask) {
                long now = System.currentTimeMillis();
                // refresh the notification at most every two seconds
                if (now - mLastTimeStamp > 2000) {
                    // The maps must already hold an entry for ID, because each get result is
                    // unboxed into a long.
                    long ID = downloadTask.getDownloadId();
                    long percent = DownloadMap.mDownloadPercentMap.get(ID);
                    long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
                    long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);

                    String ds = formatBytes(downloadedSize);
                    long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                    String dt = formatBytes(totalSize);
                    String sizeText = ds + "/" + dt;
                    // Skips the redraw while the speed is 0, which preDownload seeds, because the
                    // time estimate divides by it.
                    if (networkspeed != 0) {
                        // Example: 5,000,000 bytes left at a speed of 500 gives 5,000,000 /
                        // 500,000 = 10, shown as "10 Seconds remaining".
                        long time = (totalSize - downloadedSize) / (1000 * networkspeed);
                        String timeRemaining = formatTime(time);

                        notification.contentView = remoteViews;
                        // set the download progress.

                        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);

                        remoteViews.setTextViewText(R.id.notification_title, name);

                        remoteViews.setTextViewText(R.id.notification_time, timeRemaining);

                        remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                        remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
                        remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
                        mNotificationManager.notify((int) id, notification);
                    }
                    // Updated even when the speed is 0, so the next attempt waits another two
                    // seconds.
                    mLastTimeStamp = now;
                }
            }

            @Override
            public void finishDownload(DownloadTask downloadTask) {
                long ID = downloadTask.getDownloadId();
                long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                String dt = formatBytes(totalSize);
                String sizeText = dt + "/" + dt;
                Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
                open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
                // The finished notification is not ongoing and has no delete intent, so dismissing
                // it does not reach SwipeBroadcastReceiver; the slot is released below instead.
                mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n)
                        .setOngoing(false).setContentIntent(pIntent);
                notification = mBuilder.build();
                notification.contentView = remoteViews;
                remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
                // The button now clears this notification instead of pausing.
                remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
                remoteViews.setTextViewText(R.id.notification_title, name);
                remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
                remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                remoteViews.setTextViewText(R.id.notification_percent, "100%");
                remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
                mNotificationManager.notify((int) id, notification);
                // The stored size uses binary prefixes such as "1.5 KiB", while the notification
                // text uses formatBytes.
                String size = MakeSizeHumanReadable(totalSize, false);
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED",
                        WallpaperForU.dir_Download, name, url, "", size, false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
                // commit() writes synchronously, so the slot reads "available" before the service
                // is stopped.
                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagertwelveKey", "available");
                editor.commit();
                // Stopping the service leaves the static fields and the DownloadMap entries in
                // place.
                Intent intent1 = new Intent(WallpaperForU.context, DownloadServiceTwelve.class);
                WallpaperForU.context.stopService(intent1);
            }

            @Override
            public void preDownload(DownloadTask downloadTask) {
                long ID = downloadTask.getDownloadId();
                // Seeds the speed so updateProcess can read it and skips its estimate until a real
                // speed arrives.
                DownloadMap.mNetworkSpeedMap.put(ID, 0L);
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS",
                        WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
            }

            @Override
            public void errorDownload(DownloadTask downloadTask, Throwable error) {
                // This is also called with a null task from the MalformedURLException path, which
                // is why it works only from the static id and name.
                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagertwelveKey", "available");
                editor.commit();
                // The failed download is recorded as FAILED, its notification is removed and the service
                // stops, as on the finish path.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
                mNotificationManager.cancel((int) id);
                WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceTwelve.class));
            }
        };

        DownloadTask dt;
        try {
            dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
            // Registered under id so the pause receiver can find and cancel it.
            DownloadMap.dtMap.put(id, dt);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From HONEYCOMB on, plain execute() runs tasks one at a time, so the thread pool
                // lets this download run beside others.
                dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                dt.execute();
            }
        } catch (MalformedURLException e) {
            // A bad URL goes straight to the error path, which releases the slot and stops the
            // service.
            dtl.errorDownload(null, e);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        name = intent.getStringExtra("NAME");
        url = intent.getStringExtra("URL");
        // The id falls back to 0 when the extra is missing.
        id = intent.getLongExtra("ID", 0);
        // Links the download id to this service's preference slot key.
        DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagertwelveKey");
        notification();
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed; it releases the slot and removes the notification
        // but does not cancel the download task.
        SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
        editor.putString("cordDownloadManagertwelveKey", "available");
        editor.commit();
        mNotificationManager.cancel((int) id);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    public static final class PlayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Resumes by rebuilding the ongoing notification and starting a fresh task from the
            // static name, URL and id.
            notification();
            if (DashBoard.isDashboardRunning) {
                DashBoard.refreshlist(DashBoard.sDashboard);
            }
        }
    }

    public static final class PauseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Cancels the task for the current id; if there is none, every task in dtMap is
                // cancelled.
                if (DownloadMap.dtMap.containsKey(id)) {
                    DownloadTask dt = DownloadMap.dtMap.get(id);
                    dt.cancel();
                } else if (DownloadMap.dtMap.size() > 0) {
                    Collection<DownloadTask> list = DownloadMap.dtMap.values();
                    for (DownloadTask dt : list) {
                        dt.cancel();
                    }
                }
            } catch (NullPointerException ex) {

            }
            long l = DownloadMap.mDownloadPercentMap.get(id);
            // The pause is recorded as PAUSED together with the total size.
            String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED",
                    WallpaperForU.dir_Download, name, url, "", size, false);
            long percent = DownloadMap.mDownloadPercentMap.get(id);
            long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
            long networkspeed = DownloadMap.mNetworkSpeedMap.get(id);
            String ds = formatBytes(downloadedSize);
            long totalSize = DownloadMap.mTotalSizeMap.get(id);
            String dt = formatBytes(totalSize);
            String sizeText = ds + "/" + dt;
            // A fresh layout and a non-ongoing builder replace the progress notification, so the
            // user can swipe the paused one away.
            remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
            Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
            open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
            Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    WallpaperForU.context.getApplicationContext(), 0, intents, 0);
            mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n)
                    .setOngoing(false).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
            notification = mBuilder.build();
            notification.contentView = remoteViews;

            // The button changes to a download icon and now sends PlayBroadcastReceiver.
            remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
            remoteViews.setTextViewText(R.id.notification_title, name);
            remoteViews.setTextViewText(R.id.notification_time, "Paused");
            remoteViews.setTextViewText(R.id.notification_speed, sizeText);
            remoteViews.setTextViewText(R.id.notification_percent, (percent + "%"));
            remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
            Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
            // Posting under the same id replaces the progress notification instead of adding a
            // second one.
            mNotificationManager.notify((int) id, notification);
        }
    }

    /**
     * Fired as the delete intent when the user dismisses the paused notification; the in-progress
     * one is ongoing.
     */
    public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This only releases the slot; it neither cancels a task nor writes a Json entry.
            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagertwelveKey", "available");
            editor.commit();
        }
    }
}
