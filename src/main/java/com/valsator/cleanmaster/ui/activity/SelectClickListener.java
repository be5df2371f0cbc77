/*
 * Toggles selection of the file item at a bound position, updates the activity's selected-byte
 * total and its text, then adjusts matching time-type rows. The item list and the total live on
 * the activity and are read through static accessors on each click. On API 24 and above, matching
 * rows are found with a stream and TimeTypeFilter. Below that, an equivalent loop does the same.
 * Both paths refresh each changed time-type row, then the clicked row.
 */
package com.valsator.cleanmaster.ui.activity;

import android.os.Build;
import android.view.View;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.function.Consumer;

import unnamed.ByteFormatter;

/**
 * 项选中状态点击监听器
 * */
public class SelectClickListener implements View.OnClickListener {

    public final CleanItemAdapter adapter;
    /**
     * Index into the activity's item list, fixed when the row is bound.
     */
    public final int position;

    public SelectClickListener(CleanItemAdapter adapter,int position){
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(View v) {

        // The item is looked up when the click happens. Items that are not FileModel make the
        // click do nothing.
        BaseModel baseModel = DeepCleanDetailActivity.getItems(adapter.section.connection.activity).get(position);
        if (baseModel instanceof FileModel) {
            FileModel fileModel = (FileModel) baseModel;
            // The flag is flipped first, so the new state decides whether to add or subtract.
            // Example: a 2048-byte file with a total of 10240 gives 12288 when selected and 10240
            // again when deselected.
            fileModel.setSelect(!fileModel.isSelect());
            if (fileModel.isSelect()) {
                DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) + fileModel.getTotalSpace());
            } else {
                DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) - fileModel.getTotalSpace());
            }
            // The label is rebuilt from the updated total, not adjusted incrementally.
            DeepCleanDetailActivity.getTotalSizeText(adapter.section.connection.activity).setText(ByteFormatter.getInstance().formatSize(DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity)));
            //更新时间类型的大小数目
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //对项集合中满足特定条件的项执行更新操作
                DeepCleanDetailActivity.getItems(adapter.section.connection.activity).stream().filter(new TimeTypeFilter(this,fileModel)).forEach(new Consumer() {

                    @Override
                    public void accept(Object o) {

                        //每次循环必定匹配
                        updateTimeTypeTotal(fileModel, (FileTimeTypeModel)o);
                    }
                });
            } else {
                // Does the same time-type match and size update as the stream branch, since
                // java.util.stream needs API level N.
                for (BaseModel model : DeepCleanDetailActivity.getItems(adapter.section.connection.activity)) {
                    if (model instanceof FileTimeTypeModel) {
                        FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) model;
                        if (timeTypeModel.getTimeType() == fileModel.getTimeType()) {
                            //匹配之后执行大小更新操作
                            if (fileModel.isSelect()) {
                                timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
                            } else {
                                timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() - fileModel.getTotalSpace());
                            }
                            //更新显示
                            adapter.notifyItemChanged(DeepCleanDetailActivity.getItems(adapter.section.connection.activity).indexOf(timeTypeModel));
                        }
                    }
                }
            }

            //更新项状态显示
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Called only for items that passed TimeTypeFilter, so the cast holds. The file's current
     * select state picks add or subtract, and the row is refreshed by its index in the item list.
     */
    private void updateTimeTypeTotal(FileModel fileModel,BaseModel baseModel){
        FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) baseModel;
        if (fileModel.isSelect()) {
            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
        } else {
            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() - fileModel.getTotalSpace());
        }
        adapter.notifyItemChanged(DeepCleanDetailActivity.getItems(adapter.section.connection.activity).indexOf(timeTypeModel));
    }
}
