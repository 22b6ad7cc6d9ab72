package com.ixnofen.maker.wallpaperforu.download;

/**
 * Callbacks of a DownloadTask, all on the main thread: preDownload before the transfer starts,
 * updateProcess as bytes arrive, then either finishDownload or errorDownload. A cancelled task
 * reports neither of the last two. The slot services also call errorDownload, with no task, when
 * the address is malformed and no task could be made.
 */
public interface DownloadTaskListener {

    void preDownload(DownloadTask downloadTask);

    void updateProcess(DownloadTask downloadTask);

    void finishDownload(DownloadTask downloadTask);

    void errorDownload(DownloadTask downloadTask, Throwable error);
}
