/*
 * Plays the tapped voice clip. Names ending in .amr are not played directly: a converted copy's
 * path is obtained from VoiceCacheHelper, and JNI.convert runs only when that copy does not yet
 * exist. The copy is then played, while any other file plays from its own path.
 */
package com.valsator.cleanmaster.ui.activity;

import android.view.View;

import com.ketian.android.silkv3.jni.JNI;
import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;

import java.io.File;
import java.util.regex.Matcher;

import unnamed.VoiceCacheHelper;

public class VoicePlayListener implements View.OnClickListener {

    public final VoiceAdapter adapter;
    public final int position;

    public VoicePlayListener(VoiceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        BaseModel model = WxCleanDetailActivity.getModels(adapter.activity).get(position);
        if (model instanceof FileModel) {
            FileModel fileModel = (FileModel) model;
            File file = new File(fileModel.getPath());
            String name = file.getName();
            Matcher matcher = WxCleanDetailActivity.getAmrPattern().matcher(name);
            String tempPath = fileModel.getPath();
            if (matcher.find()) {
                tempPath = VoiceCacheHelper.getConvertedPath(WxCleanDetailActivity.getHostActivity(adapter.activity), file.getName());
                // Without a converted path there is nothing to play, so the click ends without
                // playback.
                if (tempPath == null) return;
                File convertFile = new File(tempPath);
                // An existing converted copy is reused, so conversion runs only while that cached
                // file is missing.
                if (!convertFile.exists()) {
                    String silkPath = VoiceCacheHelper.getTempPath(WxCleanDetailActivity.getHostActivity(adapter.activity), file.getName());
                    JNI.convert(fileModel.getPath(), tempPath, silkPath);
                }
            }
            WxCleanDetailActivity.playVoice(adapter.activity, tempPath);
        }
    }
}
