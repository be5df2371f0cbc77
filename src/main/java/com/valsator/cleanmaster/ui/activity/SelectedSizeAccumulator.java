/*
 * Adds each file's total space to the host activity's groupSize field; as a stream consumer it
 * only adds, so the caller controls where the sum starts.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.FileModel;

import java.util.function.Consumer;

public class SelectedSizeAccumulator implements Consumer<FileModel> {
    public final DeepCleanSection section;

    public SelectedSizeAccumulator(DeepCleanSection section) {
        this.section = section;
    }

    @Override
    public void accept(FileModel fileModel) {
        section.connection.activity.groupSize += fileModel.getTotalSpace();
    }
}
