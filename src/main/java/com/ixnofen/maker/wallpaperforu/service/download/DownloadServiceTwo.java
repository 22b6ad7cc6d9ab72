/*
 * Runs an image download inside a started service and shows its progress in a custom notification.
 * onStartCommand copies the name, URL and id from the intent into static fields and calls
 * notification(), which posts the notification and starts a DownloadTask. That task's listener
 * updates the notification, the JSON record and the dashboard list. All state is static and shared
 * with the nested pause, play and swipe receivers, so a new start command replaces the previous
 * download's id, views and notification. The preference "cordDownloadManagertwoKey" is set to
 * "available" when the download finishes, fails, is swiped away while paused, or when the task is
 * removed.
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

public class DownloadServiceTwo extends Service {

	/**
	 * Time of the last progress refresh, used to throttle updateProcess. It starts at class load,
	 * so the first progress call may refresh at once.
	 */
	static long mLastTimeStamp = System.currentTimeMillis();
	
	/**
	 * The builder, manager, views and notification are rebuilt by notification(), finishDownload
	 * and the pause receiver. Each later step draws on whichever objects were created most
	 * recently.
	 */
	static NotificationCompat.Builder mBuilder;
	static NotificationManager mNotificationManager;
	static RemoteViews remoteViews;
	static Notification notification;
	
	/**
	 * Set from the last start intent. The id is also the notification id (cast to int) and the key
	 * into the DownloadMap maps.
	 */
	static long id;
	static String url;
	static String name;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The id defaults to 0 when the extra is absent. START_NOT_STICKY means the service is not
	 * recreated with a null intent after being killed, so the extras are read directly.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		id = intent.getLongExtra("ID",0);
		// Records that this download id occupies the "two" slot.
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagertwoKey");
		
		notification();
		
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Called when the app's task is removed from recents. It frees the slot and removes this
	 * download's notification.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		//SET THE VALUE OF cordDownloadManagertwoKey AS AVAILABLE HERE
		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		editor.putString("cordDownloadManagertwoKey", "available");
		editor.commit();
		
        mNotificationManager.cancel((int) id);
	}
	
	/**
	 * Binary thresholds with two decimals. For example, 1536 gives "1.50 kB" and 5242880 gives
	 * "5.00 MB".
	 */
	public static String formatBytes(long p_bytes){
	    String retStr = "";
	    if (p_bytes < 1024) // Object is Bytes
	        retStr = String.format("%d B", p_bytes);
	    else if (p_bytes < 1048576) // Object is KB
	        retStr = String.format("%.2f kB", (float)p_bytes/1024);
	    else if (p_bytes < 1073741824) // Object is MB
	        retStr = String.format("%.2f MB", (float)p_bytes/1024/1024);
	    else // Object is GB
	        retStr = String.format("%.2f GB", (float)p_bytes/1024/1024/1024);
	    return retStr;
	}
	
	/**
	 * Integer division truncates, so 150 gives "2 Minutes remaining" and 7199 gives "1 Hours
	 * remaining".
	 */
	public static String formatTime(long seconds){
	    String retStr = "";
	    if (seconds < 60) // Seconds
	        retStr = String.format("%d Seconds remaining", seconds);
	    else if (seconds < 3600) // Minutes
	        retStr = String.format("%d Minutes remaining",  seconds/60);
	    else // Hours
	        retStr = String.format("%d Hours remaining",  seconds/60/60);
	    return retStr;
	}
	
		/**
		 * The exponent is floor(log(bytes)/log(unit)). For example, 1536 with si=false gives exp
		 * 1, prefix "Ki" and "1.5 KiB". Values below the unit, negatives included, take the plain
		 * branch.
		 */
		@SuppressLint("DefaultLocale")
		public static String MakeSizeHumanReadable(long bytes, boolean si) {
		    int unit = si ? 1000 : 1024;
		    String hr;
		    if (bytes < unit) {
		        hr = String.valueOf(bytes) + " B";
		    } else {
		            int exp = (int) (Math.log(bytes) / Math.log(unit));
		            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		            hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		            	   
		    }
		    // A size of 0 or -1 is shown as "-", the same placeholder stored for entries with no
		    // known size.
		    return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
		}
	
	/**
	 * Reads the static id, name and url, so it must run after onStartCommand has set them. The
	 * play receiver calls it again to restart a paused download.
	 */
	public static void notification(){
		//BUILDING THE DOWNLOAD NOTIFICATION AND STARTING THE DOWNLOAD TASK
	    remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
	        
	    Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);    
	    open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification brings up DashBoard; SINGLE_TOP reuses it if it is already on
		// top.
		PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
		
		Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
		// Fires when the paused notification is swiped away, so SwipeBroadcastReceiver can mark the
		// slot "available". A running download's notification is ongoing.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0);        

		// Ongoing, so the user cannot dismiss it while the download runs.
		mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
		.setSmallIcon(R.drawable.ic_n)
		.setOngoing(true)
		.setDeleteIntent(pendingIntent)
		.setContentIntent(pIntent);
		
   	 	// The views are attached before their texts are set. Because the notification holds the
   	 	// same RemoteViews object, the texts still apply when it is posted.
   	 	notification = mBuilder.build();
   	 	notification.contentView = remoteViews;
   	 	DownloadServiceTwo.remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
   	 	DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_title, name);
   	 	DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
   	 	
   	    Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
   	    // The pause receiver reads the static id rather than intent extras, so this intent carries
   	    // none.
   	    PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
   	 	DownloadServiceTwo.remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
   	 		   	 	
   	 	mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(NOTIFICATION_SERVICE);
   	 	// Every later update posts under this same id, replacing this notification instead of
   	 	// adding new ones.
   	 	mNotificationManager.notify((int) id, notification);
		
   	 	
   	 	
		DownloadTaskListener dtl = new DownloadTaskListener() {
		
			
			@Override
			public void updateProcess(DownloadTask downloadTask) {	
				
				long now = System.currentTimeMillis();
				//UPDATING THE NOTIFICATION AT MOST EVERY TWO SECONDS
				if(now-mLastTimeStamp > 2000L){		
						
					// ID comes from the task, while the notification is posted under the static
					// id.
					long ID = downloadTask.getDownloadId();
					
					
					// These lookups unbox Long values from the shared maps. The speed entry starts
					// at 0 in preDownload.
					long percent = DownloadMap.mDownloadPercentMap.get(ID);
					long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
					long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
				 	String ds = formatBytes(downloadedSize);
					
				 	
					
					long totalSize = DownloadMap.mTotalSizeMap.get(ID);
					
					String dt = formatBytes(totalSize);
				 	
				 	String sizeText = ds +"/"+dt;
				 	
				 	// Skipping a zero speed avoids division by zero, but then nothing on the
				 	// notification changes until a speed arrives.
				 	if(networkspeed!=0){
				 	// Remaining bytes divided by 1000 times the speed. For example, 5000000 total,
				 	// 1000000 done and speed 400 gives 4000000/400000 = 10, so "10 Seconds
				 	// remaining".
				 	long time = (totalSize-downloadedSize) / (1000L*networkspeed);
				 	String timeRemaining = formatTime(time);
				 	
					//UPDATING THE NOTIFICATION. CHANGING THE PERC AND THE PROG_BAR ETC... :
				 	
			 	    notification.contentView = remoteViews;
			 	   DownloadServiceTwo.remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
			 	   DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_title, name);
			 	   DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
			 	   DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_speed, sizeText);
			 	   DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
			 	   DownloadServiceTwo.remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
			 	   
			 	   mNotificationManager.notify((int) id, notification);
				 	}
				 	
				 	// The timestamp advances even when the speed was zero, so the next attempt
				 	// waits another two seconds.
				 	mLastTimeStamp=now;
				}
			}
			
			
			
			// Swaps in a non-ongoing builder with no delete intent and reuses the current views.
			// The pause button becomes a clear button. It then stores COMPLETED, refreshes the
			// dashboard, frees the slot and stops the service.
			@Override
			public void finishDownload(DownloadTask dTask) {
				
				long ID = dTask.getDownloadId();
				
				long totalSize = DownloadMap.mTotalSizeMap.get(ID);
				
				String dt = formatBytes(totalSize);
				
			 	
			 	// Once the download is complete, both sides of the size text show the total.
			 	String sizeText = dt +"/"+dt;
				
			 	Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);    
			    open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
				
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
				.setSmallIcon(R.drawable.ic_n)
				.setOngoing(false)
				.setContentIntent(pIntent);
				
		   	 	notification = mBuilder.build();
		   	 	notification.contentView = remoteViews;
				DownloadServiceTwo.remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				DownloadServiceTwo.remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
				DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_title, name);
				DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
				DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_percent, "100%");
				DownloadServiceTwo.remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
	       	 	
				
				mNotificationManager.notify((int) id, notification);
				
				
				// Stored in binary units, for example "1.5 MiB", unlike the "MB" text on the
				// notification.
				String size = MakeSizeHumanReadable(totalSize, false);
				// The JSON entry is keyed by the task's id and overwrites the IN_PROGRESS entry
				// written in preDownload.
				Json.addEntryToJsonFile(WallpaperForU.context,String.valueOf(ID), "IMAGE", "", 0, "COMPLETED",WallpaperForU.dir_Download, name, url, "", size, false);
		 	   
		 	   
		 	   if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
		 	   
		 	   SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		 	   editor.putString("cordDownloadManagertwoKey", "available");
		 	   editor.commit();
		 	   
		 	   
		 	  Intent intent = new Intent(WallpaperForU.context, DownloadServiceTwo.class);
		   	  WallpaperForU.context.stopService(intent);
		 	   
			}
			
			// Zeroing the speed means updateProcess shows no time estimate until a real speed is
			// stored. The IN_PROGRESS entry uses "-" because the size is not yet known.
			@Override
			public void preDownload(DownloadTask dTask) {
				
				long ID = dTask.getDownloadId();
				DownloadMap.mNetworkSpeedMap.put(ID, 0L);
				Json.addEntryToJsonFile(WallpaperForU.context,String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS",WallpaperForU.dir_Download, name, url, "", "-", false);

				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
			}
			
			@Override
			public void errorDownload(DownloadTask downloadTask, Throwable error) {
				//SETTING cordDownloadManagertwoKey as AVAILABLE
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
			 	editor.putString("cordDownloadManagertwoKey", "available");
			 	editor.commit();
			 	// The failed download is recorded as FAILED, its notification is removed and the service
			 	// stops, as on the finish path.
			 	Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
			 	// Uses the static id throughout because downloadTask is null when the URL fails to
			 	// parse.
			 	if (DashBoard.isDashboardRunning) {
			 		DashBoard.refreshlist(DashBoard.sDashboard);
			 	}
			 	mNotificationManager.cancel((int) id);
			 	WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceTwo.class));
				
			}
		};
		
		
		DownloadTask dt;
	try {
		// The task is stored under the static id so the pause receiver can find and cancel it.
		dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
		DownloadMap.dtMap.put(id, dt);
		// From Honeycomb on, plain execute() runs tasks one at a time on a serial executor. The
		// thread pool lets this download run alongside others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			dt.execute();
		}
	} catch (MalformedURLException e) {
		// A malformed URL never starts a task, so it goes straight to the error path with a null
		// task.
		dtl.errorDownload(null, e);
	}
	
	}
	
	/**
	 * Only frees the slot. The JSON record and the cancelled task are left unchanged.
	 */
	public final static class SwipeBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
	 	   	editor.putString("cordDownloadManagertwoKey", "available");
	 	   	editor.commit();
	 	   	
	    }
	}
	 
	
	/**
	 * Cancels the task for the current id, or every task in dtMap when that id is absent. It then
	 * records PAUSED, rebuilds the notification as dismissible and turns the button into a play
	 * button.
	 */
	public final static class PauseBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	try{
	    	if (DownloadMap.dtMap.containsKey(id)) {
				DownloadTask dt = DownloadMap.dtMap.get(id);
				dt.cancel();
				
			} else {
				for(DownloadTask dt : DownloadMap.dtMap.values()){
					dt.cancel();
				}
			}
	    	}catch(NullPointerException e){
	    		//IGNORING A MISSING DOWNLOAD TASK
	    	}
	 	   
	 	   
	 	   
	 	   long Percentage = DownloadMap.mDownloadPercentMap.get(id);
	 	   String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
			
		    // The size stored here is the total size, not the amount downloaded so far.
		    Json.addEntryToJsonFile(WallpaperForU.context,String.valueOf(id), "IMAGE", "", 0, "PAUSED",WallpaperForU.dir_Download, name, url,"", size, false);
			
		    long percent = DownloadMap.mDownloadPercentMap.get(id);
			long downloadedSize =  DownloadMap.mDownloadSizeMap.get(id);
		 	DownloadMap.mNetworkSpeedMap.get(id).longValue();
		 	String ds = formatBytes(downloadedSize);
			
		 	
			long totalSize = DownloadMap.mTotalSizeMap.get(id);
			String dt = formatBytes(totalSize);
		 	
		 	String sizeText = ds +"/"+dt;
		 	
		 	//UPDATING THE NOTIFICATION
		 	remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);	        
		 	Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);    
		    open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
			
			Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);        

			// Unlike the running notification, this one can be swiped away, which fires
			// SwipeBroadcastReceiver.
			mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
			.setSmallIcon(R.drawable.ic_n)
			.setOngoing(false)
			.setDeleteIntent(pendingIntent)
			.setContentIntent(pIntent);
			
	   	 	notification = mBuilder.build();
	   	 	notification.contentView = remoteViews;

	 	    DownloadServiceTwo.remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
	 	    DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_title, name);
	 	    DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_time, "Paused");
	 	    DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_speed, sizeText);
	 	    DownloadServiceTwo.remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
	 	    DownloadServiceTwo.remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
	 	   
	        //Create Intent
	        Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
	        // Tapping the button now reaches PlayBroadcastReceiver instead of the pause receiver.
	        PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
	 	   
	        mNotificationManager.notify((int) id, notification);
	    }
	}
	
	
	/**
	 * Resumes by calling notification() again. This rebuilds the ongoing notification and starts a
	 * new DownloadTask for the same static id, url and name, replacing the cancelled one in dtMap.
	 */
	public final static class PlayBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        DownloadServiceTwo.notification();
	    	
	    	if(DashBoard.isDashboardRunning){
	    		DashBoard.refreshlist(DashBoard.sDashboard);
	    	}
	    }
	}
	
	/**
	 * The service itself holds no resources to release; the download and notification state lives
	 * in static fields.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
}
