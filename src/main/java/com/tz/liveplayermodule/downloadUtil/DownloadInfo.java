/*
 * Plain record for one download. DownloadManager fills url, fileId, fileName, savePath, total and
 * progress, and reuses one instance for every report of a transfer, so an observer holding it sees
 * later values too.
 */
package com.tz.liveplayermodule.downloadUtil;

/**
 * One download: the stored row of DownloadInfoDao (id to className), plus the progress a download
 * reports (total, progress) and the offline-cache screen's selection flag, which are not stored.
 * completeType: "1" downloading, "2" done.
 */
public class DownloadInfo {

    /**
     * A boxed Long, so unlike the primitive fields it can be null.
     */
    private Long id;
    private String url;
    private String fileId;
    private String fileName;
    /**
     * The folder only; the file itself is savePath joined with fileName, as DownloadManager builds
     * it.
     */
    private String savePath;
    private int duration;
    private String completeType;
    private String classId;
    private String className;

    /**
     * Both count from the start of the file, so bytes kept from an earlier partial download are
     * included.
     */
    private long total;
    private long progress;
    /**
     * False for every new instance.
     */
    private boolean choose;

    public DownloadInfo() {
    }

    /**
     * Takes the nine fields from id to className; total, progress and choose keep their defaults
     * 0, 0 and false.
     */
    public DownloadInfo(Long id, String url, String fileId, String fileName, String savePath, int duration,
                        String completeType, String classId, String className) {
        this.id = id;
        this.url = url;
        this.fileId = fileId;
        this.fileName = fileName;
        this.savePath = savePath;
        this.duration = duration;
        this.completeType = completeType;
        this.classId = classId;
        this.className = className;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCompleteType() {
        return completeType;
    }

    public void setCompleteType(String completeType) {
        this.completeType = completeType;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
