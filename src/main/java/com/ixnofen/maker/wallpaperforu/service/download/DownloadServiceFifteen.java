/*
 * Runs one download slot as a service: onStartCommand stores the name, URL and id from the intent
 * in static fields and calls notification(), which posts a custom progress notification and starts
 * a DownloadTask whose listener reports back. The listener throttles progress updates, writes
 * IN_PROGRESS, COMPLETED or FAILED entries through Json.addEntryToJsonFile and refreshes the
 * dashboard when it is running. On finish or error it sets the slot key to "available" in shared
 * preferences and stops the service. Nested receivers pause the task, restart it by calling
 * notification() again, or free the slot when the paused notification is swiped. All state is
 * static, so the listener and every receiver act on whichever id, name and url were stored last.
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

public class DownloadServiceFifteen extends Service {


	/**
	 * Set when the class loads, so progress updates in the first two seconds after that are
	 * skipped; afterwards it holds the time of the last throttled update.
	 */
	static long mLastTimeStamp = System.currentTimeMillis();
	static Notification notification;
	static NotificationManager mNotificationManager;
	static NotificationCompat.Builder mBuilder;
	/**
	 * Static so the nested receivers, which have no service instance, can read them; each start
	 * command overwrites them.
	 */
	static String name, url;
	static long id;
	static RemoteViews remoteViews;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		// Defaults to 0 when the extra is missing; the value is also the notification id after a
		// cast to int.
		id = intent.getLongExtra("ID", 0);
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagerfifteenKey");

		notification();

		// START_NOT_STICKY means the system will not recreate the service with this intent if it
		// is killed.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Frees the slot when the app's task is removed; mNotificationManager is set by
		// notification(), which onStartCommand has already called.
		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		editor.putString("cordDownloadManagerfifteenKey", "available");
		editor.commit();
		
		mNotificationManager.cancel((int) id);

	}


	/**
	 * Thresholds are 1024, 1024² and 1024³, divided as floats; for example 1536 gives "1.50 kB".
	 */
	public static String formatBytes(long bytes) {

		if (bytes < 1024)
			return String.format("%d B", bytes);
		else if (bytes < 1048576)
			return String.format("%.2f kB", bytes / 1024f);
		else if (bytes < 1073741824)
			return String.format("%.2f MB", (bytes / 1024f) / 1024f);
		else
			return String.format("%.2f GB", ((bytes / 1024f) / 1024f) / 1024f);
	}

	/**
	 * Takes seconds and truncates by integer division: 125 gives "2 Minutes remaining" and 7300
	 * gives "2 Hours remaining".
	 */
	public static String formatTime(long time) {
		if (time < 60)
			return String.format("%d Seconds remaining", time);
		else if (time < 3600)
			return String.format("%d Minutes remaining", time / 60);
		else
			return String.format("%d Hours remaining", (time / 60) / 60);
	}

	@SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		String hr;

		if (bytes < unit)
			hr = bytes + " B";
		else {
			// exp is the floor of log base unit of bytes; for 1536 with si false it is 1, giving
			// prefix "Ki" and "1.5 KiB"; for 1500 with si true it gives "1.5 kB".
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
					+ (si ? "" : "i");
			hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
		// Unknown (-1) or empty (0) sizes are shown as "-"
		return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
	}

	public static void notification() {

		// A fresh layout is inflated on each call, so a restart after pause starts from a clean
		// view.
		remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(),
				R.layout.download_notification);

		Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
		open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context,
				0, open_intent, 0);

		Intent intent2 = new Intent(WallpaperForU.context,
				SwipeBroadcastReceiver.class);
		// The delete intent fires when the user dismisses the notification and reaches
		// SwipeBroadcastReceiver.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0);
		
		// Ongoing, so the user cannot swipe the notification away while the download is active.
		mBuilder = new NotificationCompat.Builder(WallpaperForU.context)

				.setSmallIcon(R.drawable.ic_n)
				.setOngoing(true)
				.setDeleteIntent(pendingIntent)
				.setContentIntent(pIntent);

		notification = mBuilder.build();
		// Assigning contentView after build replaces the builder's default layout with the custom
		// one.
		notification.contentView = remoteViews;

		remoteViews.setImageViewResource(R.id.notification_pause,
				R.drawable.ic_pause);

		remoteViews.setTextViewText(R.id.notification_title, name);
		remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");

		Intent pauseIntent = new Intent(WallpaperForU.context,
				PauseBroadcastReceiver.class);

		// FLAG_UPDATE_CURRENT keeps a single pause PendingIntent, refreshing its extras if one
		// already exists.
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(
				WallpaperForU.context, 0, pauseIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notification_pause,
				pausePendingIntent);

		mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Later notify calls with the same id replace this notification instead of adding another.
		mNotificationManager.notify((int) id, notification);

		DownloadTaskListener dtl = new DownloadTaskListener() {
			@Override
			public void updateProcess(DownloadTask task) {

				long now = System.currentTimeMillis();
				// Throttle notification updates to one every two seconds
				if ((now - mLastTimeStamp) > 2000) {

					// Progress figures are read from the shared DownloadMap tables, keyed by the
					// task's download id.
					long ID = task.getDownloadId();
					long percent = DownloadMap.mDownloadPercentMap
							.get(ID);

					long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
					long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);

					String ds = formatBytes(downloadedSize);
					long totalSize = DownloadMap.mTotalSizeMap.get(ID);
					String dt = formatBytes(totalSize);

					String sizeText = ds + "/" + dt;

					if (networkspeed != 0) {
						// Remaining bytes divided by 1000 times the speed; for total 5,000,000,
						// downloaded 1,000,000 and speed 100 it is 4,000,000 / 100,000 = 40, shown
						// as "40 Seconds remaining". The speed check above avoids dividing by
						// zero.
						long time = ((totalSize - downloadedSize) / (1000 * networkspeed));

						String timeRemaining = formatTime(time);

						notification.contentView = remoteViews;


						remoteViews.setImageViewResource(
								R.id.notification_pause, R.drawable.ic_pause);
						remoteViews.setTextViewText(R.id.notification_title,
								name);
						remoteViews.setTextViewText(R.id.notification_time, timeRemaining);

						remoteViews.setTextViewText(R.id.notification_speed, sizeText);

						remoteViews.setTextViewText(
								R.id.notification_percent, percent + "%");
						remoteViews.setProgressBar(
								R.id.notification_progressbar, 100, (int) percent, false);

						mNotificationManager
								.notify((int) id, notification);
					}
					// Advanced even when the speed is still 0, so the next attempt waits another
					// two seconds.
					mLastTimeStamp = now;
				}
			}

			@Override
			public void finishDownload(DownloadTask task) {
				long ID = task.getDownloadId();
				long totalSize = DownloadMap.mTotalSizeMap.get(ID);
				String dt = formatBytes(totalSize);
				// Shows the total on both sides because the download is complete.
				String sizeText = dt + "/" + dt;
				
				Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);
				open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context,
						0, open_intent, 0);

				// Not ongoing and without a delete intent, so dismissing the finished notification
				// does not reach SwipeBroadcastReceiver.
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context)

				.setSmallIcon(R.drawable.ic_n).setOngoing(false).setContentIntent(pIntent);

				notification = mBuilder.build();
				notification.contentView = remoteViews;

				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				// The button becomes a clear action bound to this download's id.
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));

				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Click to Open");

				remoteViews.setTextViewText(R.id.notification_speed, sizeText);

				remoteViews.setTextViewText(R.id.notification_percent,
						"100%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100,
						100, false);

				mNotificationManager.notify(
						(int) id, notification);
				
				
				// Binary units are used for the size stored in the JSON entry.
				String size = MakeSizeHumanReadable(totalSize, false);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID),
						"IMAGE", "", 0, "COMPLETED",
						WallpaperForU.dir_Download, name, url,
						"", size, false);

				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				
				// The slot is marked free before the service stops so a new download can claim it.
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagerfifteenKey", "available");
				editor.commit();
				
				Intent intent1 = new Intent(WallpaperForU.context,
						DownloadServiceFifteen.class);
				// Stopping the service leaves the static fields and the posted notification in
				// place.
				WallpaperForU.context.stopService(intent1);
				
			}

			@Override
			public void preDownload(DownloadTask task) {
				long ID = task.getDownloadId();
				// A zero speed makes updateProcess skip redrawing until a real speed is recorded.
				DownloadMap.mNetworkSpeedMap.put(ID, 0L);
				// The size is "-" because the total is not known yet.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID),
						"IMAGE", "", 0, "IN_PROGRESS",
						WallpaperForU.dir_Download, name, url, "",
						"-", false);
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagerfifteenKey", "available");
				editor.commit();
				// The failed download is recorded as FAILED, its notification is removed and the service
				// stops, as on the finish path.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				mNotificationManager.cancel((int) id);
				WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceFifteen.class));
				
			}

		};
		try {
			DownloadTask dt = new DownloadTask(WallpaperForU.context, id,
					url, name, WallpaperForU.dir_Download, dtl, false);

			// Stored so the pause receiver can find and cancel the task by id.
			DownloadMap.dtMap.put(id, dt);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, execute() runs tasks one at a time, so the thread pool
				// executor lets downloads in several slots run in parallel.
				dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				dt.execute();

		} catch (MalformedURLException e1) {
			// The task is null here; errorDownload uses the static id, not the task, so it still
			// records the failure and stops the service.
			dtl.errorDownload(null, e1);
		}

	}

	// Pause Download Receiver

	public static final class PauseBroadcastReceiver extends
			BroadcastReceiver {
		/**
		 * Cancels the task for the stored id, or all tasks in dtMap if that id has none, then
		 * records PAUSED and replaces the notification with a paused one. A NullPointerException
		 * during cancelling is caught and ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				if (DownloadMap.dtMap.containsKey(id)) {
					DownloadTask dt = DownloadMap.dtMap.get(id);

					dt.cancel();
				} else if (DownloadMap.dtMap.size() > 0) {

					for (DownloadTask dt : DownloadMap.dtMap.values()) {
						dt.cancel();
					}

				}

			} catch (NullPointerException e) {
			}

			long l = DownloadMap.mDownloadPercentMap.get(id);

			String size = MakeSizeHumanReadable(
							DownloadMap.mTotalSizeMap
									.get(id), false);

			// The size saved with the PAUSED entry is the total size in binary units.
			Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id),
					"IMAGE", "", 0, "PAUSED",
					WallpaperForU.dir_Download, name, url,
					"", size, false);

			long percent = DownloadMap.mDownloadPercentMap
					.get(id);

			long downloadedSize = DownloadMap.mDownloadSizeMap
					.get(id);
			DownloadMap.mNetworkSpeedMap
					.get(id).longValue();

			String ds = formatBytes(downloadedSize);
			long totalSize = DownloadMap.mTotalSizeMap
					.get(id);
			String dt = formatBytes(totalSize);

			String sizeText = ds + "/" + dt;

			// The paused notification is not ongoing and keeps the swipe delete intent, so
			// dismissing it frees the slot.
			remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(),
					R.layout.download_notification);

			Intent open_intent = new Intent(WallpaperForU.context,
					DashBoard.class);
			open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context,
					0, open_intent, 0);

			Intent intents = new Intent(WallpaperForU.context,
					SwipeBroadcastReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intents, 0);

			mBuilder = new NotificationCompat.Builder(WallpaperForU.context)

			.setSmallIcon(R.drawable.ic_n).setOngoing(false).setDeleteIntent(pendingIntent).setContentIntent(pIntent);

			notification = mBuilder.build();
			notification.contentView = remoteViews;


			remoteViews.setImageViewResource(R.id.notification_pause,
					R.drawable.ic_download);

			remoteViews.setTextViewText(R.id.notification_title, name);
			remoteViews.setTextViewText(R.id.notification_time, "Paused");

			remoteViews.setTextViewText(R.id.notification_speed, sizeText);

			remoteViews.setTextViewText(R.id.notification_percent, percent
					+ "%");
			remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent,
					false);

			Intent playIntent = new Intent(WallpaperForU.context,
					PlayBroadcastReceiver.class);

			// The same button now resumes through PlayBroadcastReceiver.
			PendingIntent playPendingIntent = PendingIntent.getBroadcast(
					WallpaperForU.context, 0, playIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.notification_pause,
					playPendingIntent);

				mNotificationManager
					.notify((int) id, notification);

			

		}
	}

	/**
	 * Resumes by rerunning notification(), which posts a new progress notification and puts a new
	 * DownloadTask for the stored id, URL and name into dtMap in place of the old one.
	 */
	public static final class PlayBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			notification();


			if (DashBoard.isDashboardRunning) {
				DashBoard.refreshlist(DashBoard.sDashboard);
			}
		}
	}
	public static final class SwipeBroadcastReceiver extends
	BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {

	
	// Reached by dismissing the paused notification (the progress one is ongoing). It frees the
	// slot.
	SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
	editor.putString("cordDownloadManagerfifteenKey", "available");
	editor.commit();
	
}
}
	/**
	 * Only calls super, so the notification and the slot preference are left as the listener or
	 * receivers set them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
