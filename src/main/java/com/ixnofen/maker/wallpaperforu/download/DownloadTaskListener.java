package com.ixnofen.maker.wallpaperforu.download;

/**
 * Callbacks of a DownloadTask, all on the main thread: preDownload before the transfer starts,
 * updateProcess as bytes arrive, then either finishDownload or errorDownload. A cancelled task
 * reports neither of the last two.
 */
public interface DownloadTaskListener {

    void preDownload(DownloadTask downloadTask);

    void updateProcess(DownloadTask downloadTask);

    void finishDownload(DownloadTask downloadTask);

    void errorDownload(DownloadTask downloadTask, Throwable error);
}
