/*
 * Accepts only FileTimeTypeModel items whose time type equals that of the file given at
 * construction. The stream in FileClickListener therefore updates just the matching headers.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.function.Predicate;

public class SameTimeTypePredicate implements Predicate<BaseModel> {
    public final FileModel fileModel;

    public SameTimeTypePredicate(FileClickListener listener,FileModel fileModel) {
        this.fileModel = fileModel;
    }

    @Override
    public boolean test(BaseModel baseModel) {
        return baseModel instanceof FileTimeTypeModel && ((FileTimeTypeModel) baseModel).getTimeType() == fileModel.getTimeType();
    }
}
