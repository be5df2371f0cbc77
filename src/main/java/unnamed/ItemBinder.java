/*
 * Each implementation pairs one layout with a predicate and a binding step. isForItem also
 * receives the position, so a row kind can depend on its place as well as on the item.
 */
package unnamed;

import com.yjx.baselib.base.adapter.BaseViewHolder;

/**
 * One row kind of an MBaseAdapter: the layout it inflates, which items it takes and how it binds
 * them.
 */
public interface ItemBinder<T> {
    void bind(BaseViewHolder holder, T item, int position);

    boolean isForItem(T item, int position);

    int getLayoutRes();
}
