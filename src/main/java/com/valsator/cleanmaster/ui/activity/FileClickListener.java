/*
 * Toggles a file's selection when its select image is tapped and keeps the size totals in step.
 * These are the activity's overall selected size and its text, and the total of each time-type
 * header that shares the file's time type. Both API branches do the same header update; the newer
 * one runs a stream filtered by SameTimeTypePredicate. Each changed header row and the tapped row
 * are redrawn with notifyItemChanged.
 */
package com.valsator.cleanmaster.ui.activity;

import android.os.Build;
import android.view.View;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import unnamed.ByteFormatter;

public class FileClickListener implements View.OnClickListener {
    /**
     * Index into the activity's item list, fixed when the row was bound; used both to fetch the
     * item and to redraw its row.
     */
    public final int position;
    public final DeepCleanAdapter adapter;

    public FileClickListener(DeepCleanAdapter adapter,int adapterPosition) {
        this.adapter = adapter;
        this.position = adapterPosition;
    }

    @Override
    public void onClick(View view) {
        BaseModel model = DeepCleanDetailActivity.getItems(adapter.activity).get(position);
        // Rows that are not FileModel items are ignored.
        if (model instanceof FileModel) {
            FileModel fileModel = (FileModel) model;
            fileModel.setSelect(!fileModel.isSelect());
            // The new state decides the sign: selecting a 3 MB file with 10 MB already selected
            // gives 13 MB, and deselecting it brings back 10 MB.
            if (fileModel.isSelect()) {
                DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) + fileModel.getTotalSpace());
            } else {
                DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) - fileModel.getTotalSpace());
            }
            DeepCleanDetailActivity.getTotalSizeText(adapter.activity).setText(ByteFormatter.getInstance().formatSize(DeepCleanDetailActivity.getTotalSize(adapter.activity)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DeepCleanDetailActivity.getItems(adapter.activity).stream()
                        .filter(new SameTimeTypePredicate(this, fileModel))
                        .forEach(fileTimeTypeModel -> applyFileSelectionToTimeType(fileModel, fileTimeTypeModel));
            } else {
                for (BaseModel baseModel : DeepCleanDetailActivity.getItems(adapter.activity)) {
                    if (baseModel instanceof FileTimeTypeModel) {
                        FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) baseModel;
                        if (timeTypeModel.getTimeType() == fileModel.getTimeType()) {
                            if (fileModel.isSelect()) {
                                timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
                            } else {
                                timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() - fileModel.getTotalSpace());
                            }
                            // indexOf locates the header's row in the same list for the redraw.
                            adapter.notifyItemChanged(DeepCleanDetailActivity.getItems(adapter.activity).indexOf(timeTypeModel));
                        }
                    }
                }
            }
            adapter.notifyItemChanged(position);
        }
    }

    private void applyFileSelectionToTimeType(FileModel fileModel,BaseModel model) {
        // The cast holds because the stream only passes items that SameTimeTypePredicate accepted.
        FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) model;
        if (fileModel.isSelect()) {
            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
        } else {
            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() - fileModel.getTotalSpace());
        }
        adapter.notifyItemChanged(DeepCleanDetailActivity.getItems(adapter.activity).indexOf(timeTypeModel));
    }
}
