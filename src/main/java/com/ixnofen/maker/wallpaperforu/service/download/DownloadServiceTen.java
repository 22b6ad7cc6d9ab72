/*
 * Runs one download for the slot keyed "cordDownloadManagertenKey" and shows its progress in a
 * custom notification. onStartCommand copies the name, URL and ID into static fields.
 * notification() then draws the notification and starts a DownloadTask whose listener redraws
 * progress, writes the state to the JSON list and refreshes the dashboard. All state is static, so
 * the pause, play and swipe receivers act on the download the service last started. The slot
 * preference goes back to "available" when the download finishes or fails, when a notification
 * with the swipe delete intent is dismissed, or when the task is removed.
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

public class DownloadServiceTen extends Service{
	/**
	 * Download ID shared by the service, the listener and the receivers; its int cast is also the
	 * notification ID, so every redraw replaces the same notification.
	 */
	static long id;
	/**
	 * Time of the last progress redraw, first set at class load; a redraw happens only once more
	 * than 2000 ms have passed since it.
	 */
	static long mLastTimeStamp = System.currentTimeMillis();
	static String url, name;
	static NotificationManager mNotificationManager;
	static NotificationCompat.Builder mBuilder;
	/**
	 * updateProcess edits this same RemoteViews and re-posts it, while the pause receiver replaces
	 * both it and the notification with new objects.
	 */
	static RemoteViews remoteViews;
	static Notification notification;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept in static fields so the listener and receivers, which get no such intent, can read
		// them later; a second start overwrites them.
		name = intent.getStringExtra("NAME");
        url = intent.getStringExtra("URL");    
        id = intent.getLongExtra("ID", 0);
        // Marks this ID as served by the slot-ten key in the shared slot map.
        DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagertenKey");
		// Sets mNotificationManager, which onTaskRemoved later uses.
		notification();
		// If the process is killed, the system does not restart the service, so nothing here
		// resumes the download.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Swiping the app from recent tasks frees the slot and removes the notification; the
		// running task is not cancelled here.
		SharedPreferences.Editor e = WallpaperForU.sharedpreferences.edit();
        e.putString("cordDownloadManagertenKey", "available");
        e.commit(); 
        
        mNotificationManager.cancel((int)id);
	}
	
	
	
	
	
	
	/**
	 * Binary thresholds with two decimals: 1536 gives 1536/1024 = "1.50 kB" and 3145728 gives
	 * "3.00 MB"; below 1024 the raw count is shown. The decimal separator follows the default
	 * locale.
	 */
	public static String formatBytes(long bytes) {
	    if(bytes < 1024) return String.format("%d B", bytes);
	    else if(bytes < 1048576) return String.format("%.2f kB", bytes/1024f);
	    else if(bytes < 1073741824) return String.format("%.2f MB", bytes/1024f/1024f);
	    else return String.format("%.2f GB", bytes/1024f/1024f/1024f);
	}
	
	
	
	/**
	 * Integer division truncates: 125 gives "2 Minutes remaining", 7199 gives "119 Minutes
	 * remaining" and 7200 gives "2 Hours remaining".
	 */
	public static String formatTime(long seconds) {
	    if(seconds < 60) return String.format("%d Seconds remaining", seconds);
	    else if(seconds < 3600) return String.format("%d Minutes remaining", seconds/60);
	    else return String.format("%d Hours remaining", seconds/60/60);
	}

	
	
	@SuppressLint("DefaultLocale") 
	public static String MakeSizeHumanReadable(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    
	    String hr;
	    if (bytes < unit)
	    	hr = bytes+" B";
	    else
	    {
	    	// exp is the largest power of unit that fits. For 1536 bytes with si false,
	    	// log(1536)/log(1024) ≈ 1.06, so exp is 1, the prefix is "Ki" and the result is "1.5
	    	// KiB". With si true the same input gives "1.5 kB".
	    	int exp = (int) (Math.log(bytes) / Math.log(unit));
	    	String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    	hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	    }

	  // Zero and -1 both become "-", the same size text preDownload writes; other negative values
	  // pass through as "-N B".
	  return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
	}
	

	
	

	/**
	 * Called by onStartCommand and by PlayBroadcastReceiver, so each call posts a fresh ongoing
	 * notification and starts a new DownloadTask for the current static id, url and name.
	 */
	public static void notification() 
	{		
		remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
		

		Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
		open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the body opens DashBoard; FLAG_ACTIVITY_SINGLE_TOP reuses it if it is already on
		// top.
		PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
		
		Intent intent2 = new Intent(WallpaperForU.context, DownloadServiceTen.SwipeBroadcastReceiver.class);
		// Dismissing the notification sends this broadcast to SwipeBroadcastReceiver, which frees
		// the slot.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0);

		mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                   .setSmallIcon(R.drawable.ic_n)
		           .setOngoing(true)
		           .setDeleteIntent(pendingIntent)
		           .setContentIntent(pIntent);
		notification = mBuilder.build();
		// The custom layout is attached after build(), so remoteViews replaces the builder's own
		// content.
		notification.contentView = remoteViews;		
		
		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
		remoteViews.setTextViewText(R.id.notification_title, name);
		remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
		

		Intent pauseIntent = new Intent(WallpaperForU.context, DownloadServiceTen.PauseBroadcastReceiver.class);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; it carries no extras,
		// so the receiver depends on the static id.
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);	
		
		mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify((int)id, notification);
		
		DownloadTaskListener dtl = new DownloadTaskListener() {

			@Override
			public void updateProcess(DownloadTask downloadTask)
			{				
				long now = System.currentTimeMillis();
				// Limits redraws to one per 2000 ms, because each notify re-posts the whole
				// RemoteViews.
				if ((now - mLastTimeStamp) > 2000) 
				{
					long ID = downloadTask.getDownloadId();
					
					long percent = DownloadMap.mDownloadPercentMap.get(ID);
					long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
					long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
					
					String ds = formatBytes(downloadedSize);
					
					long totalSize = DownloadMap.mTotalSizeMap.get(ID);
					String dt =  formatBytes(totalSize);
					String sizeText = ds + "/" + dt;
					
					// A zero speed, as seeded by preDownload, skips the redraw and the division;
					// the timestamp still advances.
					if(networkspeed != 0)
					{
						// Example: total 5,000,000, downloaded 1,000,000 and speed 200 give
						// 4,000,000 / 200,000 = 20, shown as "20 Seconds remaining".
						long time = (totalSize-downloadedSize)/(1000*networkspeed);
						String timeRemaining = formatTime(time);
						
						notification.contentView = remoteViews;
						remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
						remoteViews.setTextViewText(R.id.notification_title, name);
						remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
						remoteViews.setTextViewText(R.id.notification_speed, sizeText);
						remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
						remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int)percent, false);
						mNotificationManager.notify((int)id, notification);
					}					
					mLastTimeStamp = now;
				}
			}

			@Override
			public void finishDownload(final DownloadTask downloadTask) 
			{
				long ID = downloadTask.getDownloadId();
				long totalSize = DownloadMap.mTotalSizeMap.get(ID);
				String dt =  formatBytes(totalSize);
				String sizeText = dt + "/" + dt;
				
				
				Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
				open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);

				// This builder has no setOngoing(true) and no delete intent, so the finished
				// notification can be swiped away without reaching SwipeBroadcastReceiver.
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
                   .setSmallIcon(R.drawable.ic_n)
		           .setOngoing(false)
		           .setContentIntent(pIntent);
				notification = mBuilder.build();
				notification.contentView = remoteViews;
				
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				// The pause button becomes a clear button handled by ClearBroadcastReceiver for
				// this id.
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
				remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				remoteViews.setTextViewText(R.id.notification_percent, "100%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);				
				mNotificationManager.notify((int)id, notification);
				// The stored size uses binary units such as "1.5 KiB", unlike the "kB" text on the
				// notification.
				String size = MakeSizeHumanReadable(totalSize, false);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED",WallpaperForU.dir_Download, name, url, "", size, false);
				
				//update dashboard
				if(DashBoard.isDashboardRunning)  
		        	DashBoard.refreshlist(DashBoard.sDashboard);

				// Frees the slot before the service is stopped.
				SharedPreferences.Editor e = WallpaperForU.sharedpreferences.edit();
		        e.putString("cordDownloadManagertenKey", "available");
		        e.commit(); 
		         
	             
		         //stop service
		         Intent mServiceIntent = new Intent(WallpaperForU.context, DownloadServiceTen.class);
			     // onDestroy only calls super, so the completed notification stays visible after
			     // the service stops.
			     WallpaperForU.context.stopService(mServiceIntent);
			}
			
			@Override
			public void preDownload(DownloadTask downloadTask) 
			{
				long ID =downloadTask.getDownloadId();
				
				// Seeding the speed at 0 makes updateProcess skip redraws until a non-zero speed
				// is stored for this ID.
				DownloadMap.mNetworkSpeedMap.put(ID, 0L);
			
				// Writes an IN_PROGRESS entry with "-" as its size until a finish or pause writes
				// a real one.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS",WallpaperForU.dir_Download, name, url, "", "-", false);
	            
	            //update dashboard
	            if(DashBoard.isDashboardRunning)  
	            	DashBoard.refreshlist(DashBoard.sDashboard);
	            
			}

			@Override
			public void errorDownload(DownloadTask downloadTask, Throwable error)
			{

				// Uses the static id rather than downloadTask, because the MalformedURLException
				// path below passes null.
				SharedPreferences.Editor e = WallpaperForU.sharedpreferences.edit();
		        e.putString("cordDownloadManagertenKey", "available");
		        e.commit(); 
		        // The failed download is recorded as FAILED, its notification is removed and the service
		        // stops, as on the finish path.
		        Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
		        if (DashBoard.isDashboardRunning) {
		        	DashBoard.refreshlist(DashBoard.sDashboard);
		        }
		        mNotificationManager.cancel((int) id);
		        WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceTen.class));
			}
		};	
	        

		
        //download file
        try {

			final DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
			// Stored under id so PauseBroadcastReceiver can find and cancel it; a restart from
			// play replaces this entry.
			DownloadMap.dtMap.put(id, dt);
			
			// From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread pool lets
			// this download run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
			}
			else
			{
				dt.execute();
			}
			
		} catch (MalformedURLException e) {
			// an invalid URL leaves the download unstarted and is reported as failed
			dtl.errorDownload(null, e);
		}
	}
	
	@Override
    public void onDestroy() 
	{
        super.onDestroy();
    }
	
	///////////////////////////////////////////////////////////////////////
    /////////////////////// Swipe Notification Broadcast Receiver
    ///////////////////////////////////////////////////////////////////////
    public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) 
        { 
        	// Only the slot is freed; the task and the JSON entry are left unchanged.
        	SharedPreferences.Editor e = WallpaperForU.sharedpreferences.edit();
            e.putString("cordDownloadManagertenKey", "available");
            e.commit(); 
        }
    }
	
	
	///////////////////////////////////////////////////////////////////////
    /////////////////////// Pause Button Broadcast Receiver
    ///////////////////////////////////////////////////////////////////////
    public static final class PauseBroadcastReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {         	
        	//pause task
        	
        	try 
            {
	            // Cancels the task under the current id, or every task in dtMap if none is stored
	            // under it. A NullPointerException while cancelling is caught, so the paused state
	            // is still written.
	            if(DownloadMap.dtMap.containsKey(id)) 
	            {
	            	DownloadTask dt = DownloadMap.dtMap.get(id);
	            	dt.cancel();
	            }
	            else if (DownloadMap.dtMap.size() > 0) 
	            {		
	            	for(DownloadTask dt : DownloadMap.dtMap.values()) 
	            	{
	            		dt.cancel();	   
		            }
	            }
        	    } catch(NullPointerException e) 
               {
        	    	
               }
            
            long l = DownloadMap.mDownloadPercentMap.get(id);
            // Records PAUSED with the total size in binary units, e.g. "2.0 MiB".
            String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED",WallpaperForU.dir_Download, name, url, "", size, false);
            
        	long percent = DownloadMap.mDownloadPercentMap.get(id);
        	long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
        	long networkspeed = DownloadMap.mNetworkSpeedMap.get(id);
        	String ds = formatBytes(downloadedSize);
        	long totalSize = DownloadMap.mTotalSizeMap.get(id);
        	String dt =  formatBytes(totalSize);
        	String sizeText = ds + "/" + dt;
        	
        	// A new layout and a non-ongoing notification with the swipe delete intent, so
        	// dismissing a paused download frees the slot.
        	remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
    		Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
    		open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
    		Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);   
            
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
			remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int)percent, false);
			
			// The button now shows a download icon and sends to PlayBroadcastReceiver, again
			// through one reused PendingIntent with request code 0.
			Intent playIntent = new Intent(WallpaperForU.context, DownloadServiceTen.PlayBroadcastReceiver.class);
    		PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);    		
    		remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);	
    		// The same notification ID replaces the progress notification with the paused one.
    		mNotificationManager.notify((int)id,notification);
        }
    }
    
    ////////////////////////////////////////////
    /////////////////////// Play Button Broadcast Receiver
    ///////////////////////////////////////////
    public static final class PlayBroadcastReceiver extends BroadcastReceiver 
    {
        /**
         * Restarts through notification(), which redraws the ongoing notification and starts a new
         * DownloadTask from the static id, url and name left by the last onStartCommand.
         */
        @Override
        public void onReceive(Context context, Intent intent) 
        {         	
        	//start task
        	notification();
        	
        	//update dashboard
            if(DashBoard.isDashboardRunning)  
	        DashBoard.refreshlist(DashBoard.sDashboard);
        }
    }
}
