/*
 * Binds deep-clean list rows to click listeners on their select image. Rows in group 0 get a
 * time-type listener and rows in all other groups a per-file listener, each given this adapter and
 * the row position.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.Context;

import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.MBaseAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;

import java.util.List;

public class DeepCleanAdapter extends MBaseAdapter<BaseModel> {
    /**
     * Read by the listeners to reach the activity's item list and size totals.
     */
    public final DeepCleanDetailActivity activity;

    public DeepCleanAdapter(DeepCleanDetailActivity activity,List<BaseModel> models,Context context) {
        super(models,context);
        this.activity = activity;
    }

    @Override
    public void bindItem(BaseViewHolder baseViewHolder, int groupPos, int position) {
        if (groupPos == 0) {
            baseViewHolder.getView(R.id.item_select_image).setOnClickListener(new DeepCleanDetailActivity.TimeTypeClickListener(this, position));
        } else {
            baseViewHolder.getView(R.id.item_select_image).setOnClickListener(new FileClickListener(this, position));
        }
    }


}
