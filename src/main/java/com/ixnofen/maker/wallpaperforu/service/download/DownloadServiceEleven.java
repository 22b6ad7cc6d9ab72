/*
 * Runs a single download for this class's preference key, cordDownloadManagerelevenKey.
 * onStartCommand stores the name, URL and id from the intent in static fields and calls
 * notification(). notification() posts a custom RemoteViews notification and starts a DownloadTask
 * on a thread pool, with a listener that refreshes the notification from the DownloadMap progress
 * maps and writes IN_PROGRESS, COMPLETED or FAILED entries through Json. On finish or failure the
 * listener stores "available" under the key and stops the service. Nested receivers handle pause,
 * resume and swipe, and every part shares the same static fields, so a second start overwrites the
 * first download's name, URL, id and notification objects.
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

public class DownloadServiceEleven extends Service {
	/**
	 * Notification objects are static because the listener and the broadcast receivers hold no
	 * reference to a service instance; each rebuild replaces these fields, and all later updates
	 * use whatever was built last.
	 */
	static Notification notification;
	static NotificationCompat.Builder mBuilder;
	static NotificationManager mNotificationManager;
	static RemoteViews remoteViews;
	/**
	 * Set by onStartCommand. The id is also the notification id after a cast to int, and the
	 * receivers use it to find the task in DownloadMap.dtMap.
	 */
	static String name = null;
	static String url = null;
	static long id = 0;
	/**
	 * Time of the last progress refresh, used to throttle updateProcess. It starts when the class
	 * is initialized, so the first refresh waits until two seconds have passed since then.
	 */
	static long   mLastTimeStamp = System.currentTimeMillis();
	@Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding returns no binder.
        return null;
    }  
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// These fields must be set before notification() runs, because it reads them. A missing ID
		// extra gives 0.
		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		id = intent.getLongExtra("ID", 0);
		// Associates this download id with this class's preference key in the shared DownloadMap.
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagerelevenKey");
		notification();
		// With START_NOT_STICKY the system does not restart the service with a null intent, which
		// the extra reads above would need.
		return Service.START_NOT_STICKY;
	}	

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// When the user removes the app's task, the key is marked available and the notification
		// for the current id is cancelled.
		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		editor.putString("cordDownloadManagerelevenKey", "available");
		editor.commit();
		// mNotificationManager is only assigned in notification(), so this relies on that method
		// having run first.
		mNotificationManager.cancel((int) id);
    }
	
	
	/**
	 * Uses 1024-based thresholds and two decimals. Example: 1536 is not below 1024 but is below
	 * 1048576, so 1536/1024 = 1.50 gives "1.50 kB". The default locale sets the decimal separator.
	 */
	public static String formatBytes(long bytes2) {
		String output = "";
		if (bytes2 < 1024) {
			output =  String.format("%d B", bytes2);
		} else if (bytes2 < 1024 * 1024) {
			output = String.format("%.2f kB", bytes2 / 1024f);
		} else if (bytes2 < 1024 * 1024 * 1024) {
			output = String.format("%.2f MB", bytes2 / 1024f / 1024f);
		} else {
			output = String.format("%.2f GB", bytes2 / 1024f / 1024f / 1024f);
		}
		return output;
	}
	 
	/**
	 * Integer division truncates. Example: 150 seconds gives 150/60 = 2, "2 Minutes remaining",
	 * and 7300 seconds gives 7300/3600 = 2 hours.
	 */
	public static String formatTime(long seconds) {
		String output = "";
		if (seconds < 60) {
			output = String.format("%d Seconds remaining", seconds);
		} else if (seconds < 60 * 60) {
			output = String.format("%d Minutes remaining", seconds / 60);
		} else {
			output = String.format("%d Hours remaining", seconds / 60 / 60);
		}
		return output;
	}	
	 @SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes, boolean si) {
	        int unit = si ? 1000 : 1024;
	        String output = "";
	        if (bytes < unit){
	        	output =  bytes + " B";
	        } else {
		        int exp = (int) (Math.log(bytes) / Math.log(unit));
		        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		        output =  String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	        }
	        // Sizes of 0 or -1 are shown as "-".
	        return output.equals("-1 B") || output.equals("0 B") ? "-" : output;
	 }
	 
	 /**
	  * Also called by PlayBroadcastReceiver to resume a download, which builds a new DownloadTask
	  * for the same static id, name and URL.
	  */
	 public static void notification() {
			remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(),R.layout.download_notification);
				Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
				open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
				Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0,  intents, 0);		
				// Ongoing, so a running download's notification cannot be swiped away. Swiping the
				// paused notification fires SwipeBroadcastReceiver, which frees the download slot.
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(true).setDeleteIntent(pendingIntent).setContentIntent(pIntent); 			
				// The notification is built first and its contentView is then replaced by the
				// custom layout. The builder only supplies the icon, the ongoing flag and the two
				// intents.
				notification = mBuilder.build();
		        notification.contentView = remoteViews;
		        remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
				remoteViews.setTextViewText(R.id.notification_title, name);
				// Placeholder text shown until the first throttled progress refresh.
				remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
				Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
				PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent,PendingIntent.FLAG_UPDATE_CURRENT);	
				 remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
				mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Casting to int keeps the low 32 bits of the id. Every notify and cancel in this
				// class uses the same cast, so they all address one notification.
				mNotificationManager.notify((int) id, notification);
		        DownloadTaskListener dtl = new DownloadTaskListener() {
					@Override
					public void updateProcess(DownloadTask downloadTask) {
						long now = System.currentTimeMillis();
						// refresh the notification at most every two seconds
						if((now - mLastTimeStamp) > 2000){
							// The maps are read with the task's own id, while the notification is
							// posted under the static id.
							long ID = downloadTask.getDownloadId();
							long percent = DownloadMap.mDownloadPercentMap.get(ID);
							long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
							long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
							String ds = formatBytes(downloadedSize);	
							long totalSize = DownloadMap.mTotalSizeMap.get(ID);
							String dt = formatBytes(totalSize);	
							String sizeText = ds + "/" + dt;
							// With a speed of zero no estimate can be made, so the notification is
							// left unchanged, but the timestamp below still advances.
							if(networkspeed != 0){
								// Integer division of the remaining bytes by 1000 times the speed
								// value. Example: 5,000,000 bytes left at speed 500 gives
								// 5,000,000 / 500,000 = 10, "10 Seconds remaining".
								long time = ((totalSize - downloadedSize)/(1000 * networkspeed));
								String timeRemaining = formatTime(time);
								// The one static remoteViews object is reattached and changed in
								// place, then reposted on each refresh.
								notification.contentView = remoteViews;
					        	remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
								remoteViews.setTextViewText(R.id.notification_title, name);
								remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
								remoteViews.setTextViewText(R.id.notification_speed, sizeText);
								remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
								remoteViews.setProgressBar(R.id.notification_progressbar, 100 , (int) percent, false);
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
						// The total is shown on both sides because the download is complete.
						String sizeText = dt + "/" + dt;
						Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
						open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
						// This new builder is not ongoing and has no delete intent, so the
						// finished notification can be dismissed without releasing anything.
						mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setContentIntent(pIntent); 			
						notification = mBuilder.build();
						notification.contentView = remoteViews;
						remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
						// The button now clears the notification, using the pending intent that
						// ClearBroadcastReceiver builds for this id.
						remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
						remoteViews.setTextViewText(R.id.notification_title, name);
						remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
						remoteViews.setTextViewText(R.id.notification_speed, sizeText);
						remoteViews.setTextViewText(R.id.notification_percent, "100%");
						remoteViews.setProgressBar(R.id.notification_progressbar, 100 , 100, false);
						mNotificationManager.notify((int) id, notification);		
						String size = MakeSizeHumanReadable(totalSize,false);
						// Records the completed download with its total size in 1024-based units.
						Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size, false);
						if(DashBoard.isDashboardRunning){
							 DashBoard.refreshlist(DashBoard.sDashboard);
							}
						// The key is marked available before the service stops. The finished
						// notification stays posted after stopService.
						SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
						editor.putString("cordDownloadManagerelevenKey", "available");
						editor.commit();
						Intent intent = new Intent(WallpaperForU.context, DownloadServiceEleven.class);
						WallpaperForU.context.stopService(intent);
					}
					@Override
					public void preDownload(DownloadTask downloadTask) {
						long ID = downloadTask.getDownloadId();
						// Speed starts at 0, so updateProcess skips the time estimate until a
						// non-zero speed is stored.
						DownloadMap.mNetworkSpeedMap.put(ID ,0L);
						// The IN_PROGRESS entry is written with "-" as its size because no bytes
						// have arrived yet.
						Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);
						if(DashBoard.isDashboardRunning){
							 DashBoard.refreshlist(DashBoard.sDashboard);
							}
					}
					@Override
					public void errorDownload(DownloadTask downloadTask,
							Throwable error) {
						SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
						editor.putString("cordDownloadManagerelevenKey", "available");
						editor.commit();
						// The failed download is recorded as FAILED, its notification is removed and the service
						// stops, as on the finish path.
						Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
						if (DashBoard.isDashboardRunning) {
							DashBoard.refreshlist(DashBoard.sDashboard);
						}
						mNotificationManager.cancel((int) id);
						WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceEleven.class));
					}
				};
				try {
					// If the URL is malformed, the catch below routes through errorDownload, which
					// releases the key and stops the service.
					DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
					// Stored by id so PauseBroadcastReceiver can find and cancel this task.
					DownloadMap.dtMap.put(id,dt);
					// From Honeycomb on, AsyncTask.execute runs tasks one after another, so the
					// thread pool executor lets this download run alongside others.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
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
	 * Cancels the task for the static id, or, if no task is stored under it, cancels every task in
	 * dtMap. It then records PAUSED and reposts the notification with a resume button.
	 */
	public static final class PauseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(DownloadMap.dtMap.containsKey(id)){
			        DownloadTask dt = DownloadMap.dtMap.get(id);
			        dt.cancel(); 
				}else if(DownloadMap.dtMap.size() > 0){
			        Iterator<DownloadTask> iterator = DownloadMap.dtMap.values().iterator();
			        while (iterator.hasNext()) {
			            iterator.next().cancel();
			        }			
				}
			}catch (NullPointerException e) {}
			long l = DownloadMap.mDownloadPercentMap.get(id);
			String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id),false);
			// The PAUSED entry stores the total size, not the downloaded size.
			Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);
	    	long percent = DownloadMap.mDownloadPercentMap.get(id);
			long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
			long networkspeed = DownloadMap.mNetworkSpeedMap.get(id);
			String ds = formatBytes(downloadedSize);	
			long totalSize = DownloadMap.mTotalSizeMap.get(id);
			String dt = formatBytes(totalSize);	
			String sizeText = ds + "/" + dt;
	    	 // A fresh RemoteViews replaces the static one, so a resumed download's notification()
	    	 // call also starts from a new layout.
	    	 remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(),R.layout.download_notification);
				Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
				open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
				Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);		
				// Not ongoing, unlike the running notification built in notification().
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setDeleteIntent(pendingIntent).setContentIntent(pIntent); 			
				notification = mBuilder.build();
		        notification.contentView = remoteViews;
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Paused");
				remoteViews.setTextViewText(R.id.notification_speed,sizeText );
				remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100 , (int) percent, false);
				// The same button now sends a broadcast to PlayBroadcastReceiver instead of the
				// pause receiver.
				Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
				PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent,PendingIntent.FLAG_UPDATE_CURRENT);	
				 remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
				mNotificationManager.notify((int) id, notification);
		}
	}
	public static final class PlayBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resumes with the static name, URL and id, which must still hold the paused
			// download's values.
			notification();
			if(DashBoard.isDashboardRunning){
				 DashBoard.refreshlist(DashBoard.sDashboard);
				}
		}
	}
	public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only marks the key available. It neither cancels a task nor writes a Json entry.
			SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
			editor.putString("cordDownloadManagerelevenKey", "available");
			editor.commit();			
		}
	}
}
