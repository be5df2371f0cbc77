/*
 * Adapter for the video group list over BaseModel items; it attaches click listeners to each row
 * as the row is bound. Rows of view type 0 get a header listener on the select view. Every other
 * row opens the file on a whole-row click and toggles its selection through the select view.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.Context;

import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.MBaseAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;

import java.util.List;

public class VideoGroupAdapter extends MBaseAdapter<BaseModel> {
    public final DeepCleanSection section;

    public VideoGroupAdapter(DeepCleanSection deepCleanSection, List<BaseModel> data,
                      Context context) {
        super(data, context);
        this.section = deepCleanSection;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int viewType, int position) {
        if (viewType == 0){
            // Each listener captures the position at bind time and reads the item at that index in
            // the activity's list when clicked.
            holder.getView(R.id.f_select_view).setOnClickListener(new TimeTypeClickListener(this, position));
        } else {
            holder.itemView.setOnClickListener(new FileOpenClickListener(this, position));

            holder.getView(R.id.f_select_view).setOnClickListener(new FileSelectClickListener(this, position));
        }
    }
}
