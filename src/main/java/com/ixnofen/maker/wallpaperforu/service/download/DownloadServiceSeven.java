/*
 * Runs one image download as a started service and mirrors its progress in a custom notification
 * with pause and resume buttons. onStartCommand stores the name, url and id in static fields,
 * which notification(), the task listener and the nested receivers all read, so a later start
 * replaces the values an earlier one's receivers act on. notification() posts an ongoing
 * notification, builds a DownloadTask with a listener and runs it. The listener throttles progress
 * redraws and writes IN_PROGRESS, COMPLETED or FAILED entries through Json. On finish, error,
 * swipe or task removal, the "cordDownloadManagersevenKey" preference is set back to "available".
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

public class DownloadServiceSeven extends Service {
    /**
     * Time of the last progress redraw, shared by every listener instance; it starts at class
     * load, so the first update inside two seconds of that is skipped.
     */
    static long mLastTimeStamp = System.currentTimeMillis();
    /**
     * State shared between the service, the listener and the static receivers; the receivers
     * depend on notification() having set mNotificationManager, remoteViews and notification
     * first.
     */
    static RemoteViews remoteViews;
    static NotificationCompat.Builder mBuilder;
    static NotificationManager mNotificationManager;
    static String url, name;
    static Notification notification;
    static long id;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        name = intent.getStringExtra("NAME");
        url = intent.getStringExtra("URL");
        // A missing "ID" extra gives 0, and the cast to int makes this the notification id too.
        id = intent.getLongExtra("ID", 0);
        // Links this download's id to the preference key that the finish, error, swipe and
        // task-removed paths set to "available".
        DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagersevenKey");
        notification();
        // START_NOT_STICKY: if the process is killed, the service is not recreated and the static
        // state is not rebuilt.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app from recents frees the preference key and drops the notification, but
        // does not cancel the DownloadTask itself.
        SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
        editor.putString("cordDownloadManagersevenKey", "available");
        editor.commit();
        mNotificationManager.cancel((int) id);
    }

    public static String formatBytes(long bytes) {
        // Divides by 1024 per step and picks the first unit the value fits under; for example 1536
        // gives "1.50 kB" and 5242880 gives "5.00 MB". Only byte counts are printed as whole
        // numbers.
        return bytes < 1024 ? String.format("%d B", bytes) : bytes < 1024 * 1024 ? String.format("%.2f kB", (float) bytes / 1024) : bytes < 1024 * 1024 * 1024 ? String.format("%.2f MB", (float) bytes / 1024 / 1024) : String.format("%.2f GB", (float) bytes / 1024 / 1024 / 1024);
    }

    public static String formatTime(long time) {
        // Truncates rather than rounds, so 59 gives "59 Seconds remaining", 3599 gives "59 Minutes
        // remaining" and 7200 gives "2 Hours remaining".
        return time < 60 ? String.format("%d Seconds remaining", time) : time < 60 * 60 ? String.format("%d Minutes remaining", time / 60) : String.format("%d Hours remaining", time / 60 / 60);
    }

    @SuppressLint("DefaultLocale")
    public static String MakeSizeHumanReadable(long bytes, boolean si)
    {
        // The exponent is floor(log(bytes)/log(unit)), and character exponent-1 of the prefix
        // string picks the letter. For example, 1572864 with si false gives exponent 2, 'M' and
        // "1.5 MiB". Values below the unit skip the logarithm, so 0 and -1 print as "0 B" and "-1
        // B", which become "-".
        int unit = si ? 1000 : 1024;
        String hr = bytes < unit
                ? bytes + " B"
                : String.format("%.1f %sB", bytes / Math.pow(unit, (int)(Math.log(bytes) / Math.log(unit))), (si ? "kMGTPE" : "KMGTPE").charAt((int)(Math.log(bytes) / Math.log(unit)) - 1) + (si ? "" : "i"));
        return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
    }

    public static void notification() {
        // A fresh RemoteViews is built on each call, so a resume from PlayBroadcastReceiver starts
        // again from the "Speeding up download" text with the progress bar empty.
        remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
        Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
        open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens DashBoard. SINGLE_TOP reuses it if it is already on top
        // of its task.
        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
        Intent intent = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent, 0);
        // Ongoing, so a running download's notification cannot be dismissed. The delete intent of
        // the paused notification fires SwipeBroadcastReceiver, which frees the slot.
        mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(true).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
        notification = mBuilder.build();
        notification.contentView = remoteViews;
        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
        remoteViews.setTextViewText(R.id.notification_title, name);
        remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
        Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT keeps one pending intent for PauseBroadcastReceiver. The receiver
        // reads the static id rather than an extra, so the intent carries no data.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
        mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify((int) id, notification);
        // Callbacks from DownloadTask. They look progress up in the DownloadMap maps by the task's
        // id, but the error path uses the static id because it can be called with a null task.
        DownloadTaskListener dtl = new DownloadTaskListener() {

            @Override
            public void updateProcess(DownloadTask downloadTask) {
                long now = System.currentTimeMillis();
                // Throttle notification updates to one every two seconds
                if (now - mLastTimeStamp <= 2000) {
                    return;
                }
                long ID = downloadTask.getDownloadId();
                // Unboxing requires the task to have filled all four maps for this id before it
                // reports progress.
                long percent = DownloadMap.mDownloadPercentMap.get(ID);
                long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
                long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
                String ds = formatBytes(downloadedSize);
                long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                String dt = formatBytes(totalSize);
                String sizeText = ds + "/" + dt;
                if (networkspeed != 0) {
                    // Remaining bytes are divided by 1000 times the speed value. For example,
                    // 5000000 remaining at speed 50 gives 100, shown as "1 Minutes remaining".
                    long time = (totalSize - downloadedSize) / (1000 * networkspeed);
                    String timeRemaining= formatTime(time);

                    notification.contentView = remoteViews;
                    remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
                    remoteViews.setTextViewText(R.id.notification_title, name);
                    remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
                    remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                    remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
                    remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
                    mNotificationManager.notify((int) id, notification);
                }

                // Updated even when the speed is zero, so a zero-speed tick still holds off the
                // next redraw for two seconds.
                mLastTimeStamp = now;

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
                // A new builder that is not ongoing and has no delete intent, so the finished
                // notification can be swiped away without firing SwipeBroadcastReceiver. The slot
                // is freed further down in this method.
                mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setContentIntent(pIntent);
                notification = mBuilder.build();
                notification.contentView = remoteViews;
                // The pause button becomes a clear button, wired to the intent
                // ClearBroadcastReceiver builds for this id. The RemoteViews from notification()
                // is reused, so its layout carries over.
                remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
                remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
                remoteViews.setTextViewText(R.id.notification_title, name);
                remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
                remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                remoteViews.setTextViewText(R.id.notification_percent, "100%");
                remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
                mNotificationManager.notify((int) id, notification);
                // The JSON entry stores the binary-unit size string, such as "1.5 MiB", while the
                // notification shows formatBytes text.
                String size=MakeSizeHumanReadable(totalSize,false);
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size, false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }

                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagersevenKey", "available");
                editor.commit();
                // Stopping the service does not clear the static fields, so the receivers can
                // still read them afterwards.
                Intent intent = new Intent(WallpaperForU.context, DownloadServiceSeven.class);
                WallpaperForU.context.stopService(intent);

            }

            @Override
            public void preDownload(DownloadTask downloadTask) {
                long ID = downloadTask.getDownloadId();
                // A zero speed makes updateProcess skip redraws until the task reports a real
                // speed. The IN_PROGRESS entry has "-" as its size because the total is not known
                // yet.
                DownloadMap.mNetworkSpeedMap.put(ID, 0L);
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
            }

            @Override
            public void errorDownload(DownloadTask downloadTask, Throwable error) {
                // This also runs for a MalformedURLException, before any task exists or is
                // started.
                SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
                editor.putString("cordDownloadManagersevenKey", "available");
                editor.commit();
                // The failed download is recorded as FAILED, its notification is removed and the service
                // stops, as on the finish path.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist(DashBoard.sDashboard);
                }
                mNotificationManager.cancel((int) id);
                WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceSeven.class));
            }
        };
        try {
            DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
            DownloadMap.dtMap.put(id, dt);
            // On Honeycomb and later, AsyncTask runs serially by default, so the thread pool lets
            // this download run alongside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                dt.execute();
            }
        } catch (MalformedURLException e) {
            // The null task is safe here because errorDownload reads only static fields.
            dtl.errorDownload(null, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels the running task and redraws the notification as paused, with a resume button that
     * fires PlayBroadcastReceiver.
     */
    public static final class PauseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // If no task is stored under the current id, every task in dtMap is cancelled
                // instead. A NullPointerException from a null map value is swallowed so the paused
                // notification still appears.
                if(DownloadMap.dtMap.containsKey(id))
                {
                    DownloadTask dt= DownloadMap.dtMap.get(id);
                    dt.cancel();
                }else{
                    if(DownloadMap.dtMap.size()>0)
                    {
                        for (DownloadTask dt : DownloadMap.dtMap.values())
                        {
                            dt.cancel();

                        }
                    }
                }
            }
            catch (NullPointerException ignored)
            {

            }

            long l = DownloadMap.mDownloadPercentMap.get(id);
            // The map lookups below unbox, so the percent, size, total and speed maps must already
            // hold entries for id, as they do once the task has reported progress.
            String size=MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id),false);
            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);
            long percent = DownloadMap.mDownloadPercentMap.get(id);
            long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
            DownloadMap.mNetworkSpeedMap.get(id).longValue();
            String ds = formatBytes(downloadedSize);
            long totalSize = DownloadMap.mTotalSizeMap.get(id);
            String dt = formatBytes(totalSize);
            String sizeText = ds + "/" + dt;
            remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
            Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
            open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
            Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);
            // Paused is not ongoing and keeps the delete intent, so swiping it away frees the
            // preference key through SwipeBroadcastReceiver.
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
            // This uses request code 0 like the pause intent. They stay separate pending intents
            // because they target different receiver classes.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
            mNotificationManager.notify((int) id, notification);
        }

    }

    /**
     * Resumes by calling notification() again. It builds a new DownloadTask for the same static
     * id, url and name and replaces the entry in dtMap.
     */
    public static final class PlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            notification();

            if (DashBoard.isDashboardRunning) {
                DashBoard.refreshlist(DashBoard.sDashboard);
            }
        }
    }

    /**
     * Runs when a notification carrying this delete intent is dismissed. Only the preference is
     * reset; the task and the DownloadMap entries are left as they are.
     */
    public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManagersevenKey", "available");
            editor.commit();

        }
    }
}
