/*
 * Predicate selecting the header row whose time type matches the captured video file, letting the
 * item select listener find which group total to adjust. Every file row returns false.
 */
package com.valsator.cleanmaster.ui.activity;

import com.valsator.cleanmaster.model.BaseModel;
import com.valsator.cleanmaster.model.FileModel;
import com.valsator.cleanmaster.model.FileTimeTypeModel;

import java.util.function.Predicate;

public class VideoSameTimeHeaderFilter implements Predicate<BaseModel> {

    public final FileModel fileModel;

    public VideoSameTimeHeaderFilter(VideoItemSelectListener listener, FileModel fileModel) {
        this.fileModel = fileModel;
    }

    @Override
    public boolean test(BaseModel baseModel) {
        if (baseModel instanceof FileTimeTypeModel) {
            FileTimeTypeModel headerModel = (FileTimeTypeModel) baseModel;
            if (headerModel.getTimeType() == fileModel.getTimeType()) {
                return true;
            }
        }
        return false;
    }
}
