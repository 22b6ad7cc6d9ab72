package com.ixnofen.maker.wallpaperforu.service.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnofen.maker.wallpaperforu.WallpaperForU;

/**
 * The clear button of a finished download's notification: removes that notification and leaves the
 * COMPLETED entry and the slot as the finished download left them.
 */
public final class ClearBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel((int) intent.getLongExtra("ID", 0));
	}

	/**
	 * The button's intent for the notification posted under id. The request code is that id, so
	 * each finished notification keeps its own.
	 */
	static PendingIntent pendingIntent(long id) {
		Intent clearintent = new Intent(WallpaperForU.context, ClearBroadcastReceiver.class);
		clearintent.putExtra("ID", id);
		return PendingIntent.getBroadcast(WallpaperForU.context, (int) id, clearintent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
