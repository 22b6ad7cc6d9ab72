/*
 * A foreground download service that runs one download, tracks it in a notification and records
 * its state in a JSON list. onStartCommand stores the name, URL and id in static fields and calls
 * notification(), which builds the notification and starts a DownloadTask whose listener moves the
 * entry through IN_PROGRESS, COMPLETED or FAILED. The nested receivers read the same static fields
 * to pause, resume or dismiss the download, so they only work after notification() has set up the
 * notification manager. Each way the download ends resets the "cordDownloadManagersixteenKey"
 * preference to "available".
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

public class DownloadServiceSixteen extends Service{

	/**
	 * Static so the nested receivers and the listener see the values of the most recently started
	 * download; a new start overwrites them.
	 */
	static long id;
	/**
	 * Time of the last progress redraw, set when the class loads and shared by every listener this
	 * class creates.
	 */
	static long mLastTimeStamp = System.currentTimeMillis();
	static String name ;
	static String url ;
	static RemoteViews remoteViews;
	static Notification notification;
	static NotificationManager mNotificationManager;
	static NotificationCompat.Builder mBuilder;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// These must be set before notification() runs, because it reads them to build the
		// notification and the task.
		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		// A missing ID extra falls back to 0, which then becomes the notification id too.
		id = intent.getLongExtra("ID", 0);		
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagersixteenKey");

		notification();

		// START_NOT_STICKY tells the system not to recreate the service with a null intent after
		// it is killed.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Removing the app from recents frees the slot and drops the notification, mirroring the
		// swipe receiver.
		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		editor.putString("cordDownloadManagersixteenKey", "available");
		editor.commit();
		mNotificationManager.cancel((int)id);	
	}

	/**
	 * Uses binary units, e.g. 1536 is below 1024*1024, so it prints 1536/1024 = "1.50 kB"; values
	 * from 1 GB upward all print in GB.
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1024)
		    return String.format("%d B", bytes);
		else if (bytes < 1024 * 1024)
		    return String.format("%.2f kB", bytes / 1024f);
		else if (bytes < 1024 * 1024 * 1024)
		    return String.format("%.2f MB", bytes / 1024f / 1024f);
		else
		    return String.format("%.2f GB", bytes / 1024f / 1024f / 1024f);
	}
	
	/**
	 * Whole units, truncated: 3700 seconds gives 3700/60/60 = 1, so "1 Hours remaining".
	 */
	public static String formatTime(long seconds) {
		if(seconds < 60)
		    return  String.format("%d Seconds remaining", seconds );
		else if (seconds < 60*60)
		    return  String.format("%d Minutes remaining", seconds / 60);
		else 
		    return  String.format("%d Hours remaining", seconds / 60 / 60);
	}

	@SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes, boolean SI) {
	    int unit = SI ? 1000 : 1024;
	    String hr = "";
	    if (bytes < unit)
	        hr = bytes + " B";
	    else {
		    // The exponent picks the prefix. For 1536 bytes with SI false, log(1536)/log(1024) is
		    // about 1.06, so exp is 1, the prefix is "Ki", and the result is "1.5 KiB".
		    int exp = (int) (Math.log(bytes) / Math.log(unit));
		    String pre = (SI ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (SI ? "" : "i");
		    hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	    }
	    // A size of -1 and a size of 0 both display as "-".
	    String re = hr.replace("-1 B", "-");
	    re = re.equals("0 B") ? "-" : re;
	    return re;
	}

	public static void notification() {
		
		// Each call starts from a fresh layout, so text and click targets left over from a paused
		// or finished state are discarded.
		remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
		//Open Intent
		Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
		open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0); 
		Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0);    
		// Ongoing while the download runs; the delete intent fires when the user dismisses the
		// paused notification, freeing the slot.
		mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(true).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
		notification = mBuilder.build();
		notification.contentView = remoteViews;
		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
		remoteViews.setTextViewText(R.id.notification_title, name);
		remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
		//Pause
		Intent pauseIntent = new Intent(WallpaperForU.context,  PauseBroadcastReceiver.class);
		// FLAG_UPDATE_CURRENT keeps one pause PendingIntent that is reused across calls instead of
		// creating a new one each time.
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0,pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);           
		mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download id, cast to int, is the notification id, so later notify and cancel calls
		// with the same id replace or remove this notification.
		mNotificationManager.notify((int)id, notification);
        
		DownloadTaskListener dtl  = new DownloadTaskListener() {

			@Override
			public void finishDownload(DownloadTask task) {
				long ID = task.getDownloadId();
				// The listener reads the totals from the shared DownloadMap tables, keyed by the
				// task's download id.
				long totalSize = DownloadMap.mTotalSizeMap.get(ID);
				String dt = formatBytes(totalSize);
				// The finished size is shown as total over total, e.g. "2.00 MB/2.00 MB".
				String sizeText = dt + "/" + dt;
				
				Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
				open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0); 
				// No longer ongoing, so the user can swipe away the finished notification. The
				// pause button becomes a clear button.
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setContentIntent(pIntent);
				notification = mBuilder.build();
				notification.contentView = remoteViews;
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
				remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				remoteViews.setTextViewText(R.id.notification_percent, "100%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
				mNotificationManager.notify((int)id, notification);
				String size = MakeSizeHumanReadable(totalSize, false);
				// The JSON record stores the size in binary units with one decimal, which differs
				// from the notification's two-decimal format.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, 
						name, url, "", size, false);
				if(DashBoard.isDashboardRunning)
					DashBoard.refreshlist(DashBoard.sDashboard);
				
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagersixteenKey", "available");
				editor.commit();
				
				Intent intent1 = new Intent(WallpaperForU.context, DownloadServiceSixteen.class);
				// Stopping the service here does not cancel the notification, which stays showing
				// "Click to Open".
				WallpaperForU.context.stopService(intent1);
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagersixteenKey", "available");
				editor.commit();
				// The failed download is recorded as FAILED, its notification is removed and the service
				// stops, as on the finish path.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				mNotificationManager.cancel((int) id);
				WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceSixteen.class));
			}

			@Override
			public void preDownload(DownloadTask task) {
				long ID = task.getDownloadId();
				// Zero speed keeps updateProcess from redrawing until the task reports a real
				// speed.
				DownloadMap.mNetworkSpeedMap.put(ID, 0L);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, 
						name, url, "", "-", false);
				if(DashBoard.isDashboardRunning)
					DashBoard.refreshlist(DashBoard.sDashboard);
			}

			@Override
			public void updateProcess(DownloadTask task) {
				
				// This sets the UI update delay to 2 seconds.
			    long now = System.currentTimeMillis();
			    // The timestamp is static, so with several listeners alive, a redraw by one also
			    // delays the others.
			    if (now - mLastTimeStamp > 2000) {
				    long ID = task.getDownloadId();
					// This map holds the percent done (0 to 100), which also
					// drives the progress bar.
					long percent = DownloadMap.mDownloadPercentMap.get(ID);
					long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
					long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID); 
					String ds = formatBytes(downloadedSize);
					long totalSize = DownloadMap.mTotalSizeMap.get(ID);
					String dt = formatBytes(totalSize);
					String sizeText = ds + "/" + dt;
					// A zero speed would divide by zero below, so the redraw is skipped. The
					// timestamp still advances, so the next try waits another 2 seconds.
					if (networkspeed != 0) {
						// E.g. 5,000,000 bytes left at speed 50 gives 5,000,000/50,000 = 100,
						// shown as "1 Minutes remaining".
						long time = (totalSize-downloadedSize)/(1000L*networkspeed);
						String timeRemaining = formatTime(time);
						notification.contentView = remoteViews;
						remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
						remoteViews.setTextViewText(R.id.notification_title, name);
						remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
						remoteViews.setTextViewText(R.id.notification_speed, sizeText);
						remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
						remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
						mNotificationManager.notify((int)id, notification);
					}

					mLastTimeStamp = now;
				}
			}
		};
		// A malformed URL leaves nothing in dtMap; errorDownload records it as failed and removes the
		// notification.
		try {
			DownloadTask dt = null;
			// The constructor can throw MalformedURLException for a bad URL, before anything is
			// put in dtMap.
			dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
			DownloadMap.dtMap.put(id, dt);
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
			// executor lets this task run alongside others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				dt.execute();
			}
		} catch (MalformedURLException e) {
			dtl.errorDownload(null, e);
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Stops the running task and turns the notification into a paused one whose button resumes the
	 * download.
	 */
	public static final class PauseBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent arg1) {
			try {

				// If the current id has no task, every task in dtMap is cancelled instead.
				if (DownloadMap.dtMap.containsKey(id)) {
					DownloadTask dt = DownloadMap.dtMap.get(id);
					dt.cancel();
				}
				else {
					if (DownloadMap.dtMap.size() > 0) {
						for (DownloadTask dt : DownloadMap.dtMap.values()) {
							dt.cancel();
						}
					}
				}
			} catch (NullPointerException e) {
				
			}
			
			long l = DownloadMap.mDownloadPercentMap.get(id);
			String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
			// Records PAUSED with the total size so the list shows the entry as resumable.
			Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, 
					name, url, "", size, false);
			
			long percent = DownloadMap.mDownloadPercentMap.get(id);
			long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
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
			PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);    
			// Not ongoing, and given the swipe delete intent, so dismissing the paused
			// notification frees the slot.
			mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
			notification = mBuilder.build();
			notification.contentView = remoteViews;
			// The same button now shows the download icon and fires the play receiver.
			remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
			remoteViews.setTextViewText(R.id.notification_title, name);
			remoteViews.setTextViewText(R.id.notification_time, "Paused");
			remoteViews.setTextViewText(R.id.notification_speed, sizeText);
			remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
			remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
			//Play
			Intent playIntent = new Intent(WallpaperForU.context,  PlayBroadcastReceiver.class);
			PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0,playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);   
			
			mNotificationManager.notify((int)id, notification);                
		}
	}
	
	/**
	 * Resuming rebuilds the notification and starts a new DownloadTask for the stored id, URL and
	 * name. The new task replaces the entry in dtMap.
	 */
	public static final class PlayBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			notification();
			
			if(DashBoard.isDashboardRunning)
				DashBoard.refreshlist(DashBoard.sDashboard);
		}
	}
	
	/**
	 * Fires as the delete intent of the ongoing and paused notifications. It only marks the slot
	 * available and leaves any task and JSON record as they are.
	 */
	public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
			editor.putString("cordDownloadManagersixteenKey", "available");
			editor.commit();
		}
	}


}
