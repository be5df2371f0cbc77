/*
 * Handles a click on a time-type group header in the clean list. It flips the header's selection,
 * applies that state to every file of the same time type, and rebuilds the totals. The header
 * total is cleared and then refilled with the sizes of the members that are now selected. The
 * activity's headline total changes only by the sizes of files whose state actually changed.
 * Finally the headline text is reformatted and rows from the header onward are redrawn.
 */
package com.valsator.cleanmaster.ui.activity;

import android.os.Build;
import android.view.View;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import unnamed.ByteFormatter;

public class GroupSelectClickListener implements View.OnClickListener {
    public final CleanItemAdapter adapter;
    public final int position;

    public GroupSelectClickListener(CleanItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BaseModel model = DeepCleanDetailActivity.getItems(adapter.section.connection.activity).get(position);
        if (model instanceof FileTimeTypeModel){
            FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) model;
            timeTypeModel.setSelect(!timeTypeModel.isSelect());
            // The total is cleared first because the member pass only adds to it; on deselect
            // nothing is added, so the header ends at zero.
            timeTypeModel.setTotalSize(0);
            // Streams need API 24; the loop below does the same per-member work as
            // applyGroupSelection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                DeepCleanDetailActivity.getItems(adapter.section.connection.activity).stream()
                        .filter(new FileOfTimeTypeFilter(this, timeTypeModel))
                        .forEach(m -> applyGroupSelection(timeTypeModel, m));
            } else {
                for (BaseModel baseModel : DeepCleanDetailActivity.getItems(adapter.section.connection.activity)) {
                    if (baseModel instanceof FileModel && ((FileModel) baseModel).getTimeType() == timeTypeModel.getTimeType()) {
                        FileModel fileModel = (FileModel) baseModel;
                        // Worked example: selecting a group whose 2 byte member is already
                        // selected and whose 7 byte member is not gives deltas 0 and 7. The
                        // headline grows by 7 while the header is refilled to 9.
                        long headlineDelta = fileModel.isSelect() == timeTypeModel.isSelect() ? 0 : fileModel.getTotalSpace();
                        fileModel.setSelect(timeTypeModel.isSelect());
                        if (fileModel.isSelect()) {
                            timeTypeModel.setTotalSize(timeTypeModel.getTotalSize() + fileModel.getTotalSpace());
                            DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) + headlineDelta);
                        } else {
                            DeepCleanDetailActivity.setTotalSize(adapter.section.connection.activity, DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity) - headlineDelta);
                        }
                    }
                }
            }

            DeepCleanDetailActivity.getTotalSizeText(adapter.section.connection.activity).setText(ByteFormatter.getInstance().formatSize(DeepCleanDetailActivity.getTotalSize(adapter.section.connection.activity)));
            // Redraws from the header's position, passing the full item count as the length of the
            // range.
            adapter.notifyItemRangeChanged(position, DeepCleanDetailActivity.getRecyclerView(adapter.section.connection.activity).getAdapter().getItemCount());
        }
    }

    /**
     * Applies the group state to one member file; the activity total moves only when its state
     * changes. Example: selecting members of 4 and 6 bytes leaves the group at 10.
     */
    private void applyGroupSelection(FileTimeTypeModel timeTypeModel, BaseModel m) {
        // The cast relies on FileOfTimeTypeFilter passing only files.
        FileModel fileModel = (FileModel) m;
        // The delta is computed before setSelect so that it compares the file's old state with the
        // group's new state.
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
