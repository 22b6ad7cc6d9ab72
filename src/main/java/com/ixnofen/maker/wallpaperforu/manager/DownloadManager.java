/*
 * Contract for managing download missions: start one by URL, name and thread count, look one up by
 * index, and pause, resume or delete it by id.
 */
package com.ixnofen.maker.wallpaperforu.manager;

public interface DownloadManager {
	public static final int BLOCK_SIZE = 512*1024; // in bytes

	int getCount();
	@SuppressWarnings("unused")
	DownloadMission getMission(int index);
	int startMission(String url, String name, int threads);
	void resumeMission(int id);
	void pauseMission(int id);
	void deleteMission(int id);
	String getLocation();
}
