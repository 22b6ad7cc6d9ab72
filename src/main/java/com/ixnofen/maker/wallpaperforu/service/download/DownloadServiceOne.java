/*
 * Runs one wallpaper download per start request and mirrors its progress in a custom notification.
 * onStartCommand stores the name, URL and id in static fields, then calls notification(), which
 * posts the notification and starts a DownloadTask whose listener rewrites that notification on
 * progress, finish and error. The static fields are shared with the nested receivers: the pause,
 * play and swipe actions on the notification act on the same id and views. Progress figures are
 * read from the maps in DownloadMap, which the task fills, and the slot key in shared preferences
 * is set to "available" whenever the download ends, fails, is swiped away or its task is removed.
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
import java.util.Iterator;

public class DownloadServiceOne extends Service{
	
	/**
	 * Shared by the service, the listener and the receivers; each new start request overwrites
	 * them, so they describe only the most recent download.
	 */
	static String name,url;
	static long id;
	/**
	 * Set when the class loads and reset by each throttled progress update.
	 */
	static long mLastTimeStamp = System.currentTimeMillis();
	static NotificationManager mNotificationManager;
	static NotificationCompat.Builder mBuilder;
	static Notification notification;
	static RemoteViews remoteViews;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		// Read before notification() because that method builds the title and the task from these
		// fields.
		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		id = intent.getLongExtra("ID", 0);
		// Links this download id to the slot key that is later set back to "available".
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManageroneKey");
		notification();
		// START_NOT_STICKY: if the process is killed, the service is not recreated with a null
		// intent.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		// Frees the slot and removes the notification when the app's task is swiped out of
		// recents.
		SharedPreferences.Editor editor =WallpaperForU.sharedpreferences.edit();
		editor.putString("cordDownloadManageroneKey", "available");
		editor.commit();
		mNotificationManager.cancel((int)id);
	}
	
	/**
	 * Uses binary steps. For example, 1536 is at least 1024 and below 1048576, so it becomes 1536
	 * / 1024 = 1.5, shown as "1.50 kB".
	 */
	public static String formatBytes(long numBytes)
	{
		if(numBytes < 1024){
			return String.format("%d B", numBytes);
		}
		else if(numBytes < 1048576){
			float num = numBytes / 1024F;
			return String.format("%.2f kB", num);
		}
		else if(numBytes < 1073741824){
			float num = numBytes / 1024F / 1024F;
			return String.format("%.2f MB", num);
		}
		else{
			float num = numBytes / 1024F / 1024F / 1024F;
			return String.format("%.2f GB", num);
		}
	}
	
	/**
	 * Integer division drops the remainder. For example, 125 gives "2 Minutes remaining" and 7300
	 * gives 7300 / 3600 = 2, so "2 Hours remaining".
	 */
	public static String formatTime(long seconds)
	{
		if(seconds < 60) {
			return String.format("%d Seconds remaining", seconds);
		} else if(seconds < 3600) {
			return String.format("%d Minutes remaining", seconds/60);
		} else {
			return String.format("%d Hours remaining", seconds/60/60);
		}
	}
	
	
	/**
	 * The exponent is floor(log(bytes) / log(unit)) and picks the unit letter. For example, 1536
	 * with si false gives exponent 1, 1536 / 1024 = 1.5 and 'K' plus "i", so "1.5 KiB". Inputs of
	 * 0 or -1 come out as "-".
	 */
	@SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes, boolean si) {
	    // si selects powers of 1000 with plain prefixes; otherwise powers of 1024 with "i"
	    // prefixes.
	    int unit = si ? 1000 : 1024;
	    String hr = bytes < unit
	            ? bytes + " B"
	            : String.format("%.1f %sB", bytes / Math.pow(unit, (int) (Math.log(bytes) / Math.log(unit))), (si ? "kMGTPE" : "KMGTPE").charAt((int) (Math.log(bytes) / Math.log(unit)) - 1) + (si ? "" : "i"));
	    return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
	}
	
	
	/**
	 * Posts the in-progress notification, then creates and starts a fresh DownloadTask for the
	 * current static id, url and name. PlayBroadcastReceiver calls this again to resume.
	 */
	public static void notification()
	{
		// A new RemoteViews each time, so text and progress from an earlier pause or finish do not
		// carry over.
		remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
        Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
        open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
		Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
		// Ongoing, so a running download's notification cannot be swiped away. Swiping the paused
		// notification fires SwipeBroadcastReceiver, which frees the download slot.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0);
        mBuilder =
                new NotificationCompat.Builder(WallpaperForU.context)
                .setSmallIcon(R.drawable.ic_n).setOngoing(true).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
        notification = mBuilder.build();
        // Replaces the builder's default layout with the custom views. Later calls that change
        // remoteViews appear on the next notify with this id.
        notification.contentView = remoteViews;
        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
        remoteViews.setTextViewText(R.id.notification_title, name);
        remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
        Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT keeps one pause PendingIntent and refreshes its intent on each
        // rebuild.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context,  0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
        // Kept in a static field because the listener, onTaskRemoved and the receivers all post or
        // cancel through it.
        mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id cast to int serves as the notification id, so every later notify with it replaces
        // this notification.
        mNotificationManager.notify((int)id, notification) ;
        DownloadTaskListener dtl = new DownloadTaskListener() {

			@Override
			public void updateProcess(DownloadTask downloadTask)
			{

						  long now = System.currentTimeMillis();
						  // refresh the notification at most every two seconds
						  if (now - mLastTimeStamp > 2000) {
						    long ID = downloadTask.getDownloadId();
							// This map holds a percentage from 0 to 100. It feeds the percent
							// text and the progress bar. All four maps
							// must already hold entries for ID, or unboxing throws.
							long percent = DownloadMap.mDownloadPercentMap.get(ID);
							long downloadedSize= DownloadMap.mDownloadSizeMap.get(ID);
							long networkspeed= DownloadMap.mNetworkSpeedMap.get(ID);
							String ds = formatBytes(downloadedSize);
			                long totalSize = DownloadMap.mTotalSizeMap.get(ID);
			                String dt = formatBytes(totalSize);
			                String sizeText = ds+"/"+dt;
							// A zero speed, as seeded by preDownload, would divide by zero, so
							// nothing is redrawn until a speed is known. The timestamp is still
							// reset, so the next attempt waits another two seconds.
							if(networkspeed != 0){
								
							                
							                // Example: 5,000,000 bytes remaining at a speed value
							                // of 50 gives 5,000,000 / 50,000 = 100, shown by
							                // formatTime as "1 Minutes remaining".
							                long time      = (totalSize - downloadedSize) / (1000*networkspeed);
											String timeRemaining = formatTime(time);	
											
											notification.contentView = remoteViews;
									        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
									        remoteViews.setTextViewText(R.id.notification_title, name);
									        remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
									        remoteViews.setTextViewText(R.id.notification_speed, sizeText);
									        remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
									        remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int)percent,false);
									        mNotificationManager.notify((int)id, notification) ;
							}
							
						    mLastTimeStamp = now;
						  }
			}

			@Override
			public void finishDownload(final DownloadTask downloadTask) {
				
			                // Reuses the remoteViews from the progress phase and builds a new
			                // notification that is not ongoing and has no delete intent.
			                long ID = downloadTask.getDownloadId();
			                long totalSize = DownloadMap.mTotalSizeMap.get(ID);
			                String dt = formatBytes(totalSize);
			                String sizeText = dt+"/"+dt;
			                Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
			                open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			                PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
			                mBuilder =
			                        new NotificationCompat.Builder(WallpaperForU.context)
			                        .setSmallIcon(R.drawable.ic_n).setOngoing(false).setContentIntent(pIntent);
			                notification = mBuilder.build();
			                notification.contentView = remoteViews;
			                remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
			                // The pause button becomes a clear button whose PendingIntent comes
			                // from ClearBroadcastReceiver for this id.
			                remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
			                remoteViews.setTextViewText(R.id.notification_title, name);
			                remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
			                remoteViews.setTextViewText(R.id.notification_speed, sizeText);
			                remoteViews.setTextViewText(R.id.notification_percent,"100%");
			                remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100,false);
			                mNotificationManager.notify((int)id, notification) ;

			                
			                // The stored size uses binary units such as "KiB", while the
			                // notification text uses formatBytes.
			                String size = MakeSizeHumanReadable(totalSize, false);
				            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID) , "IMAGE", "",0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size,false);
				            if(DashBoard.isDashboardRunning)
			                {
			                	DashBoard.refreshlist(DashBoard.sDashboard);
			                }
				            
				            // The slot is released before the service stops, so another download
				            // can claim it.
				            SharedPreferences.Editor editor =WallpaperForU.sharedpreferences.edit();
				    		editor.putString("cordDownloadManageroneKey", "available");
				    		editor.commit();
				    		Intent intent2 = new Intent(WallpaperForU.context, DownloadServiceOne.class);
				    		WallpaperForU.context.stopService(intent2);
				            
				            
				}

			@Override
			public void preDownload(final DownloadTask downloadTask) {
				long iD = downloadTask.getDownloadId();
				// Seeds the speed map so updateProcess can unbox it and skips the remaining-time
				// estimate until the task reports a real speed.
				DownloadMap.mNetworkSpeedMap.put(iD, 0l);
                // Records the download as IN_PROGRESS, with "-" as its size until it completes.
                Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(iD), "IMAGE", "",0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);
                if(DashBoard.isDashboardRunning)
                {
                	DashBoard.refreshlist(DashBoard.sDashboard);
                }
			}

			@Override
			public void errorDownload(DownloadTask downloadTask, Throwable error) {
				// Uses the static id, not downloadTask, because the invalid-URL path below passes
				// a null task.
				SharedPreferences.Editor editor =WallpaperForU.sharedpreferences.edit();
	    		editor.putString("cordDownloadManageroneKey", "available");
	    		editor.commit();
	    		// The failed download is recorded as FAILED, its notification is removed and the service
	    		// stops, as on the finish path.
	    		Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
	    		if (DashBoard.isDashboardRunning) {
	    			DashBoard.refreshlist(DashBoard.sDashboard);
	    		}
	    		mNotificationManager.cancel((int) id);
	    		WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceOne.class));
			}
        	
        };
		
        try {
            DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
            // Registered by id so PauseBroadcastReceiver can find and cancel it.
            DownloadMap.dtMap.put(id, dt);
            // From Honeycomb on, plain execute() runs AsyncTasks one at a time. The thread pool
            // lets this download run alongside others.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                dt.execute();
            }
        } catch (MalformedURLException e) {
            // invalid URL: the download is not started and is reported as failed
            dtl.errorDownload(null, e);
        }
	}
	

	
	
	public static final class PlayBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Resumes by rebuilding the ongoing notification and starting a new DownloadTask with
			// the same static id, url and name.
			notification();
			if(DashBoard.isDashboardRunning)
			{
				DashBoard.refreshlist(DashBoard.sDashboard);
			}

			
		} 
		
	}
	
	public static final class SwipeBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Triggered by swiping away a non-ongoing notification that carries this delete
			// intent. It only frees the slot; it cancels no task.
			SharedPreferences.Editor editor =WallpaperForU.sharedpreferences.edit();
    		editor.putString("cordDownloadManageroneKey", "available");
    		editor.commit();
			
		} 
		
	}
	
	public static final class PauseBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{

			try{
				
			    // Cancels the task for the current id if it is registered; otherwise it cancels
			    // every registered task.
			    if(DownloadMap.dtMap.containsKey(id)){
                    DownloadTask dt = DownloadMap.dtMap.get(id);
                    dt.cancel();
                } else {
                    if(DownloadMap.dtMap.size() > 0){
                        Iterator<DownloadTask> iterator = DownloadMap.dtMap.values().iterator();
                        while(iterator.hasNext()){
                            DownloadTask dt = iterator.next();
                            dt.cancel();
                        }
                    }
                }
			}
			catch(NullPointerException npe)
			{
				
			}
			// Everything from here on reads the maps with get(id), so entries for id must already
			// exist; a missing one fails on unboxing.
			long percentValue = DownloadMap.mDownloadPercentMap.get(id);
			String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
			// Records the download as PAUSED with its total size in binary units.
			Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "",0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size,false);
			long percent = DownloadMap.mDownloadPercentMap.get(id);
			long downloadedSize= DownloadMap.mDownloadSizeMap.get(id);
			long networkspeed= DownloadMap.mNetworkSpeedMap.get(id);
			String ds = formatBytes(downloadedSize);
            long totalSize = DownloadMap.mTotalSizeMap.get(id);
            String dt = formatBytes(totalSize);
            String sizeText = ds+"/"+dt;
            remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
            Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
            open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
    		Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);
            // Not ongoing, so the paused notification can be swiped away, which fires
            // SwipeBroadcastReceiver through the delete intent.
            mBuilder =
                    new NotificationCompat.Builder(WallpaperForU.context)
                    .setSmallIcon(R.drawable.ic_n).setOngoing(false).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
            notification = mBuilder.build();
            notification.contentView = remoteViews;
            // The button shows a download icon and, through playPendingIntent, sends
            // PlayBroadcastReceiver to resume.
            remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
            remoteViews.setTextViewText(R.id.notification_title, name);
            remoteViews.setTextViewText(R.id.notification_time, "Paused");
            remoteViews.setTextViewText(R.id.notification_speed, sizeText);
            remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
            remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int)percent,false);
            Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context,  0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
            mNotificationManager.notify((int)id, notification) ;
			
        } 
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
}
