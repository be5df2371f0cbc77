/*
 * Value object for one file found by a scan. The constructor fixes path and size, while type, age
 * group, selection and visibility are set afterwards. setCreateTime turns a timestamp into one of
 * four age buckets measured from the current time.
 */
package com.valsator.cleanmaster.model;

/**
 * One scanned file: its path, size, type code and age group. A new row is not shown.
 */
public class FileModel extends BaseModel {
    /**
     * The long literal makes every product below a long, so 365 * DAY does not overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private String path;
    private long totalSpace;
    private int fileType;
    private int timeType;
    private boolean show = false;

    public FileModel(String path, long totalSpace) {
        this.path = path;
        this.totalSpace = totalSpace;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getTimeType() {
        return timeType;
    }

    /**
     * Sets the age group from the time in ms: 1 within a week, 2 within a month, 3 within a year,
     * 4 older.
     */
    public void setCreateTime(long createTime) {
        // Measured against the clock at the moment of the call, so the bucket is fixed then and
        // never updated later. A future timestamp gives a negative age and lands in 1. Example: a
        // file 10 days old is past 7 days but within 30, so timeType becomes 2.
        long age = System.currentTimeMillis() - createTime;
        if (age <= 7 * DAY) {
            timeType = 1;
        } else if (age <= 30 * DAY) {
            timeType = 2;
        } else if (age <= 365 * DAY) {
            timeType = 3;
        } else {
            timeType = 4;
        }
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
