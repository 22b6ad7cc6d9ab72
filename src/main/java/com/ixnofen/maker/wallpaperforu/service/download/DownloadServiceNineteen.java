/*
 * Runs one download in a started service and mirrors its progress in a custom RemoteViews
 * notification with pause, resume and clear buttons. onStartCommand copies the file name, URL and
 * id from the intent into static fields. notification() then posts an ongoing notification, builds
 * a DownloadTaskListener and starts a DownloadTask on a thread pool. The nested receivers read the
 * same static fields, so pause, resume and swipe act on the most recently started download.
 * Listener callbacks write IN_PROGRESS, COMPLETED or FAILED entries through
 * Json.addEntryToJsonFile and refresh the dashboard if it is open; on finish or error they also
 * set the slot preference back to "available" and stop the service.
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
import java.util.Iterator;

public class DownloadServiceNineteen extends Service {

    public DownloadServiceNineteen() {
    }

    /**
     * These statics are the only link between the service and its static nested receivers and the
     * listener; each onStartCommand overwrites them, so an earlier download's values are lost.
     */
    static String name;
    static String url;

    static Notification notification;
    static NotificationManager mNotificationManager;
    static RemoteViews remoteViews;
    static NotificationCompat.Builder mBuilder;
    /**
     * Baseline for the two-second throttle in updateProcess; it is set when the class loads, so
     * the first progress refresh can come as soon as two seconds after that.
     */
    static long mLastTimeStamp = System.currentTimeMillis();
    /**
     * Used both as the key into every DownloadMap map and, cast to int, as the notification id, so
     * every post for this download replaces the same notification.
     */
    static long id;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        name = intent.getStringExtra("NAME");
        url = intent.getStringExtra("URL");
        id = intent.getLongExtra("ID", 0);
        // Maps this download id to the preference key that the finish, error, swipe and
        // task-removed paths later set to "available".
        DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagernineteenKey");


        // Must run after the three fields above are set, because it reads name, url and id to
        // build the notification and the DownloadTask.
        notification();

        // START_NOT_STICKY keeps the system from recreating the service after it is killed, which
        // matters because this method reads extras from the intent without a null check.
        return START_NOT_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Runs when the app is swiped away from recents: it frees the slot and removes the
        // notification. It relies on notification() having set mNotificationManager.
        SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
        editor.putString("cordDownloadManagernineteenKey","available");
        editor.commit();

        mNotificationManager.cancel((int) id);
    }

    public static final class PauseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Cancels the task for the current id; if the map has no entry for it, every task
                // still in dtMap is cancelled instead. A NullPointerException from either branch
                // is swallowed so the paused notification is still posted.
                if (DownloadMap.dtMap.containsKey(id)) {

                    DownloadTask dt = DownloadMap.dtMap.get(id);
                    dt.cancel();

                } else if (DownloadMap.dtMap.size() > 0) {
                    Collection<DownloadTask> tasks = DownloadMap.dtMap.values();
                    Iterator<DownloadTask> iterator = tasks.iterator();
                    while (iterator.hasNext()) {
                        DownloadTask dt = iterator.next();
                        dt.cancel();
                    }
                }
            } catch (NullPointerException e) {
            }

            long l = DownloadMap.mDownloadPercentMap.get(id);
            // Binary units here, unlike formatBytes: 1536 gives exp 1 and prefix "Ki", so the
            // result is "1.5 KiB".
            String filesize = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);

            // Records the download as PAUSED, with its total size, so the dashboard list can show
            // it.
            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", filesize, false);



            long percent = DownloadMap.mDownloadPercentMap.get(id);
            long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
            DownloadMap.mNetworkSpeedMap.get(id).longValue();

            String ds = formatBytes(downloadedSize);
            long totalSize = DownloadMap.mTotalSizeMap.get(id);
            String dt = formatBytes(totalSize);

            // Produces text such as "512.00 kB/2.00 MB" for the size field of the notification.
            String sizeText = ds + "/" + dt;

            remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
            // Open the dashboard when the notification is tapped
            Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
            open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
            // Mark the downloader as available when the notification is dismissed
            Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);

            // Not ongoing, so the user can swipe the paused notification away, which fires
            // SwipeBroadcastReceiver through the delete intent.
            mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                    .setSmallIcon(R.drawable.ic_n)
                    .setOngoing(false).setDeleteIntent(pendingIntent)
                    .setContentIntent(pIntent);

            notification = mBuilder.build();
            notification.contentView = remoteViews;

            // The paused layout shows the download icon, and the same button is rewired below to
            // PlayBroadcastReceiver.
            remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
            remoteViews.setTextViewText(R.id.notification_title, name);
            remoteViews.setTextViewText(R.id.notification_time, "Paused");
            remoteViews.setTextViewText(R.id.notification_speed, sizeText);
            remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
            remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);

            // The button now resumes the download
            Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
            // Targets a different receiver class from the pause intent, so the shared request code
            // 0 still yields a separate PendingIntent; FLAG_UPDATE_CURRENT refreshes any existing
            // one.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);

            // Reuses the same id, so this paused view replaces the running notification instead of
            // adding a second one.
            mNotificationManager.notify((int) id, notification);

        }
    }

    public static final class PlayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Resuming rebuilds the ongoing notification and creates a new DownloadTask for the
            // stored id, url and name, replacing the cancelled task in dtMap.
            notification();

            if (DashBoard.isDashboardRunning) {
                DashBoard.refreshlist(DashBoard.sDashboard);
            }

        }
    }
    /**
     * Only frees the slot preference; the service itself is not stopped here.
     */
    public static final class SwipeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagernineteenKey","available");
            editor.commit();

        }
    }

    /**
     * Uses 1024 steps and two decimals: 1536 gives "1.50 kB" and 5242880 gives "5.00 MB".
     * String.format uses the default locale, so the decimal separator can vary.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return String.format("%d B", bytes);
        } else if (bytes < 1024 * 1024) {
            return String.format("%.2f kB", (float) bytes / 1024);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format("%.2f MB", (float) bytes / 1024 / 1024);
        } else {
            return String.format("%.2f GB", (float) bytes / 1024 / 1024 / 1024);
        }
    }

    /**
     * Integer division truncates: 125 gives "2 Minutes remaining" and 7199 gives "1 Hours
     * remaining".
     */
    public static String formatTime(long seconds) {
        if (seconds < 60) {
            return String.format("%d Seconds remaining", seconds);
        } else if (seconds < 3600) {
            return String.format("%d Minutes remaining", (seconds / 60));
        } else {
            return String.format("%d Hours remaining", (seconds / 60 / 60));
        }
    }

    @SuppressLint("DefaultLocale")
    public static String MakeSizeHumanReadable(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        String hr;
        if (bytes < unit) {
            hr = bytes + " B";
        } else {
            // The exponent is the whole part of log base unit of bytes: 1048576 with unit 1024
            // gives exp 2, so the prefix is "Mi".
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        // Zero and -1 both fall under the "bytes < unit" branch and come out as "-" instead of a
        // size.
        return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
    }

    /**
     * Posts the running notification, then starts the download. The listener built here drives
     * every later notification update and status write, and the task is stored in dtMap before it
     * runs so the pause receiver can find it.
     */
    public static void notification() {
        remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
        // Open the dashboard when the notification is tapped
        Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
        open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
        // Mark the downloader as available when the paused notification is dismissed; the running
        // one is ongoing
        Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0);

        // Ongoing, so the running notification cannot be swiped; the delete intent only matters
        // once a non-ongoing build replaces it.
        mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                .setSmallIcon(R.drawable.ic_n)
                .setOngoing(true).setDeleteIntent(pendingIntent)
                .setContentIntent(pIntent);

        notification = mBuilder.build();
        notification.contentView = remoteViews;

        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
        remoteViews.setTextViewText(R.id.notification_title, name);
        remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");

        Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);

        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);

        // mNotificationManager is first assigned here; the pause receiver and onTaskRemoved use it
        // afterwards.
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

                    String ds = formatBytes(downloadedSize);
                    long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                    String dt = formatBytes(totalSize);

                    String sizeText = ds + "/" + dt;
                    // A zero speed, as seeded in preDownload, skips the update and so avoids
                    // division by zero in the time estimate.
                    if (networkspeed != 0) {
                        // With a total of 10,000,000, 4,000,000 downloaded and a speed of 200, the
                        // estimate is 6,000,000 / 200,000 = 30, which becomes "30 Seconds
                        // remaining".
                        long time = (totalSize - downloadedSize) / (networkspeed * 1000);
                        String timeRemaining = formatTime(time);

                        // Edits the RemoteViews from the most recent build and reposts it under
                        // the same id, replacing the previous progress view.
                        notification.contentView = remoteViews;
                        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
                        remoteViews.setTextViewText(R.id.notification_title, name);
                        remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
                        remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                        remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
                        remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
                        mNotificationManager.notify((int) id, notification);

                    }
                    // Updated even when the speed was zero, so the next attempt still waits at
                    // least two seconds.
                    mLastTimeStamp = now;
                }
            }

            @Override
            public void preDownload(DownloadTask downloadTask) {
                long ID = downloadTask.getDownloadId();

                // Seeds the speed so the first updateProcess and the pause receiver find an entry
                // for this id, and so the time estimate is skipped until a real speed arrives.
                DownloadMap.mNetworkSpeedMap.put(ID, 0L);

                // Records the download as IN_PROGRESS with "-" as its size, since the total is not
                // known yet.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);

                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }

            }


            @Override
            public void finishDownload(DownloadTask downloadTask) {

                long ID = downloadTask.getDownloadId();

                long totalsize = DownloadMap.mTotalSizeMap.get(ID);
                String dt = formatBytes(totalsize);

                // A finished download shows the total on both sides, for example "2.00 MB/2.00
                // MB".
                String sizeText = dt + "/" + dt;

                Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
                open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
                // No delete intent here, unlike the running and paused builds; the button becomes
                // a clear button through ClearBroadcastReceiver.
                mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                        .setSmallIcon(R.drawable.ic_n)
                        .setOngoing(false).setContentIntent(pIntent);
                notification = mBuilder.build();
                notification.contentView = remoteViews;
                remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
                remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
                remoteViews.setTextViewText(R.id.notification_title, name);
                remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
                remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                remoteViews.setTextViewText(R.id.notification_percent, "100%");
                remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
                mNotificationManager.notify((int) id, notification);

                String filesize = MakeSizeHumanReadable(totalsize, false);

                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", filesize, false);

                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }

                // The finish path frees the slot and stops this service, so the next download can
                // use it.
                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagernineteenKey","available");
                editor.commit();

                Intent intent = new Intent(WallpaperForU.context, DownloadServiceNineteen.class);
                WallpaperForU.context.stopService(intent);
            }


            @Override
            public void errorDownload(DownloadTask downloadTask, Throwable error)
            {

                // Called with a null task by the MalformedURLException handler below, so this path
                // must not touch downloadTask; it uses the static id instead.
                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagernineteenKey","available");
                editor.commit();
                // The failed download is recorded as FAILED, its notification is removed and the service
                // stops, as on the finish path.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
                mNotificationManager.cancel((int) id);
                WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceNineteen.class));

            }
        };
        DownloadTask dt;
        try {
            // The constructor can throw MalformedURLException; the task is put in dtMap before it
            // starts so the pause receiver can look it up.
            dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
            DownloadMap.dtMap.put(id, dt);
            // From HONEYCOMB on, plain execute() runs AsyncTasks one after another, so the
            // thread-pool executor lets this task run alongside others.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                dt.execute();
            }
        }
        catch (MalformedURLException e1) {
            // Sends a bad URL through the normal error path, which writes the FAILED status, frees
            // the slot and stops the service.
            dtl.errorDownload(null, e1);
        }
    }

    @Override
    public void onDestroy() {
        // Nothing extra is cleared here; the listener callbacks and the receivers handle the
        // notification and the slot preference.
        super.onDestroy();

    }


}
