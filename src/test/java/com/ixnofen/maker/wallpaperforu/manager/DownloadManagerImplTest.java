package com.ixnofen.maker.wallpaperforu.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerImplTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// served by the photo-site stand-in (stubs/)
	private static final String PHOTO = "http://realisticshots.com/photos/sea_1280.jpg";
	private DownloadManager manager;

	@Before
	public void setUp() {
		// as StartPage makes it; the folder does not exist yet
		manager = new DownloadManagerImpl(RuntimeEnvironment.getApplication(),
				new File(tmp.getRoot(), "WallpaperForU").getPath());
	}

	@Test
	public void missionDownloadsWholeFileAndPausesResumesDeletes() throws Exception {
		int id = manager.startMission(PHOTO, "sea_1280.jpg", 3);
		manager.pauseMission(id);
		DownloadMission mission = manager.getMission(id);
		// Gives a mission that had not been paused time in which it could finish, so the following
		// assertion means something.
		Thread.sleep(500);
		assertFalse("a paused mission does not finish", mission.finished);

		manager.resumeMission(id);
		waitForEnd(mission);
		File file = new File(manager.getLocation(), "sea_1280.jpg");
		byte[] photo;
		try (InputStream in = new URL(PHOTO).openStream()) { photo = in.readAllBytes(); }
		assertTrue(mission.finished);
		assertEquals(-1, mission.errCode);
		assertEquals(photo.length, mission.length);
		assertArrayEquals(photo, Files.readAllBytes(file.toPath()));

		manager.deleteMission(id);
		// Deleting the mission removes it from the manager and also removes its file from the
		// download folder.
		assertEquals(0, manager.getCount());
		assertFalse(file.exists());
	}

	@Test
	public void missingPhotoSetsErrorAndDoesNotFinish() throws Exception {
		DownloadMission mission = manager.getMission(
				manager.startMission("http://realisticshots.com/photos/missing_1280.jpg", "missing.jpg", 3));
		waitForEnd(mission);
		assertEquals(206, mission.errCode);
		assertFalse(mission.finished);
		assertFalse(mission.running);
	}

	/**
	 * Returns once the mission has finished, has an error code other than -1, or 20 s have passed;
	 * a timeout does not fail here, so the caller's assertions catch it.
	 */
	private static void waitForEnd(DownloadMission mission) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!mission.finished && mission.errCode == -1 && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}
}
