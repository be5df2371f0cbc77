// Replacement for the outside base library com.yjx.baselib: an MBaseAdapter with a single row layout.
package com.yjx.baselib.base.adapter;

import android.content.Context;

import java.util.List;

import unnamed.ItemBinder;

public abstract class CommonAdapter<T> extends MBaseAdapter<T> {

    public CommonAdapter(List<T> data, Context context, final int layoutId) {
        super(data, context);
        addItemDelegate(new ItemBinder<T>() {
            @Override
            public void bind(BaseViewHolder holder, T item, int position) {
                convert(holder, item, position);
            }

            @Override
            public boolean isForItem(T item, int position) {
                return true;
            }

            @Override
            public int getLayoutRes() {
                return layoutId;
            }
        });
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);
}
