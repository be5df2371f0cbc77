/*
 * Opens the file at a clicked list position in an outside app through a chooser, with video as the
 * type. From Android N on it shares a FileProvider content URI and grants read access; older
 * versions get a plain file URI.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;

import java.io.File;

public class FileOpenClickListener implements View.OnClickListener {
    public final VideoGroupAdapter adapter;
    public final int position;

    public FileOpenClickListener(VideoGroupAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Looks up the item at click time by the position captured at bind; clicks on entries that
        // are not files do nothing.
        BaseModel model = DeepCleanDetailActivity.getItems(adapter.section.connection.activity).get(position);
        if (model instanceof FileModel) {
            FileModel fileModel = (FileModel) model;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(fileModel.getPath());
            Uri uriForFile;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uriForFile = Uri.fromFile(file);
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".fileprovider"; it has to match a
                // provider declared in the manifest, or getUriForFile throws.
                uriForFile = FileProvider.getUriForFile(DeepCleanDetailActivity.getHostActivity(adapter.section.connection.activity), adapter.section.connection.activity.getPackageName() + ".fileprovider", file);
            }
            intent.setDataAndType(uriForFile, "video/*");
            // A null chooser title makes the platform use its default.
            adapter.section.connection.activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
