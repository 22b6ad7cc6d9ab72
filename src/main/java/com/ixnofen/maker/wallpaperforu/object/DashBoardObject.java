package com.ixnofen.maker.wallpaperforu.object;

/**
 * One dashboard row, built by DashBoard.buildList from a JSON record and the live progress.
 */
public class DashBoardObject {

    private String id;
    private String type;
    private String imageid;
    private int pos;
    private String status;
    private String path;
    private String filename;
    private String url;
    private String site;
    private String size;
    private int progress;
    private long speed;

    public DashBoardObject(String id, String type, String imageid, int pos, String status, String path,
                           String filename, String url, String site, String size, int progress, long speed) {
        this.id = id;
        this.type = type;
        this.imageid = imageid;
        this.pos = pos;
        this.status = status;
        this.path = path;
        this.filename = filename;
        this.url = url;
        this.site = site;
        this.size = size;
        this.progress = progress;
        this.speed = speed;
    }

    public String getId() {
        return id;
    }

    public int getPos() {
        return pos;
    }

    /**
     * The display word: "complete", "in progress", "paused", ...
     */
    public String getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }

    public String geturl() {
        return url;
    }

    /**
     * The stored size, or "done/total (n%)" while bytes are moving.
     */
    public String getSize() {
        return size;
    }

    public int getProgress() {
        return progress;
    }
}
