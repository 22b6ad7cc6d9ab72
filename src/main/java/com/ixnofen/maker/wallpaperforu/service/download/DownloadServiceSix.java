/*
 * Runs one download in a notification slot and shows its progress in a custom notification.
 * onStartCommand copies the name, URL and id from the Intent into static fields, then calls
 * notification(), which posts an ongoing notification and starts a DownloadTask whose listener
 * reports back. Every method and nested receiver reads and rebuilds the same static notification
 * state, so only one download's values are held at a time. The listener records each stage
 * (IN_PROGRESS, COMPLETED, FAILED, PAUSED) through Json.addEntryToJsonFile and refreshes the
 * dashboard when it is running. Finishing, failing, swiping the notification or removing the task
 * writes "available" under the slot's preference key.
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

public class DownloadServiceSix extends Service {
    /**
     * Static, so the nested receivers and the listener can rebuild and repost the notification
     * without a service instance; each new start overwrites these values.
     */
    static NotificationCompat.Builder mBuilder;
    static Notification notification;
    static long mLastTimeStamp=System.currentTimeMillis();
    static NotificationManager mNotificationManager;
    static RemoteViews remoteViews;
    static String name,url;
    static long id;
    public DownloadServiceSix() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Keeps the download's details in the static fields before notification() reads them, so the
     * order of these steps matters.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        name=intent.getStringExtra("NAME");
        url=intent.getStringExtra("URL");
        id=intent.getLongExtra("ID",0);
        // Ties this download id to the preference key that this class marks "available" once the
        // slot is free again.
        DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagersixKey");
        notification();
        // START_NOT_STICKY: if the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    /**
     * Runs when the app's task is swiped from recents. It frees the slot and removes this
     * download's notification.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SharedPreferences.Editor prefsEditor = WallpaperForU.sharedpreferences.edit();
        prefsEditor.putString("cordDownloadManagersixKey", "available");
        prefsEditor.commit();
        mNotificationManager.cancel((int)id);
    }

/**
 * Binary steps with two decimals, for example 1536 gives "1.50 kB" and 3,145,728 gives "3.00 MB";
 * the GB branch covers anything from 1024 MB upward.
 */
public static String formatBytes(long bytes)
{
        if (bytes < 1024)
        return String.format("%d B", bytes);
        else if (bytes < (1024 * 1024))
        return String.format("%.2f kB", bytes / 1024F);
        else if (bytes < (1024 * 1048576))
        return String.format("%.2f MB", (bytes / 1024F) / 1024F);
        else
        return String.format("%.2f GB", ((bytes / 1024F) / 1024F) / 1024F);
        }


/**
 * Takes whole seconds and truncates, for example 59 gives "59 Seconds remaining", 150 gives "2
 * Minutes remaining" and 7300 gives "2 Hours remaining".
 */
public static String formatTime(long time)
{
        if (time < 60)
        return String.format("%d Seconds remaining", time);
        else if (time < (60 * 60))
        return String.format("%d Minutes remaining", time / 60);
        else
        return String.format("%d Hours remaining", (time / 60) / 60);
        }

    @SuppressLint("DefaultLocale")
    public static String MakeSizeHumanReadable(long size, boolean si)
    {
        // si selects decimal units (1000, "kB") or binary units (1024, "KiB").
        int unit = si ? 1000 : 1024;

        // Sizes below one unit print as raw bytes, except that 0 and -1 print as "-".
        if (size < unit)
            return size == -1 || size == 0 ? "-" : size + " B";

        // exp counts how many whole units fit, for example with 1536 and 1024 the result is 1,
        // which gives "Ki" and 1536/1024 = "1.5 KiB".
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre).replace("-1 B","-").replace("0 B","-");
    }


/**
 * Posts the ongoing notification with a pause button, then creates the DownloadTask and runs it.
 * PlayBroadcastReceiver calls it again to resume, and that builds a fresh task for the same static
 * id, url and name.
 */
public static void notification(){


    remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
    Intent open_intent = new Intent(WallpaperForU.context , DashBoard.class);
    open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context , 0, open_intent, 0);
    Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
    // Removing the notification fires SwipeBroadcastReceiver, which only frees the slot.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0);
    mBuilder =
            new NotificationCompat.Builder(WallpaperForU.context)
                    .setSmallIcon(R.drawable.ic_n)
                    .setOngoing(true)
                    .setDeleteIntent(pendingIntent)
                    .setContentIntent(pIntent);

    notification = mBuilder.build();
    // The layout is attached as the notification's content view, and the texts set after this go
    // into that same RemoteViews object before it is posted.
    notification.contentView = remoteViews;

    remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
    remoteViews.setTextViewText(R.id.notification_title, name);
    remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");


    Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
    // FLAG_UPDATE_CURRENT reuses any earlier pause PendingIntent with request code 0 and refreshes
    // its extras.
    PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
    mNotificationManager  =
            (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Uses the download id, cast to int, as the notification id, so later posts with the same id
    // replace this one.
    mNotificationManager.notify((int)id, notification);


    DownloadTaskListener dtl = new DownloadTaskListener() {

        @Override
        public void updateProcess(DownloadTask downloadTask) {
            long currentTimeStamp=System.currentTimeMillis();

            // refresh the notification at most every two seconds
            if(currentTimeStamp-mLastTimeStamp>2000) {

                // Progress figures are read from the shared DownloadMap tables, keyed by the
                // task's id.
                long ID = downloadTask.getDownloadId();
                long percent = DownloadMap.mDownloadPercentMap.get(ID);
                long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
                long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
                String ds = formatBytes(downloadedSize);
                long totalSize = DownloadMap.mTotalSizeMap.get(ID);
                String dt = formatBytes(totalSize);
                String sizeText = ds + "/" + dt;
                // Until a speed is known (preDownload seeds 0), the notification is left unchanged
                // so that the division below never divides by zero.
                if (networkspeed != 0) {

                    // Example: 6,000,000 bytes remaining at a speed value of 100 gives 6,000,000 /
                    // 100,000 = 60, which shows "1 Minutes remaining".
                    long time = ((totalSize - downloadedSize) / (1000 * networkspeed));
                    String timeRemaining = formatTime(time);

                    notification.contentView = remoteViews;
                    remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
                    remoteViews.setTextViewText(R.id.notification_title, name);
                    remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
                    remoteViews.setTextViewText(R.id.notification_speed, sizeText);
                    remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
                    remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);

                    mNotificationManager.notify((int) id, notification
                    );
                }
                // The timestamp moves forward even when the speed is 0, so the next try still
                // waits another two seconds.
                mLastTimeStamp = currentTimeStamp;
            }
        }

@SuppressLint("DefaultLocale")
@Override
public void finishDownload(DownloadTask downloadTask) {



// This local id comes from the task and is used for the Json entry, while the notification below
// is posted under the class's static id.
final long id=downloadTask.getDownloadId();


        final long totalSize = DownloadMap.mTotalSizeMap.get(id);
        String dt = formatBytes(totalSize);
        String sizeText = dt + "/" + dt;

        Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
        open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);

        // The builder is not ongoing and has no delete intent, so the finished notification can be
        // dismissed without firing SwipeBroadcastReceiver.
        mBuilder =
                new NotificationCompat.Builder(WallpaperForU.context)
                        .setSmallIcon(R.drawable.ic_n)
                        .setOngoing(false)
                        .setContentIntent(pIntent);

        notification = mBuilder.build();
        notification.contentView = remoteViews;


        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
        // The button now shows a clear icon and sends ClearBroadcastReceiver's intent for this id
        // instead of pausing.
        remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
        remoteViews.setTextViewText(R.id.notification_title, name);
        remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
        remoteViews.setTextViewText(R.id.notification_speed, sizeText);
        remoteViews.setTextViewText(R.id.notification_percent, "100%");
        remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);

        mNotificationManager.notify((int) DownloadServiceSix.id, DownloadServiceSix.notification
        );
        // The stored size uses binary units with one decimal, for example "2.5 MiB", unlike the
        // "2.50 MB" text in the notification.
        String size=MakeSizeHumanReadable(totalSize, false);
        Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url,"",size,false);

        if(DashBoard.isDashboardRunning)DashBoard.refreshlist(DashBoard.sDashboard);

        SharedPreferences.Editor prefsEditor = WallpaperForU.sharedpreferences.edit();
        prefsEditor.putString("cordDownloadManagersixKey", "available");
        prefsEditor.commit();

        // The slot is freed before the service stops itself.
        Intent intent1 = new Intent(WallpaperForU.context, DownloadServiceSix.class);
        WallpaperForU.context.stopService(intent1);
        }

@Override
public void preDownload(DownloadTask downloadTask) {


final long ID = downloadTask.getDownloadId();
        // Seeds a speed of 0 so that updateProcess has an entry to read and skips updates until
        // the task reports a real speed.
        DownloadMap.mNetworkSpeedMap.put(ID, 0L);

        // The size is unknown at this point and is stored as "-".
        Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "","-",false);
        if(DashBoard.isDashboardRunning)DashBoard.refreshlist(DashBoard.sDashboard);

        }

// Uses the static id rather than the task's, because the malformed-URL path below calls this with
// a null task.
@Override
public void errorDownload(DownloadTask downloadTask, Throwable error) {

        SharedPreferences.Editor prefsEditor = WallpaperForU.sharedpreferences.edit();
        prefsEditor.putString("cordDownloadManagersixKey", "available");
        prefsEditor.commit();
        // The failed download is recorded as FAILED, its notification is removed and the service
        // stops, as on the finish path.
        Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
        if (DashBoard.isDashboardRunning) {
            DashBoard.refreshlist(DashBoard.sDashboard);
        }
        // Unlike finishDownload, which replaces the notification, this removes it completely.
        mNotificationManager.cancel((int) id);
        WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceSix.class));
        }
        };
        // On a malformed URL no task starts; errorDownload records it as failed and frees the slot.
        try {
        DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url,name, WallpaperForU.dir_Download, dtl,false);
        DownloadMap.dtMap.put(id, dt);
        // From Honeycomb on, plain execute() runs AsyncTasks one after another, so the thread pool
        // is needed to let this download run alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        dt.execute();
        }
        } catch (MalformedURLException e) {
            dtl.errorDownload(null, e);
        }



        }

    /**
     * Handles the pause button. It cancels the task stored under the static id, or every stored
     * task if none has that id, records PAUSED and reposts a dismissible notification whose button
     * resumes the download.
     */
    public static final class PauseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A NullPointerException from this lookup or cancel is caught and ignored, so the
                // PAUSED entry and notification below are still written.
                if (DownloadMap.dtMap.containsKey(id)) {
                    DownloadTask dt = DownloadMap.dtMap.get(id);
                    dt.cancel();
                } else if (DownloadMap.dtMap.size() > 0) {
                    for (DownloadTask dt : DownloadMap.dtMap.values()) {
                        dt.cancel();
                    }
                }
            }catch(NullPointerException e){}
            final long l=DownloadMap.mDownloadPercentMap.get(id);
            // Reads the last progress figures stored in DownloadMap for this id.
            String size=MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf( id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);
            long percent = DownloadMap.mDownloadPercentMap.get(id);
            long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
            long networkspeed = DownloadMap.mNetworkSpeedMap.get(id);
            String ds = formatBytes(downloadedSize);
            long totalSize = DownloadMap.mTotalSizeMap.get(id);
            String dt = formatBytes(totalSize);
            String sizeText = ds + "/" + dt;

            // A new RemoteViews replaces the old one, so later updates start from the plain
            // layout.
            remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
            Intent open_intent = new Intent(WallpaperForU.context , DashBoard.class);
            open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context , 0, open_intent, 0);
            Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);
            mBuilder =
                    new NotificationCompat.Builder(WallpaperForU.context)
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
            remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
            remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);


            // The same button now sends PlayBroadcastReceiver's intent; FLAG_UPDATE_CURRENT keeps
            // a single play PendingIntent.
            Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
            mNotificationManager.notify((int) id, notification);


        }
    }

    /**
     * Resumes by calling notification() again, which starts a new task and sets the ongoing
     * notification back to its pause state.
     */
    public static final class PlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            notification();
            if(DashBoard.isDashboardRunning)DashBoard.refreshlist(DashBoard.sDashboard);

        }

    }

    /**
     * Only marks the slot available; it does not cancel any running task.
     */
    public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor prefsEditor = WallpaperForU.sharedpreferences.edit();
            prefsEditor.putString("cordDownloadManagersixKey", "available");
            prefsEditor.commit();
        }

    }


    /**
     * Nothing is released here; the download's state lives in static fields and DownloadMap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
