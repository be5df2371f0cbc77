/*
 * Toggles one file's selection in the video group list and keeps two running totals in step with
 * it: the activity's headline total of selected bytes and the total held by each group header with
 * the same time type. After the toggle, the headline text is reformatted, each matching header is
 * adjusted by the file's size and redrawn, and the file row is redrawn. The stream branch and the
 * loop branch make the same changes; only the API level decides which one runs.
 */
package com.valsator.cleanmaster.ui.activity;

import android.os.Build;
import android.view.View;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import unnamed.ByteFormatter;

public class FileSelectClickListener implements View.OnClickListener {
    public final VideoGroupAdapter adapter;
    public final int position;

    public FileSelectClickListener(VideoGroupAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BaseModel baseModel = DeepCleanDetailActivity.getItems(adapter.section.connection.activity).get(position);
        if (baseModel instanceof FileModel){
            FileModel fileModel = (FileModel) baseModel;
            // The flag is flipped first so that every branch below reads the new state.
            fileModel.setSelect(!fileModel.isSelect());
            if (fileModel.isSelect()){
                // Example: selecting a 5 byte file while the total is 20 makes it 25, and
                // deselecting it brings the total back to 20.
                DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) + fileModel.getTotalSpace());
            } else {
                DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) - fileModel.getTotalSpace());
            }
            DeepCleanDetailActivity.getTotalSizeText(adapter.section.connection.activity).setText(ByteFormatter.getInstance().formatSize(DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity)));

            // Streams need API 24 (N), so older devices take the equivalent loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                DeepCleanDetailActivity.getItems(adapter.section.connection.activity).stream()
                        .filter(new TimeTypeOfFilePredicate(this, fileModel))
                        .forEach(m -> updateGroupSize(fileModel, m));
            } else {
                for (BaseModel model : DeepCleanDetailActivity.getItems(adapter.section.connection.activity)) {
                    if (model instanceof FileTimeTypeModel) {
                        FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) model;
                        if (timeTypeModel.getTimeType() == fileModel.getTimeType()){
                            if (fileModel.isSelect()) {
                                timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
                            } else {
                                timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() - fileModel.getTotalSpace());
                            }
                            // indexOf finds the header's row by equals. Headers and files share
                            // one activity list, so this index is the adapter position to redraw.
                            adapter.notifyItemChanged(DeepCleanDetailActivity.getItems(adapter.section.connection.activity).indexOf(timeTypeModel));
                        }
                    }
                }
            }
            // Redraws the file row so its check icon shows the new state.
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Adds the file's size to a matching header or subtracts it, depending on the file's new
     * state, then redraws that header. The cast relies on TimeTypeOfFilePredicate passing only
     * headers.
     */
    private void updateGroupSize(FileModel fileModel, BaseModel m) {
        FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) m;
        if (fileModel.isSelect()) {
            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
        } else {
            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() - fileModel.getTotalSpace());
        }
        adapter.notifyItemChanged(DeepCleanDetailActivity.getItems(adapter.section.connection.activity).indexOf(timeTypeModel));
    }
}
