/*
 * Row model for the deep clean list. The five-argument constructor fixes a row's identity, while
 * size and fileCount start at zero and are set as results arrive. The empty constructor leaves
 * every field unset, so such a row has only what adView gives it.
 */
package com.valsator.cleanmaster.model;

import android.view.View;

/**
 * One row of the deep clean list: a category with its found size and file count, or an ad row
 * when adView is set.
 */
public class FunctionType {
    private String name;
    private int type;
    private int resId;
    private String desc;
    private String action;
    private long size;
    private int fileCount;
    public View adView;

    public FunctionType() {
    }

    public FunctionType(String name, int type, int resId, String desc, String action) {
        this.name = name;
        this.type = type;
        this.resId = resId;
        this.desc = desc;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public String getAction() {
        return action;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }
}
