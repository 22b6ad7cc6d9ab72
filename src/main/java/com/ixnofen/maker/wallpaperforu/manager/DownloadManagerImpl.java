/*
 * Keeps the started missions in a list, and a mission's id is its index in that list, which the
 * resume, pause and delete calls use.
 */
package com.ixnofen.maker.wallpaperforu.manager;

import java.io.File;
import java.util.ArrayList;

import android.content.Context;

public class DownloadManagerImpl implements DownloadManager {
	private String mLocation;
	private ArrayList<DownloadMission> mMissions = new ArrayList<DownloadMission>();

	public DownloadManagerImpl(Context context, String location) {
		mLocation = location;
	}

	@Override
	public int getCount() {
		return mMissions.size();
	}

	@Override
	public DownloadMission getMission(int index) {
		return mMissions.get(index);
	}

	@Override
	public int startMission(String url, String name, int threads) {
		// The fallback downloads over one connection, whatever threads asks for.
		new File(mLocation).mkdirs();
		DownloadMission mission = new DownloadMission(url, mLocation, name);
		mMissions.add(mission);
		mission.start();
		// The id is the index just added: the third mission started gets 2.
		return mMissions.size() - 1;
	}

	@Override
	public void resumeMission(int id) {
		mMissions.get(id).start();
	}

	@Override
	public void pauseMission(int id) {
		mMissions.get(id).pause();
	}

	@Override
	public void deleteMission(int id) {
		// Removing shifts every later mission down by one, so after deleting id 0 the mission
		// started as 1 is reached with id 0.
		mMissions.remove(id).delete();
	}

	@Override
	public String getLocation() {
		return mLocation;
	}
}
