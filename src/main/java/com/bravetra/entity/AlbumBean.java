/*
 * A mutable holder whose meaning depends on viewType and on which fields are set. Local video rows
 * fill file and videoDuration, and title rows fill createData. Remote rows fill ftpName and
 * thumbnail, plus download and file once a local copy exists. It is Serializable so that a list of
 * beans can travel in an intent extra; File and String fields are serialized with it.
 */
package com.bravetra.entity;

import java.io.File;
import java.io.Serializable;

/**
 * One row of an album: a local video (file), a day title (createData), or a file on the drone
 * (ftpName, its cached thumbnail, and the local copy once downloaded).
 */
public class AlbumBean implements Serializable {

    private File file;
    private int viewType;
    private String createData;
    private String videoDuration;
    private String ftpName;
    private File thumbnail;
    /**
     * True once the local copy exists; file then points at that copy.
     */
    private boolean download;

    public AlbumBean() {
    }

    public AlbumBean(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getCreateData() {
        return createData;
    }

    public void setCreateData(String createData) {
        this.createData = createData;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getFtpName() {
        return ftpName;
    }

    public void setFtpName(String ftpName) {
        this.ftpName = ftpName;
    }

    public File getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(File thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
