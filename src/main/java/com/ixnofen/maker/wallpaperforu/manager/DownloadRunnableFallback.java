/*
 * Downloads a mission's whole URL on one thread into location/name from byte 0, in 512-byte reads,
 * reporting each chunk to the mission. The loop ends at end of stream, when the mission's running
 * flag clears, or when the thread is interrupted. A response other than 200 or 206, or any
 * exception, reports an error code and pauses the mission. Every mission update is made while
 * holding the mission's lock.
 */
package com.ixnofen.maker.wallpaperforu.manager;

import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRunnableFallback implements Runnable {
	private DownloadMission mMission;

	public DownloadRunnableFallback(DownloadMission mission) {
		mMission = mission;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(mMission.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				RandomAccessFile f = new RandomAccessFile(mMission.location + "/" + mMission.name, "rw");
				f.seek(0);
				BufferedInputStream ipt = new BufferedInputStream(conn.getInputStream());
				byte[] buf = new byte[512];
				while (true) {
					int len = ipt.read(buf, 0, 512);
					if (len == -1 || !mMission.running) break;
					f.write(buf, 0, len);
					notifyProgress(len);
					if (Thread.interrupted()) break;
				}

				f.close();
				ipt.close();
			} else {
				notifyError(206);
			}
		} catch (Exception e) {
			notifyError(233);
		}

		// An errCode of -1 means no error was reported; a paused mission is not marked finished.
		if (mMission.errCode == -1 && mMission.running)
			notifyFinished();
	}

	private void notifyProgress(long len) {
		synchronized (mMission) {
			mMission.notifyProgress(len);
		}
	}

	private void notifyError(int err) {
		synchronized (mMission) {
			mMission.notifyError(err);
			mMission.pause();
		}
	}

	private void notifyFinished() {
		synchronized (mMission) {
			mMission.notifyFinished();
		}
	}
}
