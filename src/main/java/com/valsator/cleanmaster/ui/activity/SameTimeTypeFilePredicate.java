/*
 * Accepts only FileModel items whose time type equals the given header's; headers and other model
 * types fail. The header's time type is read again on every test rather than copied when the
 * predicate is built.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.function.Predicate;

public class SameTimeTypeFilePredicate implements Predicate<BaseModel> {
        private final FileTimeTypeModel fileTimeType;

        public SameTimeTypeFilePredicate(TimeTypeClickListener listener, FileTimeTypeModel fileTimeType) {
            this.fileTimeType = fileTimeType;
        }

        @Override
        public boolean test(BaseModel baseModel) {
            return baseModel instanceof FileModel && ((FileModel) baseModel).getTimeType() == fileTimeType.getTimeType();
        }
    };
