/*
 * Header row of a grouped file list, carrying the group key, a byte total, and expand and select
 * state. The constructors build on each other, so a header can start selected and already hold its
 * total.
 */
package com.valsator.cleanmaster.model;

/**
 * A group header: the time type (or file type) it groups by, its total size and whether it is
 * expanded. A new header is collapsed.
 */
public class FileTimeTypeModel extends BaseModel {
    private int timeType;
    /**
     * Not computed here: whoever builds the group must add up its files' sizes and set this value.
     */
    private long totalSize;
    private boolean expand = false;

    public FileTimeTypeModel(int timeType) {
        this.timeType = timeType;
    }

    public FileTimeTypeModel(int timeType, boolean select) {
        this.timeType = timeType;
        setSelect(select);
    }

    public FileTimeTypeModel(int timeType, boolean select, long totalSize) {
        this(timeType, select);
        this.totalSize = totalSize;
    }

    public int getTimeType() {
        return timeType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
