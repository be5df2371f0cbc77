/*
 * Plays the recording at a clicked list position. If the file name matches the activity's AMR
 * pattern, the file is first converted through the silk JNI library into a cached path, and that
 * converted path is played instead of the original. Names that do not match are played from their
 * own path, and clicks on entries that are not files are ignored.
 */
package com.valsator.cleanmaster.ui.activity;

import android.view.View;

import com.ketian.android.silkv3.jni.JNI;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;

import java.io.File;
import java.util.regex.Matcher;

import unnamed.VoiceCacheHelper;

public class SilkConvertClickListener implements View.OnClickListener {
    public final CleanItemAdapter adapter;
    public final int position;

    public SilkConvertClickListener(CleanItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BaseModel model = DeepCleanDetailActivity.getItems(adapter.section.connection.activity).get(position);
        if (model instanceof FileModel) {
            FileModel fileModel = (FileModel) model;
            File file = new File(fileModel.getPath());
            // find() looks for the pattern anywhere in the bare file name, not the full path.
            Matcher matcher = DeepCleanDetailActivity.getAmrPattern().matcher(file.getName());
            String path = fileModel.getPath();
            if (matcher.find()) {
                path = VoiceCacheHelper.getConvertedPath(DeepCleanDetailActivity.getHostActivity(adapter.section.connection.activity), file.getName());
                // Without a cache path there is nothing to play, so the click ends here with no
                // playback.
                if (path == null) {
                    return;
                }
                File f = new File(path);
                // Convert only when no converted copy exists yet
                if (!f.exists()) {
                    // The conversion reads the original, writes to the cache path, and uses a
                    // separate temp path derived from the same file name.
                    String tempPath = VoiceCacheHelper.getTempPath(DeepCleanDetailActivity.getHostActivity(adapter.section.connection.activity), file.getName());
                    JNI.convert(fileModel.getPath(), path, tempPath);
                }
            }
            // Receives either the original path or the converted one, depending on whether the
            // name matched.
            DeepCleanDetailActivity.playRecording(adapter.section.connection.activity, path);
        }
    }
}
