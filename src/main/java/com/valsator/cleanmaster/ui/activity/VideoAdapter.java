/*
 * Wires click handlers for the video grid. Header rows (view type 0) get a group toggle on their
 * select icon. File rows get two handlers: tapping anywhere on the row opens the video, while
 * tapping the select icon only toggles selection. Row drawing is done by delegates the activity
 * adds.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.Context;

import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.MBaseAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;

import java.util.List;

public class VideoAdapter extends MBaseAdapter<BaseModel> {

    public final WxCleanDetailActivity activity;

    public VideoAdapter(WxCleanDetailActivity activity, List<BaseModel> data, Context context) {
        super(data, context);
        this.activity = activity;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int viewType, int position) {
        if (viewType == 0) {
            holder.getView(R.id.select).setOnClickListener(new VideoTimeHeaderClickListener(this, position));
        } else {
            holder.itemView.setOnClickListener(new VideoOpenListener(this, position));
            holder.getView(R.id.select).setOnClickListener(new VideoItemSelectListener(this, position));
        }
    }
}
