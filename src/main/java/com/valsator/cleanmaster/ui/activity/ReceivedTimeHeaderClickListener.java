/*
 * Toggles a whole time group in the received-file list. Clicking a header flips its flag and
 * forces every file of the same time type to that flag. It then rebuilds the header's total from
 * scratch as the sum of the selected file sizes, so selecting gives the group's full size and
 * deselecting leaves 0.
 */
package com.valsator.cleanmaster.ui.activity;

import android.os.Build;
import android.view.View;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

public class ReceivedTimeHeaderClickListener implements View.OnClickListener {

    public final ReceivedFileAdapter adapter;
    public final int position;

    public ReceivedTimeHeaderClickListener(ReceivedFileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        BaseModel model = WxCleanDetailActivity.getModels(adapter.activity).get(position);
        if (model instanceof FileTimeTypeModel) {
            FileTimeTypeModel headerModel = (FileTimeTypeModel) model;
            headerModel.setSelect(!headerModel.isSelect());
            // The total restarts at zero rather than being adjusted, so earlier per-file
            // selections do not matter: files of 100 and 250 bytes yield 350 on select, whatever
            // the header showed before.
            headerModel.setTotalSize(0L);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                WxCleanDetailActivity.getModels(adapter.activity).stream().filter(new ReceivedSameTimeFileFilter(this, headerModel)).forEach(baseModel -> {
                    FileModel fileModel = (FileModel) baseModel;
                    fileModel.setSelect(headerModel.isSelect());
                    if (fileModel.isSelect()) {
                        headerModel.setTotalSize(headerModel.getTotalSize() + fileModel.getTotalSpace());
                    }
                });
            } else {
                for (BaseModel baseModel : WxCleanDetailActivity.getModels(adapter.activity)) {
                    if (baseModel instanceof FileModel) {
                        FileModel fileModel = (FileModel) baseModel;
                        if (fileModel.getTimeType() == headerModel.getTimeType()) {
                            fileModel.setSelect(headerModel.isSelect());
                            if (fileModel.isSelect()) {
                                headerModel.setTotalSize(headerModel.getTotalSize() + fileModel.getTotalSpace());
                            }
                        }
                    }
                }
            }
            // The redraw starts at the header so its new total and the file rows after it refresh
            // together.
            adapter.notifyItemRangeChanged(position, WxCleanDetailActivity.getRecyclerView(adapter.activity).getAdapter().getItemCount());
        }
    }
}
