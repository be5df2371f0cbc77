/*
 * Wires click handlers for the received-file list. Header rows (view type 0) get a listener on
 * their select icon that toggles the whole time group. All other rows get one that toggles a
 * single file. Both kinds of listener read rows from the activity's shared model list.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.Context;

import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.MBaseAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;

import java.util.List;

public class ReceivedFileAdapter extends MBaseAdapter<BaseModel> {

    public final WxCleanDetailActivity activity;

    public ReceivedFileAdapter(WxCleanDetailActivity activity, List<BaseModel> data, Context context) {
        super(data, context);
        this.activity = activity;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int viewType, int position) {
        if (viewType == 0) {
            holder.getView(R.id.select).setOnClickListener(new ReceivedTimeHeaderClickListener(this, position));
        } else {
            holder.getView(R.id.select).setOnClickListener(new ReceivedFileClickListener(this, position));
        }
    }
}
