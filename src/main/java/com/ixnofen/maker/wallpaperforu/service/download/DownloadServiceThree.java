/*
 * Runs one wallpaper download in the background and mirrors its progress in a custom notification
 * whose button pauses, resumes or clears it. onStartCommand copies the name, URL and ID extras
 * into static fields and calls notification(). That method posts an ongoing notification, builds a
 * DownloadTask with a listener and runs it. The listener throttles progress updates and writes
 * IN_PROGRESS, COMPLETED or FAILED entries through Json, while the pause receiver cancels the task
 * and records PAUSED and the play receiver calls notification() again. All state is static and
 * shared, so the receivers and the listener act on whichever download started last.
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
import java.util.Iterator;

public class DownloadServiceThree extends Service {

	/**
	 * Notification pieces shared by notification(), the listener and PauseBroadcastReceiver; each
	 * rebuild replaces them and reposts under the same id, so the newest build is the one the user
	 * sees.
	 */
	static RemoteViews remoteViews;
	static NotificationCompat.Builder mBuilder;
	static NotificationManager mNotificationManager;
	static Notification mNotification;
	/**
	 * Time of the last notification refresh; it starts at class load, so progress reported in the
	 * first two seconds after that is not shown.
	 */
	static long mLastTimeStamp = System.currentTimeMillis();
	/**
	 * Details of the current download, overwritten by every onStartCommand and read later by the
	 * receivers and the listener.
	 */
	static String name, url;
	static long id;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		// A missing ID extra yields 0, which then serves as map key and notification id; the (int)
		// casts below keep only the low 32 bits of this long.
		id=intent.getLongExtra("ID",0);
		// Links this download to the slot key that onTaskRemoved, the swipe receiver and the
		// finish and error paths later reset to available.
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagerthreeKey");
		notification();
		// START_NOT_STICKY means the system does not recreate the service after killing it, so
		// onStartCommand is never called with the null intent a sticky restart would pass.
		return Service.START_NOT_STICKY;

	}

	@Override
	public void onTaskRemoved(Intent rootIntent){
		// Runs when the app's task is removed from recents: it frees the slot and drops the
		// notification, relying on notification() having already set mNotificationManager.
		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
	    editor.putString("cordDownloadManagerthreeKey", "available");
	    editor.commit();
		mNotificationManager.cancel((int) id);
	}

	/**
	 * Picks the unit by binary thresholds and prints two decimals above bytes, e.g. 1536 gives
	 * "1.50 kB" and 5,242,880 gives "5.00 MB"; String.format uses the default locale, so the
	 * decimal separator can differ.
	 */
	public static String formatBytes(long bytes) {

		if(bytes<1024) {
			return String.format("%d B", bytes);
		} else if(bytes<1048576) {
			return String.format("%.2f kB", (float)bytes/1024);
		} else if(bytes<1073741824) {
			return String.format("%.2f MB", (float)bytes/1024/1024);
		} else {
			return String.format("%.2f GB", (float)bytes/1024/1024/1024);
		}
	}

	/**
	 * Truncates to whole units: 150 gives "2 Minutes remaining" and 7,300 gives "2 Hours
	 * remaining".
	 */
	public static String formatTime(long seconds) {
		if(seconds<60) {
			return String.format("%d Seconds remaining", seconds);
		} else if(seconds<3600) {
			return String.format("%d Minutes remaining", (seconds/60));
		} else {
			return String.format("%d Hours remaining", (seconds/60/60));
		}
	}

	@SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes, boolean si) {
		String hr;
		// Unlike formatBytes, scales by 1000 or 1024 as si selects and picks the unit from a
		// logarithm.
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			hr=bytes + " B";
		}else{
			// exp is the largest power of unit not above bytes: for 1,536 bytes in binary mode
			// log(1536)/log(1024) is about 1.06, so exp is 1, the prefix is "Ki" and the result is
			// "1.5 KiB".
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
			hr=String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
		// Zero and -1 take the bytes < unit branch and come out as "-", the same placeholder
		// preDownload writes before a size is known.
		return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
	}

	/**
	 * Only the paused notification carries this as its delete intent and can be swiped, since the
	 * running one is ongoing and the finished one sets no delete intent; it frees the slot and
	 * leaves tasks alone.
	 */
	public static final class SwipeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		    editor.putString("cordDownloadManagerthreeKey", "available");
		    editor.commit();			
		}

	}

	public static final class PauseBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {

		try{	
			// Cancels the task for the current id, or every registered task if that id has none; a
			// NullPointerException here is ignored so the paused notification is still posted.
			if(DownloadMap.dtMap.containsKey(id)){
				DownloadTask dt = DownloadMap.dtMap.get(id);
				dt.cancel();				
			}else if(DownloadMap.dtMap.size()>0){
				Collection<DownloadTask> values = DownloadMap.dtMap.values();
				Iterator<DownloadTask> iter = values.iterator();
				 while (iter.hasNext()){
					 DownloadTask dt=iter.next();
					 dt.cancel();
				 }
			}
		}catch (NullPointerException e){

		}
		// These reads unbox map values outside the try, so they need entries for id; progress and
		// percent both come from the percent map.
		long progress=DownloadMap.mDownloadPercentMap.get(id);
		String size= MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
				
		// Records the download as PAUSED with its binary-unit total size so the dashboard list
		// reflects it.
		Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download,name,url,"", size, false);
		
			long ID=id;
			long percent=DownloadMap.mDownloadPercentMap.get(ID);
			long downloadedSize=DownloadMap.mDownloadSizeMap.get(ID);
			long networkspeed=DownloadMap.mNetworkSpeedMap.get(ID);
				
			String ds=formatBytes(downloadedSize);
			long totalSize=DownloadMap.mTotalSizeMap.get(ID);
			String dt=formatBytes(totalSize);
			
			String sizeText=ds+"/"+dt;
		
			remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
			Intent open_intent1 = new Intent(WallpaperForU.context, DashBoard.class);
			open_intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent1, 0);
			Intent intents = new Intent(WallpaperForU.context,SwipeBroadcastReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);
			// Not ongoing, so the paused notification can be dismissed, which fires
			// SwipeBroadcastReceiver through the delete intent.
			mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
			mNotification=mBuilder.build();
				
				mNotification.contentView = remoteViews;
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Paused");
				remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				remoteViews.setTextViewText(R.id.notification_percent, ""+percent+"%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) progress, false);
				
				// The button now resumes the download
				Intent playIntent=new Intent(WallpaperForU.context,PlayBroadcastReceiver.class);
				PendingIntent playPendingIntent=PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
				// Posting under the same id replaces the running notification instead of adding a
				// second one.
				mNotificationManager.notify((int) id, mNotification);	 
		}

	}
	
	
	public static final class PlayBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
				// Resumes by calling notification() again, which creates and registers a fresh
				// DownloadTask for the static id, URL and name.
				notification();
				if(DashBoard.isDashboardRunning){
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The only place mNotificationManager is assigned, so it must run before onTaskRemoved or any
	 * receiver uses it.
	 */
	public static void notification(){
		remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);
		Intent open_intent1 = new Intent(WallpaperForU.context, DashBoard.class);
		open_intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent1, 0);
		Intent intents = new Intent(WallpaperForU.context,SwipeBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);
		mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(true).setDeleteIntent(pendingIntent).setContentIntent(pIntent);
		mNotification=mBuilder.build();
		mNotification.contentView = remoteViews;
		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
		remoteViews.setTextViewText(R.id.notification_title, name);
		remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");
		Intent pauseIntent=new Intent(WallpaperForU.context,PauseBroadcastReceiver.class);
		// FLAG_UPDATE_CURRENT with request code 0 makes repeated calls reuse and refresh one
		// PendingIntent per receiver.
		PendingIntent pausePendingIntent=PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
		mNotificationManager=(NotificationManager) WallpaperForU.context.getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify((int) id, mNotification);

		// Callbacks from the running task; they update the shared remoteViews and notification and
		// record status changes in the Json file.
		DownloadTaskListener dtl = new DownloadTaskListener() {
			
			@Override
			public void updateProcess(DownloadTask task) {

				long now = System.currentTimeMillis();
				// Refresh the notification at most every two seconds
				if(now - mLastTimeStamp > 2000)
				{
		
				// Maps are read by the task's own id, but the notification is posted under the
				// static id.
				long ID=task.getDownloadId();
				long percent=DownloadMap.mDownloadPercentMap.get(ID);
					long downloadedSize=DownloadMap.mDownloadSizeMap.get(ID);
					long networkspeed=DownloadMap.mNetworkSpeedMap.get(ID);
				
				String ds=formatBytes(downloadedSize);
				long totalSize=DownloadMap.mTotalSizeMap.get(ID);
				String dt=formatBytes(totalSize);
				long tsize=DownloadMap.mTotalSizeMap.get(ID);
				
				String sizeText=ds+"/"+dt;
				// With zero speed, as preDownload sets, the division below is skipped and nothing
				// is redrawn, though the timestamp still advances.
				if(networkspeed!=0){
				long remainingBytes=(tsize-downloadedSize);
				long bytesPerSecond=networkspeed*1000;
				
				// Whole seconds, truncated. For example, remainingBytes = 5,000,000 and networkspeed =
				// 500 give bytesPerSecond = 500,000 and "10 Seconds remaining".
				long time=remainingBytes/bytesPerSecond;
				
				String timeRemaining=formatTime(time);
				
				mNotification.contentView = remoteViews;
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
				remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				remoteViews.setTextViewText(R.id.notification_percent, ""+percent+"%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
				
				mNotificationManager.notify((int) id, mNotification);
				}
				mLastTimeStamp = now;
			}
		}
			
			@Override
			public void finishDownload(DownloadTask task) {
				// Switches to a non-ongoing completion notification whose button clears it,
				// reusing the remoteViews that notification() built.
				long ID=task.getDownloadId();
				long totalSize=DownloadMap.mTotalSizeMap.get(ID);
				String dt=formatBytes(totalSize);
			
				// Shows total/total, e.g. "3.00 MB/3.00 MB", because the progress maps are not
				// read here.
				String sizeText=dt+"/"+dt;
				
				Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
				open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setContentIntent(pIntent);
				mNotification=mBuilder.build();
				mNotification.contentView = remoteViews;
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
				remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				remoteViews.setTextViewText(R.id.notification_percent, "100%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
			
				mNotificationManager.notify((int) id, mNotification);

				String size= MakeSizeHumanReadable(totalSize, false);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download,name,url,"", size, false);
				if(DashBoard.isDashboardRunning){
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				// Frees the slot and then stops the service; the completion notification stays
				// posted until cleared.
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
			    editor.putString("cordDownloadManagerthreeKey", "available");
			    editor.commit();
			    
				Intent intent = new Intent(WallpaperForU.context,DownloadServiceThree.class);
		        WallpaperForU.context.stopService(intent);
			}
			
			@Override
			public void preDownload(DownloadTask task) {
				long ID=task.getDownloadId();
				
				// Zeroing the speed keeps updateProcess from estimating time until the map holds a
				// nonzero speed.
				DownloadMap.mNetworkSpeedMap.put(ID, 0L);
				String size="-";
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download,name,url,"", size, false);
				if(DashBoard.isDashboardRunning){
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				// Reads the static id rather than task, which lets the catch below call it with a
				// null task.
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
			    editor.putString("cordDownloadManagerthreeKey", "available");
			    editor.commit();			
			    // The failed download is recorded as FAILED, its notification is removed and the service
			    // stops, as on the finish path.
			    Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
			    if (DashBoard.isDashboardRunning) {
			    	DashBoard.refreshlist(DashBoard.sDashboard);
			    }
			    mNotificationManager.cancel((int) id);
			    WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceThree.class));
			}
		};
				
		
		try {	
			DownloadTask dt = new DownloadTask(WallpaperForU.context,id,url, name, WallpaperForU.dir_Download,dtl,false);
			// Registered in dtMap so PauseBroadcastReceiver can find and cancel it.
			DownloadMap.dtMap.put(id, dt);
			
			// From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread
			// pool executor lets this download run alongside other tasks.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		        dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    } else {
		        dt.execute();
		    }
		} catch (MalformedURLException e) {
			// A malformed URL takes the normal failure path: FAILED entry, slot freed,
			// notification removed and service stopped.
			dtl.errorDownload(null, e);
			
		}
	}	

}
