/*
 * Lets each time-type header span all 4 grid columns while every other item takes one column; it
 * indexes the activity's items list, so grid positions must match that list.
 */
package com.valsator.cleanmaster.ui.activity;

import androidx.recyclerview.widget.GridLayoutManager;

import com.valsator.cleanmaster.model.FileTimeTypeModel;

public class TimeHeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{
    private final DeepCleanSection section;

    public TimeHeaderSpanSizeLookup(DeepCleanSection section) {
        this.section = section;
    }

    @Override
    public int getSpanSize(int position) {
    // 检查当前位置的数据项是否是时间类型标题
    Object item = section.connection.activity.items.get(position);
    if (item instanceof FileTimeTypeModel){
    // 时间类型标题占据4列
    return 4;
    } else {
// 普通数据项占据1列
return 1;
}
}
    }
