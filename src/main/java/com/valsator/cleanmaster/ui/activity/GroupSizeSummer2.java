/*
 * Does the same summing as GroupSizeSummer: each file adds its total space to the activity's
 * groupSize, which needs zeroing before a new group starts.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.FileModel;

import java.util.function.Consumer;

public class GroupSizeSummer2 implements Consumer<FileModel> {

    private final DeepCleanSection section;

    public GroupSizeSummer2(DeepCleanSection section) {
        this.section = section;
    }

    @Override
    public void accept(FileModel f) {
        section.connection.activity.groupSize += f.getTotalSpace();
    }
}
