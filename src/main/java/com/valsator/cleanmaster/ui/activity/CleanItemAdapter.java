/*
 * Binds click handlers to each row of a multi-layout list of BaseModel items, picking them by row
 * type. Row type 0 gets a group-select handler on its check view. Other rows get a whole-row
 * handler and a check handler. All handlers receive this adapter and the row position.
 */
package com.valsator.cleanmaster.ui.activity;

import android.content.Context;

import com.yjx.baselib.base.adapter.BaseViewHolder;
import com.yjx.baselib.base.adapter.MBaseAdapter;
import com.valsator.cleanmaster.R;
import com.valsator.cleanmaster.model.BaseModel;

import java.util.List;

/**
 * 多布局的Item Adapter
 * */
public class CleanItemAdapter extends MBaseAdapter<BaseModel> {

    /**
     * Handlers reach the activity's item list and totals through this field, as
     * section.connection.activity.
     */
    public final DeepCleanSection section;
    public CleanItemAdapter(DeepCleanSection section, List list, Context context) {
        super(list, context);
        this.section = section;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int type, int pos) {
        // Only type 0 rows skip the whole-row listener. Their check view is the only clickable
        // part bound here.
        if(type == 0){
            holder.getView(R.id.check).setOnClickListener(new GroupSelectClickListener(this,pos));
        }else{
            holder.itemView.setOnClickListener(new SilkConvertClickListener(this,pos));
            holder.getView(R.id.check).setOnClickListener(new SelectClickListener(this,pos));
        }
    }

}
