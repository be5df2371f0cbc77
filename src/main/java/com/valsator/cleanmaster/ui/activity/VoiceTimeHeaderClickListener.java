/*
 * Toggles a whole time group in the voice list. It flips the header's flag, zeroes its total and
 * gives each clip of the same time type that flag. It then adds each now-selected clip's size
 * back, so the header ends at the group's full size or at 0.
 */
package com.valsator.cleanmaster.ui.activity;

import android.os.Build;
import android.view.View;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

public class VoiceTimeHeaderClickListener implements View.OnClickListener {

    public final VoiceAdapter adapter;
    public final int position;

    public VoiceTimeHeaderClickListener(VoiceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        BaseModel baseModel = WxCleanDetailActivity.getModels(adapter.activity).get(position);
        if (baseModel instanceof FileTimeTypeModel) {
            FileTimeTypeModel fileTimeTypeModel = (FileTimeTypeModel) baseModel;
            fileTimeTypeModel.setSelect(!fileTimeTypeModel.isSelect());
            // Starting from zero keeps the total exact however clips were toggled before: clips of
            // 30 and 12 bytes give 42 on select.
            fileTimeTypeModel.setTotalSize(0L);
            // The stream path needs API 24; the loop below does the same on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                WxCleanDetailActivity.getModels(adapter.activity).stream().filter(new VoiceSameTimeFileFilter(this, fileTimeTypeModel)).forEach(model -> {
                    FileModel fileModel = (FileModel) model;
                    fileModel.setSelect(fileTimeTypeModel.isSelect());
                    if (fileModel.isSelect()) {
                        fileTimeTypeModel.setTotalSize(fileTimeTypeModel.getTotalSize() + fileModel.getTotalSpace());
                    }
                });
            } else {
                for (BaseModel model : WxCleanDetailActivity.getModels(adapter.activity)) {
                    if (model instanceof FileModel) {
                        FileModel fileModel = (FileModel) model;
                        if (fileModel.getTimeType() == fileTimeTypeModel.getTimeType()) {
                            fileModel.setSelect(fileTimeTypeModel.isSelect());
                            if (fileModel.isSelect()) {
                                fileTimeTypeModel.setTotalSize(fileTimeTypeModel.getTotalSize() + fileModel.getTotalSpace());
                            }
                        }
                    }
                }
            }
            // The redraw begins at the header so it and the clips below show the new flags.
            adapter.notifyItemRangeChanged(position, WxCleanDetailActivity.getRecyclerView(adapter.activity).getAdapter().getItemCount());
        }
    }
}
