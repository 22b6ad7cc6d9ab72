/*
 * Runs one image download at a time in a started service and mirrors its progress in a custom
 * notification, using a shared preference key string as the slot flag. onStartCommand copies name,
 * url and id from the intent into static fields, then notification() shows an ongoing notification
 * and starts a DownloadTask whose listener refreshes the notification and writes IN_PROGRESS,
 * COMPLETED or FAILED entries through Json.addEntryToJsonFile. The nested receivers read the same
 * static fields: pause cancels the task and shows a paused notification, play calls notification()
 * again to start a new task, and swipe marks the key "available". Since all state is static, each
 * new start overwrites what the receivers and listener see.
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

public class DownloadServiceFive extends Service {
    /**
     * Shared by every listener and set at class load, so the first progress repaint waits until
     * more than two seconds after class load or after the previous repaint.
     */
    static long mLastTimeStamp = System.currentTimeMillis();
    /**
     * Filled from the most recent start intent; the listener, all three receivers and each new
     * notification() call read these rather than per-task values.
     */
    static String name;
    static String url;
    /**
     * Also used as the notification id after a cast to int, so every notification for this
     * download replaces the previous one.
     */
    static long id;
    static NotificationCompat.Builder mBuilder;
    static RemoteViews remoteViews;
    static Notification notification;
    /**
     * Assigned only inside notification(), so onTaskRemoved and the pause receiver depend on
     * notification() having run first.
     */
    static NotificationManager mNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        name = intent.getStringExtra("NAME");
        url = intent.getStringExtra("URL");
        // A missing ID extra gives 0, which is then used as both the map key and the notification
        // id.
        id = intent.getLongExtra("ID", 0);
        // Links this id to the preference key, which finishDownload, errorDownload, onTaskRemoved
        // and the swipe receiver all set to "available".
        DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagerfiveKey");
        notification();
        // If the system kills the process the service is not recreated, so onStartCommand never
        // sees a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clearing the app from recents frees the slot and removes the notification; commit writes
        // synchronously before cancel runs.
        SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
        editor.putString("cordDownloadManagerfiveKey", "available");
        editor.commit();

        mNotificationManager.cancel((int) id);
    }

    /**
     * Handles the pause button: stops the running task, records the download as PAUSED and swaps
     * in a dismissable notification whose button resumes.
     */
    public static final class PauseBroadcastReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Cancels the task for the current id if one is registered; otherwise every task
                // left in dtMap is cancelled.
                if (DownloadMap.dtMap.containsKey(id)) {
                    DownloadTask dt = DownloadMap.dtMap.get(id);
                    dt.cancel();
                } else if (DownloadMap.dtMap.size() > 0) {

                    for (DownloadTask task : DownloadMap.dtMap.values()) {
                        task.cancel();
                    }

                }
            } catch (NullPointerException ke) {

            }

            long l = DownloadMap.mDownloadPercentMap.get(id);
            // Binary units with the "-" rule of MakeSizeHumanReadable; this string is what the
            // PAUSED entry stores as size.
            String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);
            // These reads unbox map values, so each of the four maps must already hold an entry
            // for id or a NullPointerException is thrown.
            long percent = DownloadMap.mDownloadPercentMap.get(id);
            long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
            long networkspeed = DownloadMap.mNetworkSpeedMap.get(id);
            String ds;
            ds = formatBytes(downloadedSize);
            long totalSize = DownloadMap.mTotalSizeMap.get(id);
            String dt = formatBytes(totalSize);
            // Shown as downloaded over total, for example "1.50 MB/4.00 MB".
            String sizeText = ds + "/" + dt;

            remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
            Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
            open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
            Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);
            // Not ongoing, so the user can swipe it away, which fires SwipeBroadcastReceiver and
            // frees the slot.
            mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                    .setSmallIcon(R.drawable.ic_n)
                    .setOngoing(false)
                    .setDeleteIntent(pendingIntent)
                    .setContentIntent(pIntent);
            notification = mBuilder.build();
            notification.contentView = remoteViews;
            // The button now shows the download icon and, below, sends the play broadcast instead
            // of pause.
            remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
            remoteViews.setTextViewText(R.id.notification_title, name);
            remoteViews.setTextViewText(R.id.notification_time, "Paused");
            remoteViews.setTextViewText(R.id.notification_speed, sizeText);
            remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
            remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);

            Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for this receiver and refreshes its
            // intent in place.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
            // Posted under the same id, so it replaces the ongoing notification.
            mNotificationManager.notify((int) id, notification);
        }
    }

    /**
     * Resumes by calling notification(), which builds a new DownloadTask from the static name, url
     * and id, then refreshes the dashboard list if it is showing.
     */
    public static final class PlayBroadcastReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadServiceFive.notification();
            if (DashBoard.isDashboardRunning) {
                DashBoard.refreshlist(DashBoard.sDashboard);
            }
        }
    }

    /**
     * Fired as the delete intent when a non-ongoing notification is swiped away; it only marks the
     * key "available".
     */
    public static final class SwipeBroadcastReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagerfiveKey", "available");
            editor.commit();
        }
    }


    /**
     * Uses 1024-based thresholds with two decimals, for example 1536 gives "1.50 kB" and 5242880
     * gives "5.00 MB"; values below 1024, negatives included, print as whole bytes.
     */
    public static String formatBytes(long bytes) {
        String retStr = "";
        // Gigabyte
        if (bytes >= 1024 * 1024 * 1024)   // 1024*1024*1024
            retStr = String.format("%.2f GB", (float) bytes / 1024 / 1024 / 1024);

            // Megabyte
        else if (bytes >= 1024 * 1024)   // 1024*1024
            retStr = String.format("%.2f MB", (float) bytes / 1024 / 1024);
            // Kilobyte
        else if (bytes >= 1024)
            retStr = String.format("%.2f kB", (float) bytes / 1024);
            // Byte
        else retStr = String.format("%d B", bytes);
        return retStr;
    }

    /**
     * Takes seconds and reports only the largest whole unit, truncating: 3599 gives "59 Minutes
     * remaining" and 7200 gives "2 Hours remaining".
     */
    public static String formatTime(long time) {
        String retStr = "";
        // Hours
        if (time >= 60 * 60)
            retStr = String.format("%d Hours remaining", time / 60 / 60);

            // Minutes
        else if (time >= 60)
            retStr = String.format("%d Minutes remaining", time / 60);
        else retStr = String.format("%d Seconds remaining", time);
        return retStr;
    }

    /**
     * The exponent is the floor of log(bytes)/log(unit) and picks the prefix letter; for 1536 with
     * si false, exp is 1, the prefix is "Ki" and the result is "1.5 KiB".
     */
    @SuppressLint("DefaultLocale")
    public static String MakeSizeHumanReadable(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        String hr;
        if (bytes < unit) {
            hr = bytes + " B";
        } else {
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }

        // Zero or -1 bytes are shown as "-", the same placeholder preDownload and errorDownload
        // store as size.
        return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
    }

    /**
     * Shows the ongoing notification, defines the listener that keeps it current and starts the
     * task; called on each start and again on resume.
     */
    public static void notification(){
        remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
        Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
        open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
        Intent intent = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
        // Delete intent frees the slot when the user swipes the paused notification away. While the
        // download runs, setOngoing(true) keeps this one in place.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent, 0);
        mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                .setSmallIcon(R.drawable.ic_n)
                .setOngoing(true)
                .setDeleteIntent(pendingIntent)
                .setContentIntent(pIntent);
        notification = mBuilder.build();
        notification.contentView = remoteViews;
        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
        remoteViews.setTextViewText(R.id.notification_title, name);
        // Placeholder text until the first throttled progress update replaces it with a time
        // estimate.
        remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
        Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
        // The button sends the pause broadcast while the download runs; the paused notification
        // swaps this for the play broadcast.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
        mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify((int) id, notification);
        // The task's callbacks read the maps with the task's own id, but they post notifications
        // and write most JSON entries with the static id.
        DownloadTaskListener dtl = new DownloadTaskListener() {


            @Override
            public void updateProcess(DownloadTask downloadTask) {
                long now = System.currentTimeMillis();
                // Runs no more than once every two seconds.
                if (now - mLastTimeStamp > 2000) {
                    long ID = downloadTask.getDownloadId();
                    // Unboxes map values for this task's id, so the task must have filled all four
                    // maps before this runs.
                    long percent = DownloadMap.mDownloadPercentMap.get(ID);
                    long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
                    long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
                    String ds;
                    ds = formatBytes(downloadedSize);
                    long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                    String dt = formatBytes(totalSize);
                    String sizeText = ds + "/" + dt;
                    // A zero speed, as set by preDownload, skips the repaint, which avoids
                    // dividing by zero; the timestamp is still advanced.
                    if (networkspeed != 0) {
                        // Integer division of the remaining bytes by 1000 times the speed value;
                        // 10000000 remaining at speed 50 gives 200, shown as "3 Minutes
                        // remaining".
                        long time = (totalSize - downloadedSize) / (1000 * networkspeed);
                        String timeRemaining = formatTime(time);
                        notification.contentView = remoteViews;
                        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
                        remoteViews.setTextViewText(R.id.notification_title, name);
                        remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
                        remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                        remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
                        remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
                        // Posted under the static id, not the task's ID.
                        mNotificationManager.notify((int) id, notification);
                    }
                    mLastTimeStamp = now;
                }
            }

            @Override
            public void finishDownload(DownloadTask downloadTask) {
                long ID = downloadTask.getDownloadId();
                long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                String dt = formatBytes(totalSize);
                // Total over total, since the download is complete, for example "4.00 MB/4.00 MB".
                String sizeText = dt + "/" + dt;
                Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
                open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
                // Not ongoing and with no delete intent, so swiping this notification does not
                // send the swipe broadcast.
                mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                        .setSmallIcon(R.drawable.ic_n)
                        .setOngoing(false)
                        .setContentIntent(pIntent);
                notification = mBuilder.build();
                notification.contentView = remoteViews;
                remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
                // The button now shows the clear icon and gets the PendingIntent that
                // ClearBroadcastReceiver builds for this id.
                remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
                remoteViews.setTextViewText(R.id.notification_title, name);
                remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
                remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                remoteViews.setTextViewText(R.id.notification_percent, "100%");
                remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
                mNotificationManager.notify((int) id, notification);
                String size = MakeSizeHumanReadable(totalSize, false);
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size, false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagerfiveKey", "available");
                editor.commit();
                Intent intent1 = new Intent(WallpaperForU.context, DownloadServiceFive.class);
                // Stopping the service only runs onDestroy, which does nothing beyond super, and
                // touches no static state.
                WallpaperForU.context.stopService(intent1);
            }

            @Override
            public void preDownload(DownloadTask downloadTask) {
                long ID = downloadTask.getDownloadId();
                // A zero speed makes updateProcess skip repaints until the task stores a real
                // speed.
                DownloadMap.mNetworkSpeedMap.put(ID,Long.valueOf(0));
                // Recorded before any bytes arrive, so the size column holds the "-" placeholder.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
            }

            @Override
            public void errorDownload(DownloadTask downloadTask, Throwable error) {

                // Frees the slot first, so a new download can claim the key while the failure is
                // still being recorded.
                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagerfiveKey", "available");
                editor.commit();
                // The failed download is recorded as FAILED, its notification is removed and the service
                // stops, as on the finish path.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
                mNotificationManager.cancel((int) id);
                WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceFive.class));

            }
        };
        try {
            // The constructor can throw MalformedURLException, which the catch below routes to the
            // listener's error path.
            DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
            // Registered under id so the pause receiver can find and cancel it.
            DownloadMap.dtMap.put(id, dt);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb onward plain execute() runs AsyncTasks one after another, so the
                // thread pool lets this download run alongside other tasks.
                dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                dt.execute();
            }
        } catch (MalformedURLException std) {
            // Passes a null task, which errorDownload tolerates because it uses the static id
            // rather than the task.
            dtl.errorDownload(null, std);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
