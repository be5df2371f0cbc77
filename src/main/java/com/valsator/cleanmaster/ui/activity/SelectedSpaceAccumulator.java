/*
 * Adds each file's total space to the activity's groupSize, reached through the section, for use
 * with forEach over FileModel items.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.FileModel;

import java.util.function.Consumer;

public class SelectedSpaceAccumulator implements Consumer<FileModel> {

    public final DeepCleanSection section;
    public SelectedSpaceAccumulator(DeepCleanSection section){
        this.section = section;
    }

    @Override
    public void accept(FileModel fileModel) {
        // Only accumulates. Nothing here resets groupSize before a pass.
        section.connection.activity.groupSize += fileModel.getTotalSpace();
    }
}
