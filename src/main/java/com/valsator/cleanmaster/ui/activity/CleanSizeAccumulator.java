/*
 * Adds each file's total space to the host activity's groupSize field; the field is never reset
 * here, so sums build on whatever value it already holds.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.FileModel;

import java.util.function.Consumer;

public class CleanSizeAccumulator implements Consumer<FileModel> {
    public final DeepCleanSection section;

    public CleanSizeAccumulator(DeepCleanSection section) {
        this.section = section;
    }

    @Override
    public void accept(FileModel fileModel) {
        section.connection.activity.groupSize += fileModel.getTotalSpace();
    }
}
