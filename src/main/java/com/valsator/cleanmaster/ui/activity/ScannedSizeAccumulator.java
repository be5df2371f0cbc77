/*
 * Adds each file's total space to the host activity's groupSize field; the running sum starts from
 * the field's current value, since nothing here clears it.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.FileModel;

import java.util.function.Consumer;

public class ScannedSizeAccumulator implements Consumer<FileModel> {
    public final DeepCleanSection section;

    public ScannedSizeAccumulator(DeepCleanSection section) {
        this.section = section;
    }

    @Override
    public void accept(FileModel fileModel) {
        section.connection.activity.groupSize += fileModel.getTotalSpace();
    }
}
