/*
 * Handles a click on a group header in the video group list; VideoGroupAdapter binds it to rows of
 * view type 0. It flips the header's selection, copies the new state to each member file of the
 * same time type, refills the header total from the members that are now selected, and moves the
 * activity's headline total only by the sizes of files whose state changed. It then reformats the
 * headline text and redraws from the header onward.
 */
package com.valsator.cleanmaster.ui.activity;

import android.os.Build;
import android.view.View;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import unnamed.ByteFormatter;

public class TimeTypeClickListener implements View.OnClickListener {
    public final VideoGroupAdapter adapter;
    public final int position;

    public TimeTypeClickListener(VideoGroupAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BaseModel model = DeepCleanDetailActivity.getItems(adapter.section.connection.activity).get(position);
        if (model instanceof FileTimeTypeModel) {
            FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) model;
            timeTypeModel.setSelect(!timeTypeModel.isSelect());
            // The header total is rebuilt from scratch because the member pass only ever adds; a
            // deselected group ends at zero.
            timeTypeModel.setTotalSize(0);
            // From API 24 on, members are found with SameTimeTypeFilePredicate; earlier versions
            // use the inline type and time-type test below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                DeepCleanDetailActivity.getItems(adapter.section.connection.activity).stream()
                        .filter(new SameTimeTypeFilePredicate(this, timeTypeModel))
                        .forEach(m -> applyGroupSelection(timeTypeModel, m));
            } else {
                for (BaseModel item : DeepCleanDetailActivity.getItems(adapter.section.connection.activity)) {
                    if (item instanceof  FileModel && ((FileModel) item).getTimeType() == timeTypeModel.getTimeType()) {
                        FileModel fileModel = (FileModel) item;
                        // Worked example: deselecting a group with a selected 3 byte member and an
                        // unselected 5 byte member gives deltas 3 and 0. The headline drops by 3
                        // and the header stays at zero.
                        long headlineDelta = fileModel.isSelect() == timeTypeModel.isSelect() ? 0 : fileModel.getTotalSpace();
                        fileModel.setSelect(timeTypeModel.isSelect());
                        if (fileModel.isSelect()){
                            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
                            DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) + headlineDelta);
                        } else {
                            DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) - headlineDelta);
                        }
                    }
                }
            }

            DeepCleanDetailActivity.getTotalSizeText(adapter.section.connection.activity).setText(ByteFormatter.getInstance().formatSize(DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity)));
            // Starts redrawing at the header and uses the whole list's item count as the range
            // length.
            adapter.notifyItemRangeChanged(position, DeepCleanDetailActivity.getRecyclerView(adapter.section.connection.activity).getAdapter().getItemCount());
        }
    }

    /**
     * Copies the group state to one member file and moves the group total by its size; the activity
     * total moves only when the file's state changes. Example: selecting members of 3 and 5 bytes
     * leaves the group at 8.
     */
    private void applyGroupSelection(FileTimeTypeModel timeTypeModel, BaseModel m) {
        FileModel fileModel = (FileModel) m;
        // The delta must be taken before setSelect, while the file still holds its previous state.
        long headlineDelta = fileModel.isSelect() == timeTypeModel.isSelect() ? 0 : fileModel.getTotalSpace();
        fileModel.setSelect(timeTypeModel.isSelect());
        if (fileModel.isSelect()){
            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
            DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) + headlineDelta);
        } else {
            DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) - headlineDelta);
        }
    }
}
