/*
 * Stream predicate that keeps FileModel entries whose time type equals the given group header's
 * time type. GroupSelectClickListener uses it to pick out the files that belong to a clicked
 * header.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.function.Predicate;

public class FileOfTimeTypeFilter implements Predicate<BaseModel> {
    public final FileTimeTypeModel timeTypeModel;

    public FileOfTimeTypeFilter(GroupSelectClickListener groupSelectClickListener, FileTimeTypeModel timeTypeModel) {
        this.timeTypeModel = timeTypeModel;
    }

    @Override
    public boolean test(BaseModel model) {
        // The instanceof check runs first, so headers and other entries are rejected before the
        // cast.
        return model instanceof FileModel
                && ((FileModel) model).getTimeType() == timeTypeModel.getTimeType();
    }
}
