// Replacement for the outside base library com.yjx.baselib: a RecyclerView adapter whose row kinds are ItemBinders.
package com.yjx.baselib.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemBinder;

public abstract class MBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private final List<T> data;
    private final Context context;
    private final List<ItemBinder<T>> delegates = new ArrayList<>();

    public MBaseAdapter(List<T> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void addItemDelegate(ItemBinder<T> delegate) {
        delegates.add(delegate);
    }

    /** Called after the row's delegate has bound it; subclasses attach their listeners here. */
    public abstract void bindItem(BaseViewHolder holder, int viewType, int position);

    @Override
    public int getItemViewType(int position) {
        T item = data.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForItem(item, position)) {
                return i;
            }
        }
        throw new IllegalStateException("no ItemBinder for position " + position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = delegates.get(viewType).getLayoutRes();
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        delegates.get(viewType).bind(holder, data.get(position), position);
        bindItem(holder, viewType, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
