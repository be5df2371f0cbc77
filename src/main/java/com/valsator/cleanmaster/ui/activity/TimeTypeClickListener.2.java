package com.valsator.cleanmaster.ui.activity;

import android.os.Build;
import android.view.View;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import unnamed.ByteFormatter;

/**
 * Toggles a time-type header and copies its new selection to every file with the same time type,
 * rebuilding both the header total and the activity total.
 */
public class TimeTypeClickListener implements View.OnClickListener {
    public final DeepCleanAdapter adapter;
    public final int position;

    public TimeTypeClickListener(DeepCleanAdapter adapter,int adapterPosition){
        this.adapter = adapter;
        this.position = adapterPosition;
    }

    @Override
    public void onClick(View view) {
        // The position was captured at bind time. The click is ignored unless that item is a
        // FileTimeTypeModel.
        BaseModel model = DeepCleanDetailActivity.getItems(adapter.activity).get(position);
        if (model instanceof FileTimeTypeModel) {
            FileTimeTypeModel type = (FileTimeTypeModel) model;
            type.setSelect(!type.isSelect());
            // Both totals restart at zero, so after the loop each counts only files of this time
            // type.
            type.setTotalSize(0);
            DeepCleanDetailActivity.setTotalSize(adapter.activity, 0);
            // Streams need API 24 (N). The else branch repeats the same work as a plain loop, and
            // the two branches must stay in step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DeepCleanDetailActivity.getItems(adapter.activity).stream()
                        .filter(new TimeTypeFilter(this, type))
                        .forEach(fileModel -> applyTimeTypeSelection(type, fileModel));
            } else {
                for (BaseModel baseModel : DeepCleanDetailActivity.getItems(adapter.activity)) {
                    if (baseModel instanceof FileModel) {
                        FileModel fileModel = (FileModel) baseModel;
                        if (fileModel.getTimeType() == type.getTimeType()) {
                            fileModel.setSelect(type.isSelect());
                            if (fileModel.isSelect()) {
                                DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) + fileModel.getTotalSpace());
                                type.setTotalSize(type.getTotalSize() + fileModel.getTotalSpace());
                            } else {
                                DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) - fileModel.getTotalSpace());
                            }
                        }
                    }
                }
            }
            // On deselect the loop subtracted from zero and went negative: files of 10 and 20 give
            // 0 - 10 - 20 = -30. This puts the total back to 0.
            if (!type.isSelect()) {
                DeepCleanDetailActivity.setTotalSize(adapter.activity, 0);
            }

            DeepCleanDetailActivity.getTotalSizeText(adapter.activity).setText(ByteFormatter.getInstance().formatSize(DeepCleanDetailActivity.getTotalSize(adapter.activity)));
            // Redraws from the header onward so the child rows show their new state. The count
            // passed is the full item count.
            adapter.notifyItemRangeChanged(position, DeepCleanDetailActivity.getRecyclerView(adapter.activity).getAdapter().getItemCount());
        }
    }

    /**
     * The cast assumes the filter passed only FileModel items. Any other type throws
     * ClassCastException.
     */
    private void applyTimeTypeSelection(FileTimeTypeModel timeTypeModel,BaseModel model) {
        FileModel fileModel = (FileModel) model;
        fileModel.setSelect(timeTypeModel.isSelect());
        if (fileModel.isSelect()) {
            DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) + fileModel.getTotalSpace());
            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
        } else {
            DeepCleanDetailActivity.setTotalSize(adapter.activity, DeepCleanDetailActivity.getTotalSize(adapter.activity) - fileModel.getTotalSpace());
        }
    }
}
