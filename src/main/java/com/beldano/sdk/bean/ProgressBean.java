/*
 * Tracks one download through getter and setter pairs: the file name, url, local path, bytes done
 * and total size, plus a public flag.
 */
package com.beldano.sdk.bean;

/**
 * Download progress of one file (apk update), kept by DownloadDbHelper / DownloadManager.
 */
public class ProgressBean {
    private String fileName;
    private String url;
    /**
     * 本地文件路径
     */
    private String path;
    /**
     * 已下载字节数
     */
    private long progress;
    /**
     * 文件总字节数
     */
    private long size;
    /**
     * 第一次回调的是本地已下载的进度（断点续传）
     */
    public boolean isFirstLocal;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * progress and size are both byte counts, so progress * 100 / size gives a percent: 512 of
     * 2048 bytes is 25. Skip this division while size is still 0.
     */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
