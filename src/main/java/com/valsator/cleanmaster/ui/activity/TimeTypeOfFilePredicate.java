/*
 * Stream predicate that picks group headers (FileTimeTypeModel) whose time type equals the given
 * file's. FileSelectClickListener uses it to find the headers whose totals change when that file
 * is toggled.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.function.Predicate;

public class TimeTypeOfFilePredicate implements Predicate<BaseModel> {
    public final FileModel model;

    public TimeTypeOfFilePredicate(FileSelectClickListener fileSelectClickListener, FileModel model) {
        this.model = model;
    }

    @Override
    public boolean test(BaseModel baseModel) {
        return baseModel instanceof FileTimeTypeModel
                && ((FileTimeTypeModel) baseModel).getTimeType() == model.getTimeType();
    }
}
