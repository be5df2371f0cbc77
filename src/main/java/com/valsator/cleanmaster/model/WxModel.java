/*
 * Public mutable fields shared between scanning and display. files is a CopyOnWriteArrayList, so
 * it can be iterated while another thread adds to it, and each add copies the array. totalSize is
 * not kept in step with files by this class.
 */
package com.valsator.cleanmaster.model;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One chat-app folder to scan: its path under the storage root (may hold wildcards), the kind of
 * files it collects, the files found and their total size.
 */
public class WxModel {
    public String dir;
    public int type;
    public CopyOnWriteArrayList<FileModel> files;
    public long totalSize;

    public WxModel(String dir, int type, CopyOnWriteArrayList<FileModel> files) {
        this.dir = dir;
        this.type = type;
        this.files = files;
    }
}
