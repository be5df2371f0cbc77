/*
 * Toggles the selection of one received file and keeps its time-group header's running size in
 * step. The listener holds the row position captured when the row was bound and looks the row up
 * in the activity's model list. It flips the row's flag, adjusts every header with the same time
 * type, and redraws those headers and then the row itself.
 */
package com.valsator.cleanmaster.ui.activity;

import android.os.Build;
import android.view.View;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

public class ReceivedFileClickListener implements View.OnClickListener {

    public final ReceivedFileAdapter adapter;
    public final int position;

    public ReceivedFileClickListener(ReceivedFileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The position indexes the shared model list, so it must still point at this row; a row
        // that is not a file (a header) is ignored.
        BaseModel baseModel = WxCleanDetailActivity.getModels(adapter.activity).get(position);
        if (baseModel instanceof FileModel) {
            FileModel fileModel = (FileModel) baseModel;
            fileModel.setSelect(!fileModel.isSelect());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Streams need API 24, so on that level and above headers are found with a
                // predicate; older versions walk the list by hand with the same test and the same
                // arithmetic.
                WxCleanDetailActivity.getModels(adapter.activity).stream().filter(new ReceivedSameTimeHeaderFilter(this, fileModel)).forEach(model -> {
                    updateTypeSize(fileModel, model);
                });
            } else {
                for (BaseModel model : WxCleanDetailActivity.getModels(adapter.activity)) {
                    if (model instanceof FileTimeTypeModel) {
                        FileTimeTypeModel headerModel = (FileTimeTypeModel) model;
                        if (headerModel.getTimeType() == fileModel.getTimeType()) {
                            if (fileModel.isSelect()) {
                                headerModel.setTotalSize(headerModel.getTotalSize() + fileModel.getTotalSpace());
                            } else {
                                headerModel.setTotalSize(headerModel.getTotalSize() - fileModel.getTotalSpace());
                            }
                            adapter.notifyItemChanged(WxCleanDetailActivity.getModels(adapter.activity).indexOf(model));
                        }
                    }
                }
            }
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Adds the file's size to the header total when the file is now selected and subtracts it when
     * deselected. For example, a total of 300 with a 100-byte file goes to 400, then back to 300
     * on the next click. The header row is then redrawn at its current index.
     */
    private void updateTypeSize(FileModel fileModel, BaseModel model) {
        FileTimeTypeModel headerModel = (FileTimeTypeModel) model;
        if (fileModel.isSelect()) {
            headerModel.setTotalSize(headerModel.getTotalSize() + fileModel.getTotalSpace());
        } else {
            headerModel.setTotalSize(headerModel.getTotalSize() - fileModel.getTotalSpace());
        }
        adapter.notifyItemChanged(WxCleanDetailActivity.getModels(adapter.activity).indexOf(model));
    }
}
