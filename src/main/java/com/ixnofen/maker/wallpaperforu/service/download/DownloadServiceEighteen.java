/*
 * Runs one download inside a started Service and mirrors its progress in a notification built from
 * a custom RemoteViews layout. onStartCommand copies the intent's name, url and id into static
 * fields and calls notification(), which posts the first notification and starts a DownloadTask.
 * That task's listener redraws the notification, writes IN_PROGRESS, COMPLETED or FAILED entries
 * through Json, and on finish or error marks the shared-preferences slot key "available" and stops
 * the service. The nested receivers read the same static fields: pause cancels the task and shows
 * a paused layout, play calls notification() again, and dismissing the notification frees the
 * slot.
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

public class DownloadServiceEighteen extends Service {
	

	/**
	 * These are static so the receivers and listener callbacks, which hold no service instance,
	 * can redraw the notification posted under the current id.
	 */
	static RemoteViews remoteViews;
	static Notification notification;
	static NotificationManager mNotificationManager;

	/**
	 * These hold the download from the most recent onStartCommand. Every notification, Json entry
	 * and map lookup below reads them, so a later start replaces them for any earlier download.
	 */
	static String name;
	static String url;
	static long id;
	static NotificationCompat.Builder mBuilder ;
	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		// A missing ID extra gives 0, which then serves as both the notification id and the map
		// key.
		id = intent.getLongExtra("ID",0);
		// Ties this id to the preference key that the finish, error, swipe and task-removed paths
		// set back to "available".
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagereighteenKey");
		notification();
		// With START_NOT_STICKY the system does not recreate the service after its process is
		// killed, so these static fields are not restored.
		return START_NOT_STICKY;
	}
	
	/**
	 * Runs when the app's task is removed from recents. It frees the slot key and removes the
	 * notification, but the running DownloadTask is not cancelled here.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		editor.putString("cordDownloadManagereighteenKey", "available");
		editor.commit();
		mNotificationManager.cancel((int) id);
}

	/**
	 * Shared throttle for updateProcess. It starts at class-load time, so the first redraw waits
	 * until two seconds after that.
	 */
	static long mLastTimeStamp = System.currentTimeMillis();





	
	/**
	 * Uses 1024-based steps. For example, 1536 bytes gives 1536/1024f = 1.5, printed "1.50 kB".
	 * String.format uses the default locale, so the decimal separator can vary.
	 */
	public static String formatBytes(long bytes) {
	      return bytes < 1024 ? String.format("%d B", bytes)
	                          : bytes < 1024 * 1024 ? String.format("%.2f kB", bytes / 1024f)
	                                                : bytes < 1024 * 1024 * 1024 ? String.format("%.2f MB", bytes / 1024f / 1024f)
	                                                                             : String.format("%.2f GB", bytes / 1024f / 1024f / 1024f);
	  }
	
	/**
	 * time is in seconds and is reduced to whole units by integer division. For example, 150 gives
	 * 150/60 = 2, "2 Minutes remaining", and 7200 gives "2 Hours remaining".
	 */
	public static String formatTime(long time) {
	      return time < 60 ? String.format("%d Seconds remaining", time)
	                          : time < 60 * 60 ? String.format("%d Minutes remaining", time/60)
	                                                : String.format("%d Hours remaining",  time/60/60);
	  }

	@SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes, boolean si) {

	    // si selects 1000-based units with k/M/G prefixes; otherwise units are 1024-based with an
	    // "i" suffix (KiB, MiB).
	    int unit = si ? 1000 : 1024;

	    String hr;
	    if (bytes < unit) {
	        hr= bytes + " B";
	    }else{
	        // exp is the whole power of unit. For 5_000_000 bytes with unit 1024, log ratio ≈ 2.22
	        // gives 2, charAt(1) is 'M', and 5_000_000/1048576 ≈ 4.77 prints "4.8 MiB".
	        int exp = (int) (Math.log(bytes) / Math.log(unit));
	        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
	        hr= String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	    }
	    // Values below unit, including zero and negatives, take the first branch. "0 B" and "-1 B"
	    // then become "-", so an unknown size shows as a dash.
	    return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;

	}

	
	/**
	 * Called from onStartCommand and PlayBroadcastReceiver. Each call builds fresh views and a
	 * builder, reposts under id, and starts a new DownloadTask that replaces the dtMap entry for
	 * id.
	 */
	public static void notification(){
		remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
		
		Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
		// SINGLE_TOP reuses a DashBoard already on top instead of stacking another one.
		open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
		
		Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
	         // Fires when the user dismisses the notification; SwipeBroadcastReceiver only frees
	         // the slot key.
	         PendingIntent pendingIntent =
	             PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0); 	
		
		mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
		.setSmallIcon(R.drawable.ic_n)
		.setOngoing(true)
		.setDeleteIntent(pendingIntent)
		.setContentIntent(pIntent);
		
		 notification = mBuilder.build();

		// Assigning contentView directly makes the custom layout the notification's body.
		notification.contentView = remoteViews;

		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
		remoteViews.setTextViewText(R.id.notification_title, name);
		remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
		
		
		Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
		// FLAG_UPDATE_CURRENT reuses the same PendingIntent across calls.
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);

		mNotificationManager =
			(NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify((int) id, notification);

		DownloadTaskListener dtl = new DownloadTaskListener() {

			@Override
			public void updateProcess(DownloadTask downloadTask) {
				long now = System.currentTimeMillis();
				// Redraws at most once every two seconds. mLastTimeStamp moves only when this
				// branch runs.
				if (now - mLastTimeStamp > 2 * 1_000) {
				
				
				// The listener reads the task's id for map lookups but redraws under the static
				// id.
				long ID = downloadTask.getDownloadId();
					/*Update notification*/
				// The value from mDownloadPercentMap is used as a 0 to 100 percent for the text
				// and the progress bar. Each map must already hold an entry for ID, since a
				// missing entry cannot unbox to long.
				long percent = DownloadMap.mDownloadPercentMap.get(ID);
				long downloadedSize= DownloadMap.mDownloadSizeMap.get(ID);
				long networkspeed= DownloadMap.mNetworkSpeedMap.get(ID);
				String ds = formatBytes(downloadedSize);
				long totalSize= DownloadMap.mTotalSizeMap.get(ID);
				String dt = formatBytes(totalSize);
		
				String sizeText = ds +"/"+dt;
				
				// A speed of 0, as preDownload sets it, skips the redraw and avoids dividing by
				// zero, so the "Speeding up download" text stays.
				if(networkspeed==0){
					
					
				}else{
					// Integer division truncates. For example, 3_000_000 remaining bytes at
					// networkspeed 100 gives 3_000_000/100_000 = 30, shown as "30 Seconds
					// remaining".
					long time = ((totalSize-downloadedSize)/(1_000*networkspeed) );
					
					
					
					String timeRemaining = formatTime(time);
					
				
					notification.contentView = remoteViews;
			
			
					
					
					
					remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
					remoteViews.setTextViewText(R.id.notification_title, name);
					remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
					remoteViews.setTextViewText(R.id.notification_speed, sizeText);
					remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
					remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
					// Posting again with the same id replaces the shown notification instead of
					// adding one.
					mNotificationManager.notify((int) id, notification);
					}
		      mLastTimeStamp = now;
				}
			}
			
			@Override
			public void finishDownload(DownloadTask downloadTask) {
				long ID = downloadTask.getDownloadId();
				long totalSize= DownloadMap.mTotalSizeMap.get(ID);
				String dt = formatBytes(totalSize);
				String sizeText= dt+"/"+dt;
				
				Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
				open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);

				// The new builder is not ongoing and has no delete intent, so the finished
				// notification can be dismissed without reaching SwipeBroadcastReceiver.
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
				.setSmallIcon(R.drawable.ic_n)
				.setOngoing(false)
				.setContentIntent(pIntent);
				
				 notification = mBuilder.build();

				notification.contentView = remoteViews;

				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				// The former pause button now carries the pending intent that
				// ClearBroadcastReceiver builds for this id.
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
				remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				remoteViews.setTextViewText(R.id.notification_percent, "100%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
				
				mNotificationManager.notify((int) id, notification);

				// The stored size uses 1024-based units with an "i" suffix, unlike the
				// notification text.
				String size = MakeSizeHumanReadable(totalSize, false);
	            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size, false);
				// The list is refreshed only while DashBoard reports itself running.
				if(DashBoard.isDashboardRunning){
					 DashBoard.refreshlist(DashBoard.sDashboard);
				}

				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagereighteenKey", "available");
				editor.commit();
				Intent intent1 = new Intent(WallpaperForU.context, DownloadServiceEighteen.class);
				// Stopping runs onDestroy, which does nothing beyond the superclass.
				WallpaperForU.context.stopService(intent1);
				
			}
			
			@Override
			public void preDownload(DownloadTask downloadTask) {
				long ID = downloadTask.getDownloadId();
				// Starts the speed at 0 so updateProcess skips time estimates until the map holds
				// a real speed.
				DownloadMap.mNetworkSpeedMap.put(ID, 0L);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);
				if(DashBoard.isDashboardRunning){
					 DashBoard.refreshlist(DashBoard.sDashboard);
				}		
				
			}
			
			// The task argument can be null (see the MalformedURLException path), so this callback
			// uses the static id rather than the task.
			@Override
			public void errorDownload(DownloadTask paramDownloadTask, Throwable error) {
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagereighteenKey", "available");
				editor.commit();
				// The failed download is recorded as FAILED, its notification is removed and the service
				// stops, as on the finish path.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				mNotificationManager.cancel((int) id);
				WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceEighteen.class));
		
			}
		};
		
		try {
			// The constructor can throw MalformedURLException. The task is stored in dtMap so
			// PauseBroadcastReceiver can find and cancel it.
			DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl,false);
			DownloadMap.dtMap.put(id, dt);
			// On Honeycomb and later, THREAD_POOL_EXECUTOR lets this task run alongside other
			// AsyncTasks instead of queueing serially.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) dt.executeOnExecutor(
		              AsyncTask.THREAD_POOL_EXECUTOR);
			else dt.execute();
		} catch (MalformedURLException e) {
			// Passes null for the task, which errorDownload does not read.
			dtl.errorDownload(null, e);
			
		}
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();

	}

	/**
	 * Only frees the slot key; it neither removes the map entries nor cancels the task.
	 */
	public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
		 @Override
	     public void onReceive(Context context, Intent intent) {
			 SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagereighteenKey", "available");
				editor.commit();
			
		 }
	}
	public static final class PauseBroadcastReceiver extends BroadcastReceiver {
		 @Override
	     public void onReceive(Context context, Intent intent) {
				try {
						// If no task is stored under the current id, every task in dtMap is
						// cancelled. A NullPointerException from this block is swallowed.
						if(DownloadMap.dtMap.containsKey(id)){
							DownloadTask dt= DownloadMap.dtMap.get(id);
							dt.cancel();
						}else{
							if(DownloadMap.dtMap.size()>0){
							Collection<DownloadTask> tasks; 
							tasks = DownloadMap.dtMap.values();
							for(DownloadTask dt : tasks) {
								  dt.cancel();
								}
							}
						}	

				} catch (NullPointerException e) {
				
				}
				
		
				// These unboxing lookups sit outside the try, so a missing entry for id throws
				// here.
				long l = DownloadMap.mDownloadPercentMap.get(id);
				String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
	            // Records the download as PAUSED with its total size, using the same Json call
	            // shape as the other states.
	            Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);
			  	long percent = DownloadMap.mDownloadPercentMap.get(id);
				long downloadedSize= DownloadMap.mDownloadSizeMap.get(id);
				long networkspeed= DownloadMap.mNetworkSpeedMap.get(id);
				String ds = formatBytes(downloadedSize);
				long totalSize= DownloadMap.mTotalSizeMap.get(id);
				String dt = formatBytes(totalSize);
		
				String sizeText = ds +"/"+dt;
						// Rebuilds the views instead of reusing them, so the play button gets a
						// fresh click target. The notification is no longer ongoing but keeps the
						// swipe delete intent.
						remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
			
						Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
						open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
						
						Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
				         PendingIntent pendingIntent =
				             PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0); 	
						
						 mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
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
						remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
						remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
						// Tapping the button while paused now goes to PlayBroadcastReceiver
						// instead of pause.
						Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
						PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent,
						        PendingIntent.FLAG_UPDATE_CURRENT);
						remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
						mNotificationManager.notify((int) id, notification);

		 	}
		 
	}
	
	public static final class PlayBroadcastReceiver extends BroadcastReceiver {
		 @Override
	     public void onReceive(Context context, Intent intent) {
			 // Restarting calls notification(), which builds a new DownloadTask for the same url
			 // and id. Whether it resumes from the bytes already written is up to DownloadTask.
			 notification();
			 if(DashBoard.isDashboardRunning){
				 DashBoard.refreshlist(DashBoard.sDashboard);
			 }
			 
		 }
	}


}
