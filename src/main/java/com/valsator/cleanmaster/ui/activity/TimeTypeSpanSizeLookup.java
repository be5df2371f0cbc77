/*
 * Gives group header rows a span of four grid columns and every other row a span of one. It
 * decides by checking the entry's type at that position in the activity's shared list.
 */
package com.valsator.cleanmaster.ui.activity;

import androidx.recyclerview.widget.GridLayoutManager;

import com.valsator.cleanmaster.model.FileTimeTypeModel;

public class TimeTypeSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final DeepCleanSection section;

    public TimeTypeSpanSizeLookup(DeepCleanSection section) {
        this.section = section;
    }

    @Override
    public int getSpanSize(int position) {
        return DeepCleanDetailActivity.getItems(section.connection.activity).get(position) instanceof FileTimeTypeModel ? 4 : 1;
    }
}
