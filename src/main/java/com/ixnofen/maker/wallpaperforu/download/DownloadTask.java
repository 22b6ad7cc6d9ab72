package com.ixnofen.maker.wallpaperforu.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one URL into the file name under the folder path, keeping the progress of its id in
 * DownloadMap and reporting to its listener on the main thread.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {

    private static final int BUFFER_SIZE = 8 * 1024;

    private final long id;
    private final URL url;
    private final String name;
    private final String path;
    private final DownloadTaskListener listener;
    /**
     * true appends to what an earlier run left in the file; false starts the file afresh.
     */
    private final boolean resume;

    private long downloadSize;
    private Throwable error;

    /**
     * The context is not needed here: the file goes to path, which callers take from
     * WallpaperForU.dir_Download.
     */
    public DownloadTask(Context context, long id, String url, String name, String path,
                        DownloadTaskListener listener, boolean resume) throws MalformedURLException {
        this.id = id;
        this.url = new URL(url);
        this.name = name;
        this.path = path;
        this.listener = listener;
        this.resume = resume;
    }

    public long getDownloadId() {
        return id;
    }

    /**
     * Bytes in the file so far.
     */
    public long getDownloadSize() {
        return downloadSize;
    }

    public String getDownloadedFileName() {
        return name;
    }

    /**
     * Stops the transfer; neither finishDownload nor errorDownload is reported afterwards.
     */
    public void cancel() {
        cancel(false);
    }

    @Override
    protected void onPreExecute() {
        // The progress maps hold a value for this id before any listener reads them; the speed
        // map is seeded by the listener's preDownload.
        DownloadMap.mDownloadPercentMap.put(id, 0);
        DownloadMap.mDownloadSizeMap.put(id, 0L);
        DownloadMap.mTotalSizeMap.put(id, 0L);
        listener.preDownload(this);
    }

    @Override
    protected Long doInBackground(Void... params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File folder = new File(path);
            folder.mkdirs();
            File file = new File(folder, name);
            long existing = resume && file.exists() ? file.length() : 0;

            connection = (HttpURLConnection) url.openConnection();
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            // An error status such as 404 throws here.
            in = connection.getInputStream();
            long length = connection.getContentLength();
            long total = length < 0 ? -1 : length + existing;
            DownloadMap.mTotalSizeMap.put(id, total);

            out = new FileOutputStream(file, existing > 0);
            downloadSize = existing;
            long start = System.currentTimeMillis();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while (!isCancelled() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                downloadSize += read;
                long elapsed = System.currentTimeMillis() - start;
                DownloadMap.mDownloadSizeMap.put(id, downloadSize);
                DownloadMap.mNetworkSpeedMap.put(id, elapsed > 0 ? (downloadSize - existing) / elapsed : 0);
                if (total > 0) {
                    DownloadMap.mDownloadPercentMap.put(id, (int) (downloadSize * 100 / total));
                }
                publishProgress(DownloadMap.mDownloadPercentMap.get(id));
            }
            if (!isCancelled()) {
                // An unannounced size is known once the stream ends.
                DownloadMap.mTotalSizeMap.put(id, downloadSize);
                DownloadMap.mDownloadPercentMap.put(id, 100);
            }
        } catch (IOException e) {
            error = e;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return downloadSize;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.updateProcess(this);
    }

    @Override
    protected void onPostExecute(Long result) {
        if (error != null) {
            listener.errorDownload(this, error);
        } else {
            listener.finishDownload(this);
        }
    }
}
