/*
 * Predicate that accepts only FileTimeTypeModel items whose time type equals that of the file
 * given at construction. SelectClickListener uses it to pick which time-type rows to resize.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.function.Predicate;

/**
 * 满足某类一定条件的Item被匹配到
 * */
public class TimeTypeFilter implements Predicate<BaseModel> {

    private final FileModel fileModel;

    public TimeTypeFilter(SelectClickListener selectClickListener, FileModel fileModel){
        this.fileModel = fileModel;
    }

    @Override
    public boolean test(BaseModel baseModel) {
        // Stays false for every other model type, including a FileModel with the same time type.
        boolean match = false;
        if(baseModel instanceof FileTimeTypeModel) {
            FileTimeTypeModel timeTypeModel = (FileTimeTypeModel) baseModel;
            if (timeTypeModel.getTimeType() == fileModel.getTimeType()) {
                match = true;
            }
        }
        return match;
    }
}
