/*
 * Runs one file download in the background and shows its progress in a custom notification with
 * pause, resume and clear buttons. onStartCommand stores the name, URL and id in static fields,
 * then notification() posts an ongoing notification, builds a listener and starts a DownloadTask
 * on the thread pool. The listener callbacks and the pause and play receivers share the static
 * builder, notification, RemoteViews and id, so a new start replaces the previous download's
 * state. Progress figures come from the DownloadMap tables keyed by download id, and each state
 * change is written through Json.addEntryToJsonFile as IN_PROGRESS, PAUSED, COMPLETED or FAILED.
 * Finishing, failing, swiping the paused notification and removing the task all set the
 * "cordDownloadManagerfourKey" preference to "available".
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

public class DownloadServiceFour extends Service {

	static NotificationCompat.Builder mBuilder;
	static long id;
	/**
	 * Set when the class loads and shared by every progress callback, so the first redraw waits
	 * until more than 2000 ms have passed since then.
	 */
	static long mLastTimeStamp = System.currentTimeMillis();
	static Notification notification;
	static RemoteViews remoteViews;
	static NotificationManager mNotificationManager;
	/**
	 * Overwritten on every start command and read later by the listener and receivers, which have
	 * no other way to learn the current download's name and URL.
	 */
	static String name, url;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The extras are stored before notification() runs because that method and everything it
		// starts read only these static fields.
		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		id = intent.getLongExtra("ID", 0);
		// Ties this download id to the preference key that this service later sets back to
		// "available".
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagerfourKey");

		notification();
		// START_NOT_STICKY means the system does not recreate the service with a null intent after
		// killing it, so the extras read above are always from a real start.
		return Service.START_NOT_STICKY;
	}

	// frees the download slot and clears the notification when the app is swiped away from recent apps
	@Override
	public void onTaskRemoved(Intent rootIntent) {

		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		editor.putString("cordDownloadManagerfourKey", "available");
		editor.commit();

		mNotificationManager.cancel((int) id);
	}

	/**
	 * Uses binary thresholds of 1024, 1024² and 1024³. For example, 1536 bytes gives 1536 / 1024 =
	 * 1.5, shown as "1.50 kB". String.format uses the default locale, so the decimal separator can
	 * differ.
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1024)
			return String.format("%d B", bytes);
		else if (bytes < 1048576)
			return String.format("%.2f kB", bytes / 1024F);
		else if (bytes < 1073741824)
			return String.format("%.2f MB", bytes / 1024F / 1024F);
		else
			return String.format("%.2f GB", bytes / 1024F / 1024F / 1024F);
	}

	/**
	 * Expects whole seconds and truncates when converting. 45 gives "45 Seconds remaining", 125
	 * gives 125 / 60 = "2 Minutes remaining", and 7300 gives "2 Hours remaining".
	 */
	public static String formatTime(long time) {
		if (time < 60)
			return String.format("%d Seconds remaining", time);
		else if (time < 3600)
			return String.format("%d Minutes remaining", time / 60);
		else
			return String.format("%d Hours remaining", time / 60 / 60);
	}

	@SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		String hr;
		if (bytes < unit)
			hr = bytes + " B";
		else {
			// The exponent is the floor of log base unit of bytes, which picks the prefix letter.
			// For 1536 bytes in binary mode, exp = 1, so the prefix is "Ki" and 1536 / 1024 gives
			// "1.5 KiB".
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
			hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
		// Only -1 and 0 bytes turn into "-". Other values under one unit, including other
		// negatives, keep the plain "x B" form.
		return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
	}

	public static void notification() {

		// A fresh RemoteViews is built each time, so a resume after a pause replaces the paused
		// layout rather than editing it.
		remoteViews = new RemoteViews(WallpaperForU.context.getPackageName(), R.layout.download_notification);

		Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);

		// SINGLE_TOP reuses DashBoard if it is already at the top instead of stacking a second
		// copy.
		open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);

		Intent intent2 = new Intent(WallpaperForU.context, SwipeBroadcastReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(WallpaperForU.context.getApplicationContext(), 0, intent2, 0);

		// Ongoing, so a running download's notification cannot be dismissed. The delete intent of
		// the paused notification fires SwipeBroadcastReceiver, which frees the download slot.
		mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(true)
				.setDeleteIntent(pendingIntent).setContentIntent(pIntent);

		notification = mBuilder.build();
		// The custom layout is attached to the built Notification directly, so later RemoteViews
		// edits only take effect on the next notify call.
		notification.contentView = remoteViews;
		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
		remoteViews.setTextViewText(R.id.notification_title, name);
		remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");

		Intent pauseIntent = new Intent(WallpaperForU.context, PauseBroadcastReceiver.class);
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, pauseIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);

		mNotificationManager = (NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The long id is cast to int and used for every state of this download, so the paused,
		// finished and running notifications replace each other.
		mNotificationManager.notify((int) id, notification);

		DownloadTaskListener dtl = new DownloadTaskListener() {
			@Override
			public void updateProcess(DownloadTask downloadTask) {

				long now = System.currentTimeMillis();

				// Progress callbacks can be frequent, so the notification is redrawn at most once
				// per 2 seconds.
				if (now - mLastTimeStamp > 2000) {

					long ID = downloadTask.getDownloadId();
					long percent = DownloadMap.mDownloadPercentMap.get(ID);
					long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
					long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);

					String ds = formatBytes(downloadedSize);

					long totalSize = DownloadMap.mTotalSizeMap.get(ID);
					String dt = formatBytes(totalSize);
					String sizeText = ds + "/" + dt;

					if (networkspeed != 0) {
						// calculate how much time is left, in seconds
						long time = ((totalSize - downloadedSize) / (1000 * networkspeed));
						String timeRemaining = formatTime(time);

						notification.contentView = remoteViews;

						remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
						remoteViews.setTextViewText(R.id.notification_title, name);
						remoteViews.setTextViewText(R.id.notification_time, timeRemaining);
						remoteViews.setTextViewText(R.id.notification_speed, sizeText);
						remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
						remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);
						mNotificationManager.notify((int) id, notification);

					}
					// The timestamp moves forward even when the speed is 0, so a skipped redraw
					// still waits a full interval.
					mLastTimeStamp = now;

				} // time elapse ends
			}

			@Override
			public void finishDownload(DownloadTask downloadTask) {
				long ID = downloadTask.getDownloadId();

				long totalSize = DownloadMap.mTotalSizeMap.get(ID);
				String dt = formatBytes(totalSize);
				String sizeText = dt + "/" + dt;

				Intent open_intent = new Intent(WallpaperForU.context, DashBoard.class);

				open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context, 0, open_intent, 0);

				// Not ongoing, so the user can dismiss the finished notification. It sets no
				// delete intent, so dismissing it does not touch the preference.
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false).setContentIntent(pIntent);

				notification = mBuilder.build();
				notification.contentView = remoteViews;
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				// The button now shows a clear icon, and its click goes to ClearBroadcastReceiver
				// for this id instead of pausing.
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
				remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				remoteViews.setTextViewText(R.id.notification_percent, "100%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);

				mNotificationManager.notify((int) id, notification);
				// The stored entry uses binary units, such as "1.5 KiB", while the notification
				// text uses formatBytes.
				String size = MakeSizeHumanReadable(totalSize, false);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size, false);
				
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}

				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagerfourKey", "available");
				editor.commit();

				Intent intent1 = new Intent(WallpaperForU.context, DownloadServiceFour.class);
				// Stopping the service leaves the static fields as they are. They are only
				// replaced by the next start.
				WallpaperForU.context.stopService(intent1);

			}

			@Override
			public void preDownload(DownloadTask downloadTask) {
				long ID = downloadTask.getDownloadId();
				// A zero speed makes updateProcess skip the time estimate until the task reports a
				// real speed.
				DownloadMap.mNetworkSpeedMap.put(ID, 0L);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);

				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}

			}

			@Override
			public void errorDownload(DownloadTask downloadTask, Throwable error) {

				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagerfourKey", "available");
				editor.commit();
				// The failed download is recorded as FAILED, its notification is removed and the service
				// stops, as on the finish path.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				mNotificationManager.cancel((int) id);
				WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceFour.class));
			}
		};

		try {
			DownloadTask dt = new DownloadTask(WallpaperForU.context, id, url, name, WallpaperForU.dir_Download, dtl, false);
			// Registered by id so PauseBroadcastReceiver can find and cancel this task.
			DownloadMap.dtMap.put(id, dt);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread pool
				// lets this download run alongside other tasks.
				dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				dt.execute();
		} catch (MalformedURLException e) {
			// A bad URL goes down the same failure path as a download error: the slot is freed,
			// the entry is marked FAILED and the service stops.
			dtl.errorDownload(null, e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static final class PauseBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				// Cancels the current download if it is registered. Otherwise it cancels every
				// task in dtMap.
				if (DownloadMap.dtMap.containsKey(id)) {
					DownloadTask dt = DownloadMap.dtMap.get(id);
					dt.cancel();
				} else {

					if (DownloadMap.dtMap.size() > 0)
						for (DownloadTask dt : DownloadMap.dtMap.values())
							dt.cancel();
				}
			} catch (NullPointerException e) {
			}

			// Expects DownloadMap entries for id, since the values are unboxed to long here and
			// below.
			long l = DownloadMap.mDownloadPercentMap.get(id);
			String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
			Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);

			long percent = DownloadMap.mDownloadPercentMap.get(id);
			long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
			DownloadMap.mNetworkSpeedMap.get(id).longValue();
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

			// Not ongoing while paused, so the user can swipe it away, and the delete intent then
			// frees the slot through SwipeBroadcastReceiver.
			mBuilder = new NotificationCompat.Builder(WallpaperForU.context).setSmallIcon(R.drawable.ic_n).setOngoing(false)
					.setDeleteIntent(pendingIntent).setContentIntent(pIntent);

			notification = mBuilder.build();
			notification.contentView = remoteViews;

			remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
			remoteViews.setTextViewText(R.id.notification_title, name);
			remoteViews.setTextViewText(R.id.notification_time, "Paused");
			remoteViews.setTextViewText(R.id.notification_speed, sizeText);
			remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
			remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);

			Intent playIntent = new Intent(WallpaperForU.context, PlayBroadcastReceiver.class);
			PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context, 0, playIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// The same button now resumes, its icon switched to the download image.
			remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);

			mNotificationManager.notify((int) id, notification);
		}
	}

	public static final class PlayBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Resuming runs notification() again, which starts a new DownloadTask with the stored
			// id, URL and name and restores the ongoing notification and pause button.
			notification();

			if (DashBoard.isDashboardRunning) {
				DashBoard.refreshlist(DashBoard.sDashboard);
			}
		}
	}

	public static final class SwipeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Runs when the paused notification is dismissed. It only frees the slot and leaves
			// the Json entry as PAUSED.
			SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
			editor.putString("cordDownloadManagerfourKey", "available");
			editor.commit();
		}
	}

}
