/*
 * Runs a single file download in a started service and shows its progress in a custom notification
 * with a pause/play button. onStartCommand copies the name, URL and id extras into static fields,
 * and notification() builds the notification and starts a DownloadTask. That task's listener
 * redraws the notification, writes a Json entry for each state and finally stops the service. The
 * nested receivers read and overwrite the same static fields, so they always act on the most
 * recently started download. Each path that ends the download writes "available" under the
 * "cordDownloadManagerfourteenKey" preference to free the slot.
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

public class DownloadServiceFourteen extends Service {

	/**
	 * Static state shared by the service, the listener and the receivers; every new start command
	 * replaces it.
	 */
	static Notification notification;
    static RemoteViews remoteViews;
    static NotificationManager mNotificationManager;
    static NotificationCompat.Builder mBuilder;
	static String url;
	static String name;
	/**
	 * Also used as the notification id through an (int) cast, which keeps only the low 32 bits.
	 */
	static long id; 
	
	/**
	 * Set at class load, so a progress redraw only happens once more than 2000 ms have passed
	 * since this time or since the previous redraw.
	 */
	static long  mLastTimeStamp = System.currentTimeMillis();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	
	
	
	 /**
	  * Reads the extras into the static fields, maps this id to the slot key and starts the
	  * download. START_NOT_STICKY means the system does not recreate the service with a null
	  * intent after killing it.
	  */
	 public int onStartCommand(  Intent intent, int flags, int startId) {
		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		id = intent.getLongExtra("ID", 0);
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagerfourteenKey");
		notification();
		return Service.START_NOT_STICKY;
	}
	
	/**
	 * Runs when the app's task is removed from recents. It frees the slot and removes the
	 * notification; the running DownloadTask is not cancelled here.
	 */
	public void onTaskRemoved(Intent rootIntent) {
		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
        editor.putString("cordDownloadManagerfourteenKey", "available");
        editor.commit();
        mNotificationManager.cancel((int)id);
    }

	


	/**
	 * Uses 1024-based thresholds with two decimals, e.g. 1536 gives "1.50 kB". String.format
	 * follows the default locale, so the decimal separator can differ.
	 */
	public static String formatBytes(long bytes) {
	    if (bytes < 1024) {
	    	return String.format("%d B", bytes);
	    } else if (bytes < 1024 * 1024) {
	    	return String.format("%.2f kB", bytes/1024f);
	    } else if (bytes < 1024 * 1024 * 1024) {
	    	return String.format("%.2f MB", bytes/1024f/1024f);
	    } else {
	    	return String.format("%.2f GB", bytes/1024f/1024f/1024f);
	    }
	}
	
	/**
	 * Integer division truncates, e.g. 125 gives "2 Minutes remaining" and 3700 gives "1 Hours
	 * remaining".
	 */
	public static String formatTime(long seconds) {
	    if (seconds < 60) {
	    	return String.format("%d Seconds remaining", seconds);
	    } else if (seconds < 3600) {
	    	return String.format("%d Minutes remaining", seconds/60);
	    } else {
	    	return String.format("%d Hours remaining", seconds/60/60);
	    }
	}


	@SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes, boolean si)  {
	    int unit = si ? 1000 : 1024;
	    String humanReadableSize = "";
	    if (bytes < unit) {
	    	humanReadableSize =  bytes + " B";
	    } else {
	    	// exp is the floor of log base unit of bytes, e.g. 1536 with si false gives exp 1,
	    	// prefix "Ki" and "1.5 KiB".
	    	int exp = (int) (Math.log(bytes) / Math.log(unit));
	    	String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    	humanReadableSize =  String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	    }
	    // Returns "-" for 0 and -1 bytes, the same text that the in-progress and failed Json
	    // entries store as their size.
	    return humanReadableSize.equals("-1 B") || humanReadableSize.equals("0 B") ? "-" : humanReadableSize;
	}
	
	
	
	/**
	 * Requires name, url and id to be set first. It is called from onStartCommand and again from
	 * PlayBroadcastReceiver, and each call builds a fresh notification and a new DownloadTask.
	 */
	public static void  notification(){
		remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
        Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
        open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
        Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
    		    WallpaperForU.context.getApplicationContext(), 0,
    		    intent2, 0);
        // Ongoing, so the user cannot swipe it away while the download runs. The delete intent
        // only fires once a later rebuild drops the ongoing flag.
        mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
        .setSmallIcon(R.drawable.ic_n).setOngoing(true)
        .setDeleteIntent(pendingIntent)
		.setContentIntent(pIntent);
		
		notification = mBuilder.build(); 
		// Assigning contentView directly replaces the builder's default layout with the custom
		// RemoteViews.
		notification.contentView = remoteViews; 
		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
		remoteViews.setTextViewText(R.id.notification_title, name);
		remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
		Intent pauseIntent = new  Intent(WallpaperForU.context, PauseBroadcastReceiver.class) ;
		
  		
  		
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for the pause receiver
		// across rebuilds.
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
	  	remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent); 
		mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify((int)id, notification);	
		DownloadTaskListener dtl = new DownloadTaskListener() {
    		@Override
    		public void updateProcess(DownloadTask downloadTask) {
    			long now = System.currentTimeMillis();
    			// refresh the notification at most every two seconds
    		    if (now - mLastTimeStamp > 2000) {
    		    	long ID = downloadTask.getDownloadId();
    		    	// These Long values are unboxed, so each DownloadMap must already hold an
    		    	// entry for ID, or a NullPointerException is thrown.
    		    	long percent = DownloadMap.mDownloadPercentMap.get(ID);
    	    		long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
    				long  networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
	        		
	        		String ds = formatBytes(downloadedSize);
	        		long totalSize = DownloadMap.mTotalSizeMap.get(ID);
	        		String dt = formatBytes(totalSize);
	        		String sizeText = ds+"/"+dt;
	        		
	        		// While the speed is 0, nothing is redrawn, yet the timestamp below still
	        		// advances and so delays the next attempt.
	        		if(networkspeed!= 0){
	        			// Example: total 5,000,000, downloaded 1,000,000 and speed 200 give
	        			// 4,000,000 / 200,000 = 20, shown as "20 Seconds remaining".
	        			long time = (((totalSize-downloadedSize)/(1000*networkspeed))) ;
	        			String timeRemaining = formatTime(time);
	     	    		notification.contentView = remoteViews;
	     	    		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
	     	    		remoteViews.setTextViewText(R.id.notification_title, name);
	     	    		remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
	     	    		remoteViews.setTextViewText(R.id.notification_speed,sizeText);
	     	    		remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
	     	    		remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
	     	    		mNotificationManager.notify((int)id, notification);
	        		}
	        		mLastTimeStamp = now;
    		    }
    		}
    
    		@Override
    		public void finishDownload(DownloadTask downloadTask) {		
    			// Rebuilds the notification as non-ongoing so it can be dismissed, then swaps the
    			// pause button for a clear button. It records the download as COMPLETED, frees the
    			// slot and stops the service.
    			long ID = downloadTask.getDownloadId();
            	long totalSize = DownloadMap.mTotalSizeMap.get(ID);
            	String dt = formatBytes(totalSize);
    			String sizeText = dt +"/"+dt;
    			Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
    			open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		        
		        PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
		        mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
		        .setSmallIcon(R.drawable.ic_n).setOngoing(false)
				.setContentIntent(pIntent);				
				notification = mBuilder.build(); 
				notification.contentView = remoteViews; 
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				// The button now fires the clear receiver's PendingIntent for the current id.
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
		  		remoteViews.setTextViewText(R.id.notification_title, name);
		  		remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
		  		remoteViews.setTextViewText(R.id.notification_speed,sizeText);
		  		remoteViews.setTextViewText(R.id.notification_percent, "100%");
		  		remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);	
				mNotificationManager.notify((int)id, notification);
		
				// Binary units for the stored size, e.g. 1536 bytes are stored as "1.5 KiB".
				String size = MakeSizeHumanReadable(totalSize,false);	
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size, false);
				if(DashBoard.isDashboardRunning){
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagerfourteenKey", "available");
				editor.commit();
              // Stopping the service leaves the static fields and the DownloadMap entries in
              // place.
              Intent intent1 = new Intent(WallpaperForU.context, DownloadServiceFourteen.class);
		      WallpaperForU.context.stopService(intent1);
    			
    		}

    		@Override
    		public void preDownload(DownloadTask downloadTask) {
    			// Resets the speed to 0 so that updates skip redraws until a real speed is
    			// recorded. The entry is then written as IN_PROGRESS with "-" as its size.
    			long ID = downloadTask.getDownloadId();
				DownloadMap.mNetworkSpeedMap.put(ID, 0L);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, DownloadServiceFourteen.name, url, "", "-", false);
		        if(DashBoard.isDashboardRunning){
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
			}

    		@Override
    		public void errorDownload(DownloadTask downloadTask, Throwable error) {
    			// Uses the static id rather than downloadTask, because the catch block below calls
    			// this method with a null task.
    			SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
  				editor.putString("cordDownloadManagerfourteenKey", "available");
  				editor.commit();
  				// The failed download is recorded as FAILED, its notification is removed and the service
  				// stops, as on the finish path.
  				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
  				if (DashBoard.isDashboardRunning) {
  				    DashBoard.refreshlist(DashBoard.sDashboard);
  				}
  				mNotificationManager.cancel((int) id);
  				WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceFourteen.class));
		}
	        };
	        // Building the task throws MalformedURLException for a bad URL. That case goes through
	        // errorDownload, which frees the slot and stops the service.
	        try {
				DownloadTask dt = new DownloadTask(WallpaperForU.context, id , url, name, WallpaperForU.dir_Download,dtl, false);
		        DownloadMap.dtMap.put(id, dt);
		        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool
		        // executor is used to let downloads run in parallel.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        	dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        }	
		        else {
		        	dt.execute();
		        }
			} catch (MalformedURLException e) {
				dtl.errorDownload(null, e);
			}
		
	}
	

	/**
	 * Cancels the task for the current id, or every task in dtMap if that id has none. It then
	 * records PAUSED and redraws a dismissible notification whose button now fires
	 * PlayBroadcastReceiver.
	 */
	static public final class PauseBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try{
	    		if(DownloadMap.dtMap.containsKey(id)){
	    			DownloadTask dt = DownloadMap.dtMap.get(id);
		  			dt.cancel();
	    		}else if(DownloadMap.dtMap.size()>0){
	    			for(DownloadTask task : DownloadMap.dtMap.values()){
	    				task.cancel();
	    			}
	    		}
	    	}catch(NullPointerException e){}
	    	long l = DownloadMap.mDownloadPercentMap.get(id);
	    	// Like the reads below, this needs entries for id in DownloadMap; a missing value
	    	// fails on unboxing.
	    	String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id),false);
	    	Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);
	    	
	    	long  percent = DownloadMap.mDownloadPercentMap.get(id);
    		long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
			long  networkspeed = DownloadMap.mNetworkSpeedMap.get(id);
    		
    		String ds = formatBytes(downloadedSize);
    		long totalSize = DownloadMap.mTotalSizeMap.get(id);
    		String dt = formatBytes(totalSize);
    		String sizeText = ds+"/"+dt;
    		
    		remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
            Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
            open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
            Intent intents = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
        		    WallpaperForU.context.getApplicationContext(), 0,
        		    intents, 0);
            // Not ongoing, so swiping it away fires SwipeBroadcastReceiver through the delete
            // intent.
            mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
            .setSmallIcon(R.drawable.ic_n).setOngoing(false)
            .setDeleteIntent(pendingIntent)
    		.setContentIntent(pIntent);
    		
    		notification = mBuilder.build(); 
    		notification.contentView = remoteViews; 
    		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
    		remoteViews.setTextViewText(R.id.notification_title, name);
    		remoteViews.setTextViewText(R.id.notification_time, "Paused");
    		remoteViews.setTextViewText(R.id.notification_speed,sizeText);
    		remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
    		remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
    		Intent playIntent = new  Intent(WallpaperForU.context, PlayBroadcastReceiver.class) ;
      		// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for the play action.
      		PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
    	  	remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent); 
    		mNotificationManager.notify((int)id, notification);
    		
	    	
	    }
	}
	
	/**
	 * Resumes by calling notification() again, which starts a new DownloadTask with the stored id,
	 * url and name and replaces the dtMap entry.
	 */
	static public final class PlayBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	notification();
	    	if(DashBoard.isDashboardRunning){
				DashBoard.refreshlist(DashBoard.sDashboard);
			}
	    }
	}
	
	/**
	 * Only frees the slot; it does not change the Json entry or touch any task.
	 */
	static public final class  SwipeBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	 SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
	         editor.putString("cordDownloadManagerfourteenKey", "available");
	         editor.commit();
	    }
	} 
	
	/**
	 * Adds nothing beyond the base class; the static state outlives the service.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
