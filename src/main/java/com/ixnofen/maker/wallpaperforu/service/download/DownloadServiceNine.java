/*
 * Runs one file download as a started Android service and shows its progress in a custom
 * notification. onStartCommand copies the name, URL and id from the intent into static fields,
 * then calls notification(). notification() posts the notification and starts a DownloadTask whose
 * listener refreshes the views, writes IN_PROGRESS, COMPLETED or FAILED entries through Json, and
 * refreshes the dashboard. On finish or error the listener marks the slot key "available" in
 * shared preferences and stops the service. The nested receivers read the same static fields to
 * handle dismissal, pause and resume, so onStartCommand must run before any of them fires.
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

public class DownloadServiceNine extends Service{

	/**
	 * These fields are static so that the listener and the receivers can read them without a
	 * service instance; each new start overwrites them.
	 */
	static String url,name;
	static long id;
	static NotificationManager mNotificationManager;
	static NotificationCompat.Builder mBuilder;
	static	RemoteViews remoteViews;
	static	Notification notification;
	/**
	 * Used to throttle updateProcess. It starts at class-load time, so the first progress refresh
	 * comes at least two seconds after that.
	 */
	static 	long mLastTimeStamp = System.currentTimeMillis();

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		name =intent.getStringExtra("NAME");
		url =intent.getStringExtra("URL");
		// The id defaults to 0 when the extra is missing, and cast to int it is also the
		// notification id.
		id =intent.getLongExtra("ID", 0);
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagernineKey");
		notification();
		// START_NOT_STICKY means the system does not restart the service with a null intent after
		// killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Swiping the app away from recents releases the slot and removes the notification, but it
		// does not cancel the running task.
		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		editor.putString("cordDownloadManagernineKey", "available");
		editor.commit();
		mNotificationManager.cancel((int)id);
	}

	/**
	 * Uses binary steps of 1024, for example 1536 gives "1.50 kB" and 3145728 gives "3.00 MB".
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1024) return String.format("%d B", bytes);
		else if (bytes < 1024 * 1024) return String.format("%.2f kB", (float) bytes / 1024);
		else if (bytes < 1024 * 1024 * 1024) return String.format("%.2f MB", (float) bytes / 1024 / 1024);
		else return String.format("%.2f GB", (float) bytes / 1024 / 1024 / 1024);
	}

	/**
	 * Uses integer division, so 125 gives "2 Minutes remaining" and 7300 gives "2 Hours
	 * remaining".
	 */
	public static String formatTime(long time) {
		if (time < 60) return String.format("%d Seconds remaining", time);
		else if (time < 3600) return String.format("%d Minutes remaining", time / 60 );
		else return String.format("%d Hours remaining", time / 60 / 60);
	}

	@SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes , boolean decimal) {
		// When decimal is false the unit is 1024 and the prefix gains an "i".
		boolean useBinaryPrefix = !decimal;
		int unit = useBinaryPrefix ? 1024 : 1000;
		String hr;

		if (bytes < unit)
		{
			hr = bytes + " B";
		}
		else
		{
			// exp is the integer part of log base unit. For 1536 bytes in binary, exp is 1, so the
			// prefix is "Ki" and the result is "1.5 KiB". The prefix string covers exp 1 to 6.
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = ((useBinaryPrefix ? "KMGTPE" : "kMGTPE").charAt(exp-1) + (useBinaryPrefix ? "i" : ""));
			hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
		// Negative values are below unit, so -1 formats as "-1 B" and becomes "-". Zero is also
		// shown as "-".
		hr=hr.replace("-1 B", "-");
		hr=hr.equals("0 B") ? "-" : hr;
		return hr;
	}


	public static void notification()
	{
		// The views are stored statically, so the listener and PauseBroadcastReceiver later modify
		// and repost these same views.
		remoteViews=new RemoteViews(WallpaperForU.context.getPackageName(),R.layout.download_notification);

		Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
		open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent=PendingIntent.getActivity(WallpaperForU.context, 0, open_intent,0);

		Intent intent2 = new Intent(WallpaperForU.context,SwipeBroadcastReceiver.class);
		// When the user dismisses the notification, this delete intent fires
		// SwipeBroadcastReceiver.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0,intent2,0);
		mBuilder =
				new NotificationCompat.Builder(WallpaperForU.context)

				.setSmallIcon(R.drawable.ic_n)
				.setOngoing(true)
				.setDeleteIntent(pendingIntent)
				.setContentIntent(pIntent);
		notification=mBuilder.build();
		// contentView is set after build() so that the custom layout replaces the builder's
		// standard content.
		notification.contentView=remoteViews;

		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
		remoteViews.setTextViewText(R.id.notification_title, name);
		remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");

		Intent pauseIntent= new Intent(WallpaperForU.context,PauseBroadcastReceiver.class);
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);


		mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again under the same id replaces the earlier notification. The cast keeps only
		// the low 32 bits of the id.
		mNotificationManager.notify((int)id, notification);


		DownloadTaskListener dtl =new DownloadTaskListener() {
			@Override
			public void updateProcess(DownloadTask downloadTask) {
				long now = System.currentTimeMillis();
				// Refresh the notification at most every two seconds
				if (now - mLastTimeStamp > 2000) {
					long ID	=downloadTask.getDownloadId();
					// Assumes the DownloadTask has already filled all four maps for ID, because
					// unboxing a missing entry throws.
					long percent=DownloadMap.mDownloadPercentMap.get(ID);

					long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
					long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
					String ds= formatBytes(downloadedSize);
					long totalSize = DownloadMap.mTotalSizeMap.get(ID);
					String dt=formatBytes(totalSize);
					String sizeText = ds+"/"+dt;
					// While the speed is 0, as preDownload seeds it, the division is skipped and
					// the notification is not updated, though the timestamp still advances.
					if(networkspeed!=0)
					{
						// Example: with a total of 5000000, 1000000 downloaded and a speed of 200,
						// the result is 4000000/200000 = 20, so "20 Seconds remaining".
						long time =  (totalSize-downloadedSize)/(networkspeed*1000);
						String timeRemaining = formatTime(time);
			    	   /**************************UPDATE NOTIFICATION**********************************/
	 				notification.contentView=remoteViews;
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
			@Override
			public void finishDownload(DownloadTask downloadTask) {
				long ID = downloadTask.getDownloadId();
				long totalSize = DownloadMap.mTotalSizeMap.get(ID);
				String dt=formatBytes(totalSize);
				String sizeText = dt+"/"+dt;

				Intent open_intent1 = new Intent(WallpaperForU.context, DashBoard.class);
				open_intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent=PendingIntent.getActivity(WallpaperForU.context, 0, open_intent1,0);

				// The builder is rebuilt without ongoing and without a delete intent, so the user
				// can dismiss the finished notification.
				mBuilder =new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setContentIntent(pIntent);
				notification=mBuilder.build();
				notification.contentView=remoteViews;
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				// The button switches to a clear action, targeted at this download through
				// ClearBroadcastReceiver.
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
				remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				remoteViews.setTextViewText(R.id.notification_percent, 100+"%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
				mNotificationManager.notify((int)id, notification);

				// The size is stored with binary prefixes, for example "1.5 MiB".
				String size = MakeSizeHumanReadable(totalSize,false);
				Json.addEntryToJsonFile(WallpaperForU.context,String.valueOf(ID),"IMAGE","",0,"COMPLETED",WallpaperForU.dir_Download,name,url,"",size,false);

				if(DashBoard.isDashboardRunning) DashBoard.refreshlist(DashBoard.sDashboard);

				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagernineKey", "available");
				editor.commit();

				// Stopping the service does not reset the static fields, so the receivers still
				// see the last download.
				Intent intent=new Intent(WallpaperForU.context,DownloadServiceNine.class);
				WallpaperForU.context.stopService(intent);
			}

			@Override
			public void preDownload(DownloadTask downloadTask) {
				long ID = downloadTask.getDownloadId();
				// Seeding the speed with 0 makes updateProcess skip the time estimate until a real
				// speed is recorded. The entry's size stays "-" until the download completes.
				DownloadMap.mNetworkSpeedMap.put(ID, 0L);
				Json.addEntryToJsonFile(WallpaperForU.context,String.valueOf(ID), "IMAGE","",0,"IN_PROGRESS",WallpaperForU.dir_Download,name,url,"","-",false);
				if(DashBoard.isDashboardRunning) DashBoard.refreshlist(DashBoard.sDashboard);
			}

			@Override
			public void errorDownload(DownloadTask downloadTask,Throwable error) {
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagernineKey", "available");
				editor.commit();
				// The failed download is recorded as FAILED, its notification is removed and the service
				// stops, as on the finish path.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				mNotificationManager.cancel((int) id);
				WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceNine.class));
			}
		};

		try {
			DownloadTask dt =new DownloadTask(WallpaperForU.context,id, url,name, WallpaperForU.dir_Download, dtl ,false);
			// The task is registered under id so that PauseBroadcastReceiver can find and cancel
			// it.
			DownloadMap.dtMap.put(id, dt);

			// From Honeycomb on, executeOnExecutor runs the task on the thread pool so it can run
			// in parallel with other tasks. Older versions use the plain execute().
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


	public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismissing the notification only releases the slot. The task keeps running and the
			// Json entry is unchanged.
			SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
			editor.putString("cordDownloadManagernineKey", "available");
			editor.commit();
		}  
	}
	//**********************************************PAUSE BUTTON*****************************************************************************//
	public static final class PauseBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {

			try{
				// Cancels the task for id. If there is none, it cancels every task in dtMap. A
				// NullPointerException thrown along the way is ignored, and the PAUSED entry is
				// written anyway.
				if(DownloadMap.dtMap.containsKey(id)) 
				{
					DownloadTask dt= DownloadMap.dtMap.get(id);
					dt.cancel();
				}
				else
				{
					if(DownloadMap.dtMap.size()>0)
					{
						for(DownloadTask dt:DownloadMap.dtMap.values())
						{
							dt.cancel();
						}
					}	
				}
			}
			catch(NullPointerException e){}

			long l = DownloadMap.mDownloadPercentMap.get(id);
			String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id),false);
			// The entry records the total size, not the amount downloaded so far.
			Json.addEntryToJsonFile(WallpaperForU.context,String.valueOf(id), "IMAGE","",0, "PAUSED",WallpaperForU.dir_Download,name,url,"",size,false);

			/**************************UPDATE NOTIFICATION**********************************/

			long percent=DownloadMap.mDownloadPercentMap.get(id);
			long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
			long networkspeed = DownloadMap.mNetworkSpeedMap.get(id);
			String ds= formatBytes(downloadedSize);
			long totalSize = DownloadMap.mTotalSizeMap.get(id);
			String dt=formatBytes(totalSize);
			String sizeText = ds+"/"+dt;
			
			// The paused notification is not ongoing, and its button shows the download icon wired
			// to PlayBroadcastReceiver.
			remoteViews=new RemoteViews(WallpaperForU.context.getPackageName(),R.layout.download_notification);
			Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
			open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent=PendingIntent.getActivity(WallpaperForU.context, 0, open_intent,0);
			Intent intents = new Intent(WallpaperForU.context,SwipeBroadcastReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0,intents,0);
			mBuilder =
					new NotificationCompat.Builder(WallpaperForU.context)
					.setSmallIcon(R.drawable.ic_n)
					.setOngoing(false)
					.setDeleteIntent(pendingIntent)
					.setContentIntent(pIntent);
			notification=mBuilder.build();

			notification.contentView=remoteViews;
			remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
			remoteViews.setTextViewText(R.id.notification_title, name);
			remoteViews.setTextViewText(R.id.notification_time, "Paused");
			remoteViews.setTextViewText(R.id.notification_speed, sizeText);
			remoteViews.setTextViewText(R.id.notification_percent, percent+"%");
			remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
			Intent playIntent= new Intent(WallpaperForU.context,PlayBroadcastReceiver.class);
			PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);

			mNotificationManager.notify((int)id, notification);

		} 
	}
	//**********************************************PLAY BUTTON*****************************************************************************//

	public static final class PlayBroadcastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resuming reruns notification(), which builds a new DownloadTask from the static id,
			// URL and name and replaces the dtMap entry.
			notification();
			if(DashBoard.isDashboardRunning) DashBoard.refreshlist(DashBoard.sDashboard);
		}
	}

}
