package com.ixnofen.maker.wallpaperforu.manager;

import java.io.File;

/**
 * One download: the file location/name fetched from url by a DownloadRunnableFallback on its own
 * thread, with its progress and state.
 */
public class DownloadMission {
	public String url;
	public String location;
	public String name;

	public volatile long done;
	public volatile long length = -1; // -1 while unknown; the bytes done once finished
	public volatile boolean running;
	public volatile boolean finished;
	public volatile int errCode = -1; // -1 while no error

	private Thread mThread;

	public DownloadMission(String url, String location, String name) {
		this.url = url;
		this.location = location;
		this.name = name;
	}

	/** Starts the download from offset 0, also to resume: the fallback always writes the whole body. */
	public void start() {
		if (running) return; // already downloading
		waitForThread();
		done = 0;
		errCode = -1;
		finished = false;
		running = true;
		mThread = new Thread(new DownloadRunnableFallback(this));
		mThread.start();
	}

	public void pause() {
		running = false;
	}

	public void delete() {
		pause();
		waitForThread();
		new File(location, name).delete();
	}

	public void notifyProgress(long deltaLen) {
		done += deltaLen;
	}

	public void notifyError(int err) {
		errCode = err;
	}

	public void notifyFinished() {
		length = done;
		finished = true;
		running = false;
	}

	// A paused thread ends after its current read; it must end before the file is rewritten or removed.
	private void waitForThread() {
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
