/*
 * Adds each accepted file's total space to the activity's shared groupSize field, reached through
 * the section's connection, so a stream forEach can sum one group.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.FileModel;

import java.util.function.Consumer;

public class GroupSizeSummer implements Consumer<FileModel> {
        private final DeepCleanSection section;

        public GroupSizeSummer(DeepCleanSection section) {
            this.section = section;
        }

        @Override
        public void accept(FileModel f) {
            section.connection.activity.groupSize += f.getTotalSpace();
        }
    };
