/*
 * Runs one download slot as a started Android service. The start intent's name, URL and id go into
 * static fields that the nested receivers also read, so the slot handles one download at a time.
 * notification() posts a custom progress notification and starts a DownloadTask. The task's
 * listener refreshes that notification at most every two seconds and records the download as
 * IN_PROGRESS, COMPLETED or FAILED through addEntryToJsonFile. The pause button cancels the task
 * and shows a paused notification whose button calls notification() again. Finishing, failing,
 * swiping the paused notification or removing the app's task writes "available" under the slot's
 * preference key.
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
import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.WallpaperForU;
import com.ixnofen.maker.wallpaperforu.download.DownloadTask;
import com.ixnofen.maker.wallpaperforu.download.DownloadTaskListener;

import java.net.MalformedURLException;
import java.util.Iterator;

import static com.ixnofen.maker.wallpaperforu.Json.addEntryToJsonFile;
import static com.ixnofen.maker.wallpaperforu.WallpaperForU.context;
import static com.ixnofen.maker.wallpaperforu.WallpaperForU.dir_Download;
import static com.ixnofen.maker.wallpaperforu.WallpaperForU.sharedpreferences;
import static com.ixnofen.maker.wallpaperforu.download.DownloadMap.dtMap;
import static com.ixnofen.maker.wallpaperforu.download.DownloadMap.mDownloadPercentMap;
import static com.ixnofen.maker.wallpaperforu.download.DownloadMap.mDownloadSizeMap;
import static com.ixnofen.maker.wallpaperforu.download.DownloadMap.mNetworkSpeedMap;
import static com.ixnofen.maker.wallpaperforu.download.DownloadMap.mSlotKeyMap;
import static com.ixnofen.maker.wallpaperforu.download.DownloadMap.mTotalSizeMap;

public class DownloadServiceThirteen extends Service {

    /**
     * Static so that the broadcast receivers, which get no reference to the service, can rebuild
     * and repost the same notification; each new start overwrites them, replacing the details of
     * any download already running in this slot.
     */
    static NotificationManager mNotificationManager;
    static NotificationCompat.Builder mBuilder;
    static String name, url;
    /**
     * Used both as the DownloadTask key in the shared maps and, cast to int, as the notification
     * id; it is 0 when the start intent has no ID extra.
     */
    static long id;
    static RemoteViews remoteViews;
    static Notification notification;
    /**
     * Set when the class loads and after each throttled progress check, so the first progress
     * refresh appears only once two seconds have passed since one of those moments.
     */
    static long mLastTimeStamp = System.currentTimeMillis ( );

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        name = intent.getStringExtra ( "NAME" );
        url = intent.getStringExtra ( "URL" );
        id = intent.getLongExtra ( "ID", 0 );
        // Ties this download id to the slot's preference key, so code reading mSlotKeyMap can tell
        // which slot owns the download.
        mSlotKeyMap.put ( id, "cordDownloadManagerthirteenKey" );
        notification ( );

        // If the process is killed, the system does not recreate the service just to deliver a
        // null intent, so the extras above are read without a null check.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the user removes the app's task; it frees the slot and removes this
        // download's notification.
        SharedPreferences.Editor editor = sharedpreferences.edit ( );
        editor.putString ( "cordDownloadManagerthirteenKey", "available" );
        editor.commit ( );
        mNotificationManager.cancel ( (int) id );

    }

    public static String formatBytes(long bytes) {
        // Uses binary thresholds, two decimals and the default locale: 1536 gives 1536/1024 =
        // "1.50 kB", 5242880 gives "5.00 MB", and anything below 1024 gives the raw count, such as
        // "512 B".
        return (bytes < 1024) ? String.format ( "%d B", bytes ) : (bytes < 1048576) ? String.format ( "%.2f kB", (float) bytes / 1024 ) : (bytes < 1073741824) ? String.format ( "%.2f MB", (float) bytes / 1024 / 1024 ) : String.format ( "%.2f GB", (float) bytes / 1024 / 1024 / 1024 );
    }

    public static String formatTime(long seconds) {
        // Integer division truncates: 125 gives 125/60 = "2 Minutes remaining", 7199 gives "1
        // Hours remaining", and under 60 the raw count is shown.
        return (seconds < 60) ? String.format ( "%d Seconds remaining", seconds ) : (seconds < 3600) ? String.format ( "%d Minutes remaining", seconds / 60 ) : String.format ( "%d Hours remaining", seconds / 60 / 60 );
    }

    @SuppressLint("DefaultLocale")
    public static String MakeSizeHumanReadable(long size, boolean SI) {
        int thousand = SI ? 1000 : 1024;
        String hr;
        if (size < thousand) {
            hr = size + " B";
        } else {
            // exp is the floor of log base thousand of size, and it picks the prefix. With SI
            // false, 1536 gives log(1536)/log(1024) ≈ 1.06, so exp is 1, the prefix is "Ki" and
            // the text is 1536/1024 = "1.5 KiB". With SI true the same size gives "1.5 kB".
            int exp = (int) (Math.log ( size ) / Math.log ( thousand ));
            String pre = (SI ? "kMGTPE" : "KMGTPE").charAt ( exp - 1 ) + (SI ? "" : "i");
            hr = String.format ( "%.1f %sB", size / Math.pow ( thousand, exp ), pre );
        }
        // Sizes 0 and -1 become "-", the same placeholder the listener stores for an unknown size;
        // other values below the unit, negatives included, keep the "n B" form.
        return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
    }

    public static void notification() {

        // A fresh RemoteViews shows the layout's defaults, so only the title, status text and
        // button are set until the listener's first refresh fills in size, percent and progress.
        remoteViews = new RemoteViews ( context.getPackageName ( ), R.layout.download_notification );
        Intent open_intent = new Intent ( context, DashBoard.class );
        open_intent.setFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // Tapping the notification opens DashBoard, reusing it if it is already on top.
        PendingIntent pIntent = PendingIntent.getActivity ( context, 0, open_intent, 0 );
        Intent intent = new Intent ( context, SwipeBroadcastReceiver.class );
        // Fires SwipeBroadcastReceiver if the user dismisses the notification; while it is ongoing
        // it cannot be swiped away.
        PendingIntent pendingIntent = PendingIntent.getBroadcast ( context.getApplicationContext ( ), 0, intent, 0 );
        mBuilder = new NotificationCompat.Builder ( context )
                .setSmallIcon ( R.drawable.ic_n )
                .setOngoing ( true )
                .setDeleteIntent ( pendingIntent )
                .setContentIntent ( pIntent );
        notification = mBuilder.build ( );
        // The layout is attached through contentView, so later changes to remoteViews take effect
        // each time this same notification object is posted again.
        notification.contentView = remoteViews;
        remoteViews.setImageViewResource ( R.id.notification_pause, R.drawable.ic_pause );
        remoteViews.setTextViewText ( R.id.notification_title, name );
        remoteViews.setTextViewText ( R.id.notification_time, "Speeding up download" );
        Intent pauseIntent = new Intent ( context, PauseBroadcastReceiver.class );
        // FLAG_UPDATE_CURRENT keeps a single pause PendingIntent; the intent needs no extras
        // because PauseBroadcastReceiver reads the static id.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast ( context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        remoteViews.setOnClickPendingIntent ( R.id.notification_pause, pausePendingIntent );
        mNotificationManager = (NotificationManager) context.getSystemService ( Context.NOTIFICATION_SERVICE );
        // Posting again later with the same id replaces this notification instead of adding a
        // second one.
        mNotificationManager.notify ( (int) id, notification );


        // Reads progress from the shared DownloadMap maps keyed by the task's id; each map must
        // already hold that id, because unboxing a missing Long throws NullPointerException.
        DownloadTaskListener dtl = new DownloadTaskListener ( ) {
            @Override
            public void updateProcess(DownloadTask downloadTask) {
                //this will use less performance of the phone

                long now = System.currentTimeMillis ( );
                // Refreshes at most once per 2000 ms; the timestamp is reset after every passing
                // check, even when the speed is zero and nothing is shown.
                if (now - mLastTimeStamp > 2000) {

                    long ID = downloadTask.getDownloadId ( );

                    long percent = mDownloadPercentMap.get ( ID );
                    long downloadedSize = mDownloadSizeMap.get ( ID );
                    long networkspeed = mNetworkSpeedMap.get ( ID );

                    String ds = formatBytes ( downloadedSize );
                    long totalSize = mTotalSizeMap.get ( ID );
                    String dt = formatBytes ( totalSize );
                    String sizeText = ds + "/" + dt;


                    // A zero speed, as seeded by preDownload, skips the refresh, which also keeps
                    // the next line from dividing by zero.
                    if (networkspeed != 0) {
                        // Divides the remaining size by 1000 times the speed value: 5,000,000 left
                        // at a speed of 500 gives 5,000,000 / 500,000 = 10, shown as "10 Seconds
                        // remaining".
                        long time = (totalSize - downloadedSize) / (1000 * networkspeed);
                        String timeRemaining = formatTime ( time );
                        notification.contentView = remoteViews;
                        remoteViews.setImageViewResource ( R.id.notification_pause, R.drawable.ic_pause );
                        remoteViews.setTextViewText ( R.id.notification_title, name );
                        remoteViews.setTextViewText ( R.id.notification_time, timeRemaining );
                        remoteViews.setTextViewText ( R.id.notification_speed, sizeText );
                        remoteViews.setTextViewText ( R.id.notification_percent, percent + "%" );
                        remoteViews.setProgressBar ( R.id.notification_progressbar, 100, (int) percent, false );
                        mNotificationManager.notify ( (int) id, notification );

                    }
                    mLastTimeStamp = now;
                }


            }

            @Override
            public void finishDownload(DownloadTask downloadTask) {

                // Builds a non-ongoing notification that reuses remoteViews and turns the pause
                // button into a clear button bound to ClearBroadcastReceiver for this id; it has
                // no delete intent, so swiping it does not reach SwipeBroadcastReceiver.
                long ID = downloadTask.getDownloadId ( );
                long totalSize = mTotalSizeMap.get ( ID );
                String dt = formatBytes ( totalSize );
                // Shows the total on both sides, such as "2.00 MB/2.00 MB", because the download
                // is complete.
                String sizeText = dt + "/" + dt;
                Intent open_intent = new Intent ( context, DashBoard.class );
                open_intent.setFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                PendingIntent pIntent = PendingIntent.getActivity ( context, 0, open_intent, 0 );
                mBuilder = new NotificationCompat.Builder ( context )
                        .setSmallIcon ( R.drawable.ic_n )
                        .setOngoing ( false )
                        .setContentIntent ( pIntent );
                notification = mBuilder.build ( );
                notification.contentView = remoteViews;
                remoteViews.setImageViewResource ( R.id.notification_pause, R.drawable.ic_clear );
                remoteViews.setOnClickPendingIntent ( R.id.notification_pause, ClearBroadcastReceiver.pendingIntent ( id ) );
                remoteViews.setTextViewText ( R.id.notification_title, name );
                remoteViews.setTextViewText ( R.id.notification_time, "Click to Open" );
                remoteViews.setTextViewText ( R.id.notification_speed, sizeText );
                remoteViews.setTextViewText ( R.id.notification_percent, "100%" );
                remoteViews.setProgressBar ( R.id.notification_progressbar, 100, 100, false );
                mNotificationManager.notify ( (int) id, notification );

                // The JSON entry uses the binary form, so 2097152 bytes is stored as "2.0 MiB"
                // while the notification shows "2.00 MB".
                String size = MakeSizeHumanReadable ( totalSize, false );
                addEntryToJsonFile (context,  String.valueOf ( ID ), "IMAGE", "", 0, "COMPLETED", dir_Download, name, url, "", size, false );
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist ( DashBoard.sDashboard );
                }
                // commit() writes synchronously, so the slot reads "available" before the service
                // is stopped; stopping does not clear the static fields.
                SharedPreferences.Editor editor = sharedpreferences.edit ( );
                editor.putString ( "cordDownloadManagerthirteenKey", "available" );
                editor.commit ( );
                Intent intent1 = new Intent ( context, DownloadServiceThirteen.class );
                context.stopService ( intent1 );


            }

            @Override
            public void preDownload(DownloadTask downloadTask) {
                long ID = downloadTask.getDownloadId ( );
                // Seeds the speed with 0 so that updateProcess can unbox it before any speed is
                // measured; the size is not known yet, so "-" is stored.
                mNetworkSpeedMap.put ( ID, 0L );
                addEntryToJsonFile (context,  String.valueOf ( ID ), "IMAGE", "", 0, "IN_PROGRESS", dir_Download, name, url, "", "-", false );
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist ( DashBoard.sDashboard );
                }

            }

            @Override
            public void errorDownload(DownloadTask downloadTask, Throwable error) {
                // downloadTask can be null, as on the malformed-URL path below, so this callback
                // reads only the static fields.
                SharedPreferences.Editor editor = sharedpreferences.edit ( );
                editor.putString ( "cordDownloadManagerthirteenKey", "available" );
                editor.commit ( );
                // The failed download is recorded as FAILED, its notification is removed and the service
                // stops, as on the finish path.
                addEntryToJsonFile ( context, String.valueOf ( id ), "IMAGE", "", 0, "FAILED", dir_Download, name, url, "", "-", false );
                if (DashBoard.isDashboardRunning) {
                    DashBoard.refreshlist ( DashBoard.sDashboard );
                }
                mNotificationManager.cancel ( (int) id );
                context.stopService ( new Intent ( context, DownloadServiceThirteen.class ) );
            }
        };

        DownloadTask dt = null;
        try {
            dt = new DownloadTask ( context, id, url, name, dir_Download, dtl, false );
            // Registered under id before it starts, so PauseBroadcastReceiver can find and cancel
            // it.
            dtMap.put ( id, dt );
            // From Honeycomb on, execute() runs AsyncTasks one after another by default; the
            // thread pool executor lets this download run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dt.executeOnExecutor ( AsyncTask.THREAD_POOL_EXECUTOR );
            } else {
                dt.execute ( );
            }
        } catch (MalformedURLException e) {
            // invalid URL: the download is not started and is reported as failed
            dtl.errorDownload ( null, e );
        }
    }

    /**
     * Cancels the task for the current id, records the download as PAUSED, and replaces the
     * progress notification with a paused one that the user can swipe away; a NullPointerException
     * while cancelling is swallowed.
     */
    public static final class PauseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (dtMap.containsKey ( id )) {
                    DownloadTask dt = dtMap.get ( id );
                    dt.cancel ( );
                } else {
                    // When the current id has no task, every registered task is cancelled,
                    // including tasks started under other ids.
                    if (dtMap.size ( ) > 0) {
                        Iterator<DownloadTask> iterator = dtMap.values ( ).iterator ( );
                        while (iterator.hasNext ( )) {
                            DownloadTask dt = iterator.next ( );
                            dt.cancel ( );
                        }
                    }
                }
            } catch (NullPointerException e) {

            }

            long l = mDownloadPercentMap.get ( id );
            String size = MakeSizeHumanReadable ( mTotalSizeMap.get ( id ), false );
            // The entry stores the total size in binary form; the downloaded bytes and percent
            // appear only in the notification.
            addEntryToJsonFile (WallpaperForU.context,  String.valueOf ( id ), "IMAGE", "", 0, "PAUSED", dir_Download, name, url, "", size, false );
            long percent = mDownloadPercentMap.get ( id );
            long downloadedSize = mDownloadSizeMap.get ( id );
            mNetworkSpeedMap.get ( id ).longValue ( );

            String ds = formatBytes ( downloadedSize );
            long totalSize = mTotalSizeMap.get ( id );
            String dt = formatBytes ( totalSize );
            String sizeText = ds + "/" + dt;
            remoteViews = new RemoteViews ( WallpaperForU.context.getPackageName ( ), R.layout.download_notification );
            Intent open_intent = new Intent ( WallpaperForU.context, DashBoard.class );
            open_intent.setFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP );
            PendingIntent pIntent = PendingIntent.getActivity ( WallpaperForU.context, 0, open_intent, 0 );
            Intent intents = new Intent ( WallpaperForU.context, SwipeBroadcastReceiver.class );
            PendingIntent pendingIntent = PendingIntent.getBroadcast ( WallpaperForU.context.getApplicationContext ( ), 0, intents, 0 );
            // Not ongoing, so the user can swipe the paused notification away, which fires
            // SwipeBroadcastReceiver through the delete intent.
            mBuilder = new NotificationCompat.Builder ( WallpaperForU.context )
                    .setSmallIcon ( R.drawable.ic_n )
                    .setOngoing ( false )
                    .setDeleteIntent ( pendingIntent )
                    .setContentIntent ( pIntent );
            notification = mBuilder.build ( );
            notification.contentView = remoteViews;
            // The pause button becomes a download button whose click goes to
            // PlayBroadcastReceiver.
            remoteViews.setImageViewResource ( R.id.notification_pause, R.drawable.ic_download );
            remoteViews.setTextViewText ( R.id.notification_title, name );
            remoteViews.setTextViewText ( R.id.notification_time, "Paused" );
            remoteViews.setTextViewText ( R.id.notification_speed, sizeText );
            remoteViews.setTextViewText ( R.id.notification_percent, percent + "%" );
            remoteViews.setProgressBar ( R.id.notification_progressbar, 100, (int) percent, false );
            Intent playIntent = new Intent ( WallpaperForU.context, PlayBroadcastReceiver.class );
            PendingIntent playPendingIntent = PendingIntent.getBroadcast ( WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT );
            remoteViews.setOnClickPendingIntent ( R.id.notification_pause, playPendingIntent );
            mNotificationManager.notify ( (int) id, notification );
        }
    }

    public static final class PlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restarts through notification(), which posts a new ongoing notification and creates
            // a new DownloadTask for the same static id, URL and name, replacing the cancelled
            // task in dtMap.
            notification ( );
            if (DashBoard.isDashboardRunning) {
                DashBoard.refreshlist ( DashBoard.sDashboard );
            }
        }
    }

    /**
     * Handles a swipe on a paused notification by marking the slot available. An in-progress
     * notification is ongoing and cannot be swiped.
     */
    public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the slot is freed here; the JSON entry and the dtMap entry are left as they
            // are.
            SharedPreferences.Editor editor = sharedpreferences.edit ( );
            editor.putString ( "cordDownloadManagerthirteenKey", "available" );
            editor.commit ( );


        }
    }

    @Override
    public void onDestroy() {
        // No cleanup happens here; the static fields and the shared maps keep their values after
        // the service stops.
        super.onDestroy ( );
    }
}
