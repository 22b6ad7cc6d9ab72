package com.ixnofen.maker.wallpaperforu.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

// WallpaperForU (the manifest's application) does not compile yet in this branch.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerImplTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] photo = new byte[300 * 1024];
	private HttpServer server;
	private String base;
	private DownloadManager manager;

	@Before
	public void setUp() throws Exception {
		new Random(1).nextBytes(photo);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/photos/sea_1280.jpg", ex -> {
			ex.sendResponseHeaders(200, photo.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(photo); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// as StartPage makes it; the folder does not exist yet
		manager = new DownloadManagerImpl(RuntimeEnvironment.getApplication(),
				new File(tmp.getRoot(), "WallpaperForU").getPath());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void missionDownloadsWholeFileAndPausesResumesDeletes() throws Exception {
		int id = manager.startMission(base + "/photos/sea_1280.jpg", "sea_1280.jpg", 3);
		manager.pauseMission(id);
		DownloadMission mission = manager.getMission(id);
		Thread.sleep(500);
		assertFalse("a paused mission does not finish", mission.finished);

		manager.resumeMission(id);
		waitForEnd(mission);
		File file = new File(manager.getLocation(), "sea_1280.jpg");
		assertTrue(mission.finished);
		assertEquals(-1, mission.errCode);
		assertEquals(photo.length, mission.length);
		assertArrayEquals(photo, Files.readAllBytes(file.toPath()));

		manager.deleteMission(id);
		assertEquals(0, manager.getCount());
		assertFalse(file.exists());
	}

	@Test
	public void missingPhotoSetsErrorAndDoesNotFinish() throws Exception {
		DownloadMission mission = manager.getMission(
				manager.startMission(base + "/photos/missing.jpg", "missing.jpg", 3));
		waitForEnd(mission);
		assertEquals(206, mission.errCode);
		assertFalse(mission.finished);
		assertFalse(mission.running);
	}

	private static void waitForEnd(DownloadMission mission) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!mission.finished && mission.errCode == -1 && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}
}
