/*
 * Runs one image download in the background and shows its progress in a custom notification with
 * pause, resume and clear buttons. onStartCommand stores the name, URL and id in static fields,
 * then notification() builds the notification and starts a DownloadTask. The task's listener
 * updates that notification, writes IN_PROGRESS, COMPLETED or FAILED entries through Json, and
 * refreshes the dashboard list when it is showing. The broadcast receivers read the same static
 * fields, so they act on whichever download was started last. When the download finishes or fails,
 * or the notification or app task is dismissed, the preference under this service's key is set
 * back to "available".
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

public class DownloadServiceSeventeen extends Service {

    /**
     * Static state shared by the service, the listener and the receivers; each new start
     * overwrites it, so this class tracks a single download at a time.
     */
    static Notification notification;
    static RemoteViews remoteViews;
    /**
     * Set when the class loads, so the first progress refresh waits until more than two seconds
     * have passed since then.
     */
    static long mLastTimeStamp = System.currentTimeMillis();
    static String name;
    static String url;
    /**
     * Also used, cast to int, as the notification id, so every notify and cancel call for this
     * download targets the same entry.
     */
    static long id;
    static NotificationCompat.Builder mBuilder;
    static NotificationManager mNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Started with startService only; binding is not supported.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras are read without checks: a missing "ID" gives 0, and missing "NAME" or "URL"
        // leave name or url null.
        name = intent.getStringExtra("NAME");
        url = intent.getStringExtra("URL");
        id = intent.getLongExtra("ID", 0);
        // Links this download id to the preference key that the finish, error, swipe and
        // task-removal paths reset to "available".
        DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagerseventeenKey");
        notification();
        // START_NOT_STICKY means the service is not recreated with a null intent after its process
        // is killed, which matters because the code above dereferences the intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is swiped from recents; it frees the key and removes the
        // notification. It relies on notification() having set mNotificationManager.
        SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
        editor.putString("cordDownloadManagerseventeenKey", "available");
        editor.commit();
        mNotificationManager.cancel((int) id);
    }

    /**
     * Uses binary units and two decimals above bytes, e.g. 1536 gives "1.50 kB" and 3145728 gives
     * "3.00 MB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) return (String.format("%d B", bytes));
        else if (bytes < 1024 * 1024)
            return (String.format("%.2f kB", ((float) bytes / 1024)));
        else if (bytes < 1024 * 1024 * 1024)
            return (String.format("%.2f MB", ((float) bytes / 1024 / 1024)));
        return (String.format("%.2f GB", ((float) bytes / 1024 / 1024 / 1024)));
    }

    /**
     * Takes seconds and truncates to whole units, e.g. 150 gives "2 Minutes remaining" and 7300
     * gives "2 Hours remaining".
     */
    public static String formatTime(long time) {
        if (time < 60) return (String.format("%d Seconds remaining", time));
        else if (time < 3600) return (String.format("%d Minutes remaining", time / 60));
        return (String.format("%d Hours remaining", time / 60 / 60));
    }

    @SuppressLint("DefaultLocale")
    public static String MakeSizeHumanReadable(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        String hr;
        if (bytes < unit) hr = bytes + " B";
        else {
            // The exponent is the number of whole unit steps in bytes; for 1536 with si false,
            // log(1536)/log(1024) is about 1.06, so exp is 1, the prefix is "Ki" and the result is
            // "1.5 KiB".
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        // Sizes of 0 and -1 show as "-", which matches the placeholder that preDownload and
        // errorDownload write.
        return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
    }

    public static void notification() {
        // A fresh RemoteViews is built on every call, so a resume starts from a clean layout
        // instead of the paused one.
        remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
        Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
        open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
        Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
        // Fires SwipeBroadcastReceiver when the paused notification is dismissed; a running
        // download's notification is ongoing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0);
        // Ongoing, so the notification cannot be swiped away while the download runs; tapping it
        // opens DashBoard, reusing an existing top instance because of FLAG_ACTIVITY_SINGLE_TOP.
        mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(true).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
        notification = mBuilder.build();
        // The custom layout replaces the builder's default content, so the text and progress shown
        // come only from the remoteViews calls.
        notification.contentView = remoteViews;
        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
        remoteViews.setTextViewText(R.id.notification_title, name);
        remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
        Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT with request code 0 lets the pause button reuse one PendingIntent
        // per receiver across rebuilds.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
        mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify((int) id, notification);
        DownloadTaskListener dtl = new DownloadTaskListener() {
            @Override
            public void updateProcess(DownloadTask downloadTask) {
                long now = System.currentTimeMillis();
                // Refresh the notification at most every two seconds
                if (now - mLastTimeStamp > 2000) {
                    long ID = downloadTask.getDownloadId();
                    long percent = DownloadMap.mDownloadPercentMap.get(ID);
                    long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
                    long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
                    String ds = DownloadServiceSeventeen.formatBytes(downloadedSize);
                    long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                    String dt = DownloadServiceSeventeen.formatBytes(totalSize);
                    String sizeText = ds + "/" + dt;
                    // preDownload sets the speed to 0, so nothing is redrawn until a speed is
                    // known; this also prevents a division by zero. The timestamp still advances
                    // either way.
                    if (networkspeed != 0) {
                        long time = (totalSize - downloadedSize) / (1000 * networkspeed);
                        String timeRemaining = formatTime(time);
                        notification.contentView = remoteViews;
                        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
                        remoteViews.setTextViewText(R.id.notification_title, name);
                        remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
                        remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                        remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
                        remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
                        mNotificationManager.notify((int) id, notification);
                    }
                    mLastTimeStamp = now;
                }
            }

            @Override
            public void finishDownload(DownloadTask downloadTask) {
                long ID = downloadTask.getDownloadId();
                long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                String dt = DownloadServiceSeventeen.formatBytes(totalSize);
                String sizeText = dt + "/" + dt;
                Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
                open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
                // A new non-ongoing builder without a delete intent, so the finished notification
                // can be dismissed and tapping it opens DashBoard.
                mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setContentIntent(pIntent);
                notification = mBuilder.build();
                // Reuses the remoteViews built by notification(), so the button and text fields
                // set below replace the progress display.
                notification.contentView = remoteViews;
                remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
                // The button now shows the clear icon and sends ClearBroadcastReceiver's intent
                // for this download id instead of pausing.
                remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
                remoteViews.setTextViewText(R.id.notification_title, name);
                remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
                remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                remoteViews.setTextViewText(R.id.notification_percent, 100 + "%");
                remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
                mNotificationManager.notify((int) id, notification);
                // The stored size uses binary units with one decimal, e.g. "1.5 KiB", unlike the
                // notification text from formatBytes.
                String size = MakeSizeHumanReadable(totalSize, false);
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size, false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagerseventeenKey", "available");
                editor.commit();
                // The order is fixed: the notification and COMPLETED entry are written and the key
                // is freed before the service stops itself.
                Intent intent = new Intent(WallpaperForU.context, DownloadServiceSeventeen.class);
                WallpaperForU.context.stopService(intent);
            }

            @Override
            public void preDownload(DownloadTask downloadTask) {
                long ID = downloadTask.getDownloadId();
                // Seeds a zero speed, so the first progress updates skip the redraw until the task
                // reports a real speed.
                DownloadMap.mNetworkSpeedMap.put(ID, 0L);
                // The size is "-" because the total is not read at this point.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
            }

            @Override
            public void errorDownload(DownloadTask downloadTask, Throwable error) {
                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagerseventeenKey", "available");
                editor.commit();
                // The failed download is recorded as FAILED, its notification is removed and the service
                // stops, as on the finish path.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
                mNotificationManager.cancel((int) id);
                WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceSeventeen.class));
            }
        };


        try {
            // The task is kept in dtMap under this id so that PauseBroadcastReceiver can find and
            // cancel it.
            DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
            DownloadMap.dtMap.put(id, dt);
            // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread
            // pool executor is used to let this download run beside other tasks.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else dt.execute();
        } catch (MalformedURLException e) {
            // A bad URL goes through the same failure path as a download error: the entry is
            // recorded as FAILED, the key is freed and the service stops.
            dtl.errorDownload(null, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Target of the notification's delete intent; it frees the key without cancelling the task or
     * touching the JSON entry.
     */
    public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerseventeenKey", "available");
            editor.commit();
        }
    }

    /**
     * Handles the pause button: it cancels the current task and redraws the notification as
     * paused, with a resume button.
     */
    public static final class PauseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // If the current id has no task, every task in dtMap is cancelled instead.
                if (DownloadMap.dtMap.containsKey(id)) {
                    DownloadTask dt = DownloadMap.dtMap.get(id);
                    dt.cancel();
                } else if (DownloadMap.dtMap.size() > 0) {
                    for (DownloadTask dt : DownloadMap.dtMap.values())
                        dt.cancel();
                }
            } catch (NullPointerException e) {
            }
            long l = DownloadMap.mDownloadPercentMap.get(id);
            // The map lookups auto-unbox, so they need entries for this id; the stored size uses
            // the same binary format as the COMPLETED entry.
            String size = DownloadServiceSeventeen.MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);
            long percent = DownloadMap.mDownloadPercentMap.get(id);
            long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
            long networkspeed = DownloadMap.mNetworkSpeedMap.get(id);
            String ds = DownloadServiceSeventeen.formatBytes(downloadedSize);
            long totalSize = DownloadMap.mTotalSizeMap.get(id);
            String dt = DownloadServiceSeventeen.formatBytes(totalSize);
            String sizeText = ds + "/" + dt;
            remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
            Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
            open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
            Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);
            // Not ongoing, so the paused notification can be swiped away, which fires
            // SwipeBroadcastReceiver through the delete intent.
            mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
            notification = mBuilder.build();
            notification.contentView = remoteViews;
            remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
            remoteViews.setTextViewText(R.id.notification_title, name);
            remoteViews.setTextViewText(R.id.notification_time, "Paused");
            remoteViews.setTextViewText(R.id.notification_speed, sizeText);
            remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
            remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
            Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
            // The button now starts PlayBroadcastReceiver, which runs notification() again.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
            mNotificationManager.notify((int) id, notification);
        }
    }

    public static final class PlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the ongoing notification and starts a new DownloadTask with the stored id,
            // URL and name, replacing the cancelled task in dtMap.
            notification();
            if (DashBoard.isDashboardRunning) {
                DashBoard.refreshlist(DashBoard.sDashboard);
            }
        }
    }
}
