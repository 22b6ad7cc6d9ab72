/*
 * Runs an image download in the background and mirrors its progress in a custom notification.
 * onStartCommand stores the download's name, url and id in static fields, then notification()
 * posts the notification, builds a listener and starts a DownloadTask. The listener refreshes the
 * notification and writes IN_PROGRESS, COMPLETED or FAILED entries through Json. On finish or
 * failure it resets the slot preference to "available" and stops the service. Nested receivers
 * handle the pause and play buttons and the notification being dismissed.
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

@SuppressLint("NewApi")
public class DownloadServiceEight extends Service {

	/**
	 * These are static so the nested receivers and the listener can reach the current notification
	 * and download; each start command overwrites them, so only the latest name, url and id are
	 * tracked.
	 */
	static NotificationCompat.Builder mBuilder;
	static NotificationManager mNotificationManager;
	static Notification notification;
	static RemoteViews remoteViews;
	static String name;
	static long id;
	static String url;
	/**
	 * Time of the last notification refresh, used to throttle updateProcess; it is first set when
	 * the class loads.
	 */
	static long mLastTimeStamp = System.currentTimeMillis();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		name = intent.getStringExtra("NAME");
		url = intent.getStringExtra("URL");
		// A missing ID extra becomes 0.
		id = intent.getLongExtra("ID", 0);
		// Ties this download id to the preference key that the finish, error, swipe and
		// task-removed paths reset to "available".
		DownloadMap.mSlotKeyMap.put(id, "cordDownloadManagereightKey");
		notification();
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// When the app's task is removed, this frees the slot and takes down the notification; the
		// cast keeps the low 32 bits of id as the notification id.
		SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
		editor.putString("cordDownloadManagereightKey", "available");
		editor.commit();
		mNotificationManager.cancel((int) id);
	}

	/**
	 * Binary units with two decimals, e.g. 1023 gives "1023 B", 1536 gives "1.50 kB" and 1048576
	 * gives "1.00 MB".
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1024)
			return String.format("%d B", bytes);
		else if (bytes < 1048576)
			return String.format("%.2f kB", bytes / 1024f);
		else if (bytes < 1073741824)
			return String.format("%.2f MB", bytes / 1024f / 1024f);
		else
			return String.format("%.2f GB", bytes / 1024f / 1024f / 1024f);
	}

	/**
	 * Takes seconds and truncates to one unit, e.g. 59 gives "59 Seconds remaining", 119 gives "1
	 * Minutes remaining" and 7200 gives "2 Hours remaining".
	 */
	public static String formatTime(long time) {
		if (time < 60)
			return String.format("%d Seconds remaining", time);
		if (time < 3600)
			return String.format("%d Minutes remaining", time / 60);
		else
			return String.format("%d Hours remaining", time / 60 / 60);
	}

	@SuppressLint("DefaultLocale")
	public static String MakeSizeHumanReadable(long bytes, boolean si) {

		String hr;
		int unit = si ? 1000 : 1024;

		if (bytes < unit) {
			hr = bytes + " B";
		} else {
			// exp is the largest power of unit not above bytes, e.g. 1536 with si false gives exp
			// 1, prefix "Ki" and "1.5 KiB".
			int exp = (int) (Math.log(bytes) / Math.log(unit));
			String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
			hr = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		}
		// A size of -1 or 0 is shown as "-".
		return hr.equals("-1 B") || hr.equals("0 B") ? "-" : hr;
	}

	public static void notification() {
		remoteViews = new RemoteViews(
				WallpaperForU.context.getPackageName(),
				R.layout.download_notification);

		// Tapping the notification reopens DashBoard with SINGLE_TOP, and dismissing it broadcasts
		// to SwipeBroadcastReceiver.
		Intent open_intent = new Intent(WallpaperForU.context,
				DashBoard.class);
		open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context,
				0, open_intent, 0);

		Intent intent2 = new Intent(WallpaperForU.context,
				SwipeBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				WallpaperForU.context.getApplicationContext(), 0,
				intent2, 0);

		// Ongoing, so it stays up while downloading; the RemoteViews is assigned to contentView
		// after build() so it replaces the standard layout.
		mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
				.setSmallIcon(R.drawable.ic_n).setOngoing(true).setDeleteIntent(pendingIntent)
				.setContentIntent(pIntent);
		notification = mBuilder.build();
		notification.contentView =  remoteViews;
		remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_pause);
		remoteViews.setTextViewText(R.id.notification_title, name);
		remoteViews.setTextViewText(R.id.notification_time, "Speeding up download");

		Intent pauseIntent = new Intent(WallpaperForU.context,
				PauseBroadcastReceiver.class);
		// FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this intent and updates its
		// extras.
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(WallpaperForU.context,
				0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notification_pause, pausePendingIntent);
		mNotificationManager =
				(NotificationManager) WallpaperForU.context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify((int) id, notification);

		DownloadTaskListener dtl = new DownloadTaskListener() {
			@Override
			public void updateProcess(DownloadTask downloadTask) {
				long now = System.currentTimeMillis();
				// refresh the notification at most every two seconds
				if (now - mLastTimeStamp > 2 * 1000) {
					// Each of the four maps must already hold an entry for this id, since the
					// values are unboxed into long.
					long ID = downloadTask.getDownloadId();
					long percent = DownloadMap.mDownloadPercentMap.get(ID);
					long downloadedSize = DownloadMap.mDownloadSizeMap.get(ID);
					long networkspeed = DownloadMap.mNetworkSpeedMap.get(ID);
					String ds = formatBytes(downloadedSize);
					long totalSize = DownloadMap.mTotalSizeMap.get(ID);
					String dt = formatBytes(totalSize);
					String sizeText = ds + "/" + dt;
					// Speed stays 0 until a measured value is stored (preDownload seeds 0), so the
					// notification is refreshed only once a speed is known, which also keeps the
					// division from dividing by zero.
					if (networkspeed != 0) {
						// E.g. 5,000,000 bytes left at speed 50 gives 5,000,000 / 50,000 = 100,
						// shown as "1 Minutes remaining".
						long time = (totalSize - downloadedSize) / (1000 * networkspeed);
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
					// The timestamp advances even when the refresh was skipped for zero speed, so
					// the next attempt waits another two seconds.
					mLastTimeStamp = now;
				}
			}

			@Override
			public void finishDownload(DownloadTask downloadTask) {
				long ID = downloadTask.getDownloadId();
				long totalSize = DownloadMap.mTotalSizeMap.get(ID);
				String dt = formatBytes(totalSize);
				String sizeText = dt + "/" + dt;
				Intent open_intent = new Intent(WallpaperForU.context,
						DashBoard.class);
				open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context,
						0, open_intent, 0);
				// A new builder without setOngoing(true), so the finished notification can be
				// dismissed; it reuses remoteViews, whose button becomes a clear button.
				mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
						.setSmallIcon(R.drawable.ic_n).setOngoing(false)
						.setContentIntent(pIntent);
				notification = mBuilder.build();
				notification.contentView =  remoteViews;
				remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_clear);
				remoteViews.setOnClickPendingIntent(R.id.notification_pause, ClearBroadcastReceiver.pendingIntent(id));
				remoteViews.setTextViewText(R.id.notification_title, name);
				remoteViews.setTextViewText(R.id.notification_time, "Click to Open");
				remoteViews.setTextViewText(R.id.notification_speed, sizeText);
				remoteViews.setTextViewText(R.id.notification_percent, "100%");
				remoteViews.setProgressBar(R.id.notification_progressbar, 100, 100, false);
				mNotificationManager.notify((int) id, notification);
				String size = MakeSizeHumanReadable(totalSize, false);
				// Records the download as COMPLETED with its total size in binary units.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "COMPLETED", WallpaperForU.dir_Download, name, url, "", size, false);
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				// Frees the slot and stops this service; the posted notification is left in place.
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagereightKey", "available");
				editor.commit();
				Intent intent = new Intent(WallpaperForU.context, DownloadServiceEight.class);
				WallpaperForU.context.stopService(intent);
			}

			@Override
			public void preDownload(DownloadTask downloadTask) {
				long ID = downloadTask.getDownloadId();
				// Seeds speed 0 so updateProcess skips refreshing until a real speed is stored,
				// then records an IN_PROGRESS entry with size "-".
				DownloadMap.mNetworkSpeedMap.put(ID , 0L);
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(ID), "IMAGE", "", 0, "IN_PROGRESS", WallpaperForU.dir_Download, name, url, "", "-", false);
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
			}

			@Override
			public void errorDownload(DownloadTask downloadTask, Throwable error) {
				// Uses the static id rather than downloadTask, which is null when called from the
				// MalformedURLException catch below.
				SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
				editor.putString("cordDownloadManagereightKey", "available");
				editor.commit();
				// The failed download is recorded as FAILED, its notification is removed and the service
				// stops, as on the finish path.
				Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "FAILED", WallpaperForU.dir_Download, name, url, "", "-", false);
				if (DashBoard.isDashboardRunning) {
					DashBoard.refreshlist(DashBoard.sDashboard);
				}
				mNotificationManager.cancel((int) id);
				WallpaperForU.context.stopService(new Intent(WallpaperForU.context, DownloadServiceEight.class));
			}
		};


		try {
			DownloadTask dt = new DownloadTask(WallpaperForU.context,
					id,
					url,
					name,
					WallpaperForU.dir_Download,
					dtl,
					false);
			// The task is stored in dtMap under id before it runs, so the pause receiver can find
			// and cancel it.
			DownloadMap.dtMap.put(id,dt);
			// From API 11, executeOnExecutor runs the task on the thread pool rather than the
			// serial default of execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				dt.execute();
			}
		} catch (MalformedURLException e) {
			dtl.errorDownload(null, e);
		}
	}

	public static final class PauseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// Cancels the task for the current id, or every task in dtMap if id has none.
				if (DownloadMap.dtMap.containsKey(id)) {
					DownloadTask dt = DownloadMap.dtMap.get(id);
					dt.cancel();
				} else {
					if (DownloadMap.dtMap.size() > 0) {
						for (DownloadTask dt : DownloadMap.dtMap.values()) {
							dt.cancel();
						}
					}
				}
			}catch (NullPointerException e){

			}
			// The percent, size, speed and total maps must hold entries for id, since each value
			// is unboxed.
			long l = DownloadMap.mDownloadPercentMap.get(id);
			String size = MakeSizeHumanReadable(DownloadMap.mTotalSizeMap.get(id), false);
			// Saved as PAUSED with the total size, in the same entry format as the listener uses.
			Json.addEntryToJsonFile(WallpaperForU.context, String.valueOf(id), "IMAGE", "", 0, "PAUSED", WallpaperForU.dir_Download, name, url, "", size, false);
			long percent = DownloadMap.mDownloadPercentMap.get(id);
			long downloadedSize = DownloadMap.mDownloadSizeMap.get(id);
			long networkspeed = DownloadMap.mNetworkSpeedMap.get(id);
			String ds = formatBytes(downloadedSize);
			long totalSize = DownloadMap.mTotalSizeMap.get(id);
			String dt = formatBytes(totalSize);
			String sizeText = ds + "/" + dt;

			remoteViews = new RemoteViews(
					WallpaperForU.context.getPackageName(),
					R.layout.download_notification);
			Intent open_intent = new Intent(WallpaperForU.context,
					DashBoard.class);
			open_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent pIntent = PendingIntent.getActivity(WallpaperForU.context,
					0, open_intent, 0);

			Intent intents = new Intent(WallpaperForU.context,
					SwipeBroadcastReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					WallpaperForU.context.getApplicationContext(), 0,
					intents, 0);

			// Not ongoing, so a paused download can be swiped away, which fires
			// SwipeBroadcastReceiver.
			mBuilder = new NotificationCompat.Builder(WallpaperForU.context)
					.setSmallIcon(R.drawable.ic_n).setOngoing(false).setDeleteIntent(pendingIntent)
					.setContentIntent(pIntent);
			notification = mBuilder.build();
			notification.contentView =  remoteViews;
			// The button shows a download icon and now broadcasts to PlayBroadcastReceiver instead
			// of pausing.
			remoteViews.setImageViewResource(R.id.notification_pause, R.drawable.ic_download);
			remoteViews.setTextViewText(R.id.notification_title, name);
			remoteViews.setTextViewText(R.id.notification_time, "Paused");
			remoteViews.setTextViewText(R.id.notification_speed, sizeText);
			remoteViews.setTextViewText(R.id.notification_percent, percent + "%");
			remoteViews.setProgressBar(R.id.notification_progressbar, 100, (int) percent, false);

			Intent playIntent = new Intent(WallpaperForU.context,
					PlayBroadcastReceiver.class);
			PendingIntent playPendingIntent = PendingIntent.getBroadcast(WallpaperForU.context,
					0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.notification_pause, playPendingIntent);
			mNotificationManager.notify((int) id, notification);
		}
	}

	/**
	 * Resuming calls notification() again, which posts a fresh ongoing notification and starts a
	 * new DownloadTask for the static id, url and name, replacing the dtMap entry.
	 */
	public static final class PlayBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			notification();
			if (DashBoard.isDashboardRunning) {
				DashBoard.refreshlist(DashBoard.sDashboard);
			}
		}
	}

	/**
	 * Dismissing the notification only resets the slot preference to "available"; no task is
	 * cancelled here.
	 */
	public static final class SwipeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
			editor.putString("cordDownloadManagereightKey", "available");
			editor.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
