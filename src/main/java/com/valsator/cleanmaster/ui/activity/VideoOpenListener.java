package com.valsator.cleanmaster.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;

import java.io.File;

public class VideoOpenListener implements View.OnClickListener {

    public final VideoAdapter adapter;
    public final int position;

    public VideoOpenListener(VideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        BaseModel baseModel = WxCleanDetailActivity.getModels(adapter.activity).get(position);
        if (baseModel instanceof FileModel) {
            FileModel fileModel = (FileModel) baseModel;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(fileModel.getPath());
            // 设置intent的data和Type属性。
            Uri uri;
            // Below API 24 a plain file URI is used. From API 24, file URIs passed to other apps
            // are rejected, so a content URI from FileProvider is used and read permission is
            // granted on the intent. The authority packageName + ".fileprovider" must match a
            // provider declared for the app, or getUriForFile throws.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(WxCleanDetailActivity.getHostActivity(adapter.activity), adapter.activity.getPackageName() + ".fileprovider", file);
            }
            intent.setDataAndType(uri, "video/*");
            adapter.activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
