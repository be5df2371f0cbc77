/*
 * Predicate accepting the voice file rows whose time type matches the captured header, used when a
 * header click spreads its selection over its own group. Headers and files of other groups are
 * rejected.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.function.Predicate;

public class VoiceSameTimeFileFilter implements Predicate<BaseModel> {

    public final FileTimeTypeModel headerModel;

    public VoiceSameTimeFileFilter(VoiceTimeHeaderClickListener listener, FileTimeTypeModel headerModel) {
        this.headerModel = headerModel;
    }

    @Override
    public boolean test(BaseModel baseModel) {
        if (baseModel instanceof FileModel) {
            FileModel fileModel = (FileModel) baseModel;
            if (fileModel.getTimeType() == headerModel.getTimeType()) {
                return true;
            }
        }
        return false;
    }
}
