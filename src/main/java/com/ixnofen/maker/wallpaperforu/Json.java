package com.ixnofen.maker.wallpaperforu;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The dashboard file WallpaperForU.JSON_FILE: one JSON object keyed by download id, one record per
 * id. Both methods are synchronized because several download threads write it at once.
 */
public class Json {

    /**
     * Returns the file's text, or "{}" when there is no file yet.
     */
    public static synchronized String readJsonDashboardFile(Context context) {
        File file = WallpaperForU.JSON_FILE;
        if (!file.exists()) {
            return "{}";
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] bytes = new byte[(int) file.length()];
                int off = 0;
                int read;
                while (off < bytes.length && (read = in.read(bytes, off, bytes.length - off)) != -1) {
                    off += read;
                }
                return new String(bytes, 0, off, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "{}";
        }
    }

    /**
     * Writes the record for id, replacing any earlier record for the same id; with remove set, the
     * record for id is dropped instead.
     */
    public static synchronized void addEntryToJsonFile(Context context, String id, String type, String imageid,
                                                       int pos, String status, String path, String filename,
                                                       String url, String site, String size, boolean remove) {
        try {
            JSONObject all;
            try {
                all = new JSONObject(readJsonDashboardFile(context));
            } catch (JSONException e) {
                all = new JSONObject();
            }
            if (remove) {
                all.remove(id);
            } else {
                JSONObject entry = new JSONObject();
                entry.put(WallpaperForU.ID, id);
                entry.put(WallpaperForU.TYPE, type);
                entry.put(WallpaperForU.IMAGEID, imageid);
                entry.put(WallpaperForU.POS, pos);
                entry.put(WallpaperForU.STATUS, status);
                entry.put(WallpaperForU.PATH, path);
                entry.put(WallpaperForU.FILENAME, filename);
                entry.put(WallpaperForU.URL, url);
                entry.put(WallpaperForU.SITE, site);
                entry.put(WallpaperForU.SIZE, size);
                all.put(id, entry);
            }
            OutputStream out = new FileOutputStream(WallpaperForU.JSON_FILE);
            try {
                out.write(all.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        }
    }
}
