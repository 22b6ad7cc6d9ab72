package com.ixnofen.maker.wallpaperforu.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Live state of the downloads, keyed by download id. The tasks write the four progress maps from
 * their worker threads while the services and DashBoard read them on the main thread.
 */
public class DownloadMap {

    public static Map<Long, DownloadTask> dtMap = new ConcurrentHashMap<Long, DownloadTask>();

    /**
     * Percent done, 0 to 100.
     */
    public static Map<Long, Integer> mDownloadPercentMap = new ConcurrentHashMap<Long, Integer>();

    /**
     * Bytes written so far.
     */
    public static Map<Long, Long> mDownloadSizeMap = new ConcurrentHashMap<Long, Long>();

    /**
     * Average speed in bytes per millisecond, so (total - done) / (1000 * speed) is in seconds.
     */
    public static Map<Long, Long> mNetworkSpeedMap = new ConcurrentHashMap<Long, Long>();

    /**
     * Size announced by the server, -1 while unknown.
     */
    public static Map<Long, Long> mTotalSizeMap = new ConcurrentHashMap<Long, Long>();

    /**
     * The preference key of the slot whose service runs the download, so that DashBoard frees that
     * slot when it pauses the download.
     */
    public static Map<Long, String> mSlotKeyMap = new ConcurrentHashMap<Long, String>();
}
