/*
 * Plain holder filled once per installed package; AppManagerFragment shows the sum of the three
 * size fields through ByteFormatter.formatSize.
 */
package com.valsator.cleanmaster.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app with its sizes; isSelect marks a row in the speed-up list.
 */
public class AppModel {
    public String name;
    public String pkgName;
    public Drawable appICon;
    public int versionCode;
    public String versionName;
    public long cacheSize;
    public long dataSize;
    public long codeSize;
    public boolean isSelect;
}
