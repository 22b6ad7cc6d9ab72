/*
 * Shared helpers let the download tests drive the app's slot services without a device.
 * markSlotsAvailable resets the twenty "cordDownloadManager<word>Key" preferences and the static
 * DownloadMap maps. After that, CordDownloadManager claims a slot and runNextStartedService runs
 * the queued service. Because downloads run on their own threads, waitFor pumps the main looper
 * and sleeps until a condition holds. status reads a download's state from the JSON dashboard
 * file, and clickInNotification inflates a posted notification and clicks one of its views.
 * StallingServer serves a file that stops halfway until released, so a download can be caught
 * mid-transfer.
 */
package com.ixnofen.maker.wallpaperforu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixnofen.maker.wallpaperforu.download.DownloadMap;
import com.ixnofen.maker.wallpaperforu.download.DownloadTask;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared steps of the download tests. */
final class DownloadTestSupport {

    /**
     * Slot words are listed in claim order, and index i - 1 belongs to slot i. The same word forms
     * both the preference key and the suffix of the slot's service class name.
     */
    static final String[] SLOTS = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
            "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen",
            "twenty"};

    private DownloadTestSupport() {
    }

    /** What StartPage.loadStartPrefs writes on the first run; also forgets earlier tests' tasks. */
    static void markSlotsAvailable() {
        for (String slot : SLOTS) {
            // Each key is written with commit, which writes synchronously, so every slot reads
            // "available" before the test's first call.
            SharedPreferences.Editor editor = WallpaperForU.sharedpreferences.edit();
            editor.putString("cordDownloadManager" + slot + "Key", "available");
            editor.commit();
        }
        // These maps are keyed by download id. Clearing them keeps an id reused from an earlier
        // test from matching its stale progress or task.
        DownloadMap.dtMap.clear();
        DownloadMap.mDownloadPercentMap.clear();
        DownloadMap.mDownloadSizeMap.clear();
        DownloadMap.mNetworkSpeedMap.clear();
        DownloadMap.mTotalSizeMap.clear();
    }

    static String slot(int number) {
        // Returns "" for a key that was never written, so an unset slot fails both the "available"
        // and the "notavailable" checks.
        return WallpaperForU.sharedpreferences.getString("cordDownloadManager" + SLOTS[number - 1] + "Key", "");
    }

    /** Runs the next service that the app started, as the system would. */
    @SuppressWarnings("unchecked")
    static Intent runNextStartedService() throws ClassNotFoundException {
        // Robolectric only records startService calls. Each call here pops the next recorded
        // intent, so services run one per call, in the order they were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue("a service was started", intent != null);
        // The class named in the intent's component is loaded by reflection, so whichever slot
        // service the app picked is the one that gets built.
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // create followed by startCommand follows the lifecycle the system gives a started
        // service, with flags 0 and start id 1.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        return intent;
    }

    static String status(String id) throws Exception {
        // The whole dashboard file is parsed on every call. An id that is missing from it yields
        // null rather than an exception.
        JSONObject all = new JSONObject(Json.readJsonDashboardFile(WallpaperForU.context));
        return all.has(id) ? all.getJSONObject(id).getString(WallpaperForU.STATUS) : null;
    }

    /** Lets the download threads and the main looper run until the condition holds (10 s at most). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 000 ms from the first check. The assert inside the loop fails the
        // test once it has passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Idling runs the callbacks that the download threads have posted to the main looper,
            // such as progress and notification updates. The sleep gives those threads time to
            // move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Hands a download of the stalling server's file to CordDownloadManager, runs its slot service
     * and waits until half the file is in; returns its task.
     */
    static DownloadTask startStalledDownload(StallingServer server, String name, long id) throws Exception {
        WallpaperForU.CordDownloadManager(server.url(name), id, name);
        runNextStartedService();
        // The value is boxed with Long.valueOf so that equals can match the map's Long entry. With
        // LENGTH at 65 536, the condition holds at 32 768 bytes, exactly where the server stalls.
        waitFor("half the file", () -> Long.valueOf(StallingServer.LENGTH / 2)
                .equals(DownloadMap.mDownloadSizeMap.get(id)));
        return DownloadMap.dtMap.get(id);
    }

    static BooleanSupplier statusIs(String id, String expected) {
        return () -> {
            try {
                // Any failure to read or parse the dashboard, for example before the file exists,
                // counts as "not yet", so waitFor keeps polling instead of failing.
                return expected.equals(status(id));
            } catch (Exception e) {
                return false;
            }
        };
    }

    /** Taps a view of the notification posted under id, as the user does in the shade. */
    static void clickInNotification(long id, int viewId) {
        android.app.NotificationManager nm = (android.app.NotificationManager)
                WallpaperForU.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The shadow looks notifications up by int id, so the long download id is cast down.
        android.app.Notification notification = shadowOf(nm).getNotification((int) id);
        android.view.View view = notification.contentView.apply(WallpaperForU.context,
                new android.widget.FrameLayout(WallpaperForU.context));
        view.findViewById(viewId).performClick();
        // Idling runs whatever the click posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A local server for the pause tests: its first answer (64 KiB) stops after half the bytes until
     * release(); later answers come whole.
     */
    static final class StallingServer implements AutoCloseable {
        /**
         * 64 KiB is 65 536 bytes, and the first response stalls after 32 768 of them.
         */
        static final int LENGTH = 64 * 1024;
        private final HttpServer server;
        /**
         * Counted down once by release() or close(). The stalled handler waits on it for at most
         * 10 s.
         */
        private final CountDownLatch gate = new CountDownLatch(1);
        /**
         * Counts requests so that only the first one stalls. A resumed download's later request is
         * served whole.
         */
        private final AtomicInteger requests = new AtomicInteger();

        StallingServer() throws IOException {
            // Port 0 lets the system pick a free loopback port, and url() reads back the port
            // actually bound.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                boolean first = requests.incrementAndGet() == 1;
                // The full length is announced up front, so the client expects 65 536 bytes even
                // while the second half is held back.
                exchange.sendResponseHeaders(200, LENGTH);
                try (OutputStream out = exchange.getResponseBody()) {
                    byte[] body = new byte[LENGTH];
                    if (first) {
                        out.write(body, 0, LENGTH / 2);
                        out.flush();
                        // If the wait times out after 10 s, the rest is still written. An
                        // interrupt or an IOException, such as the client closing the connection,
                        // ends the handler silently.
                        gate.await(10, TimeUnit.SECONDS);
                        out.write(body, LENGTH / 2, LENGTH / 2);
                    } else {
                        out.write(body);
                    }
                } catch (InterruptedException | IOException ignored) {
                }
            });
            // With the default executor, handlers run on the server's single dispatcher thread.
            // The cached pool lets a second request be served while the first handler is blocked
            // on the gate.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }

        String url(String name) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        }

        void release() {
            gate.countDown();
        }

        @Override
        public void close() {
            // Opening the gate first frees a handler that is still stalled, so stopping the server
            // does not leave it waiting.
            gate.countDown();
            server.stop(0);
        }
    }
}
