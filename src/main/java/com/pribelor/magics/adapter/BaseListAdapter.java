package com.pribelor.magics.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * ListAdapter 基类
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {

    public BaseListAdapter(List<T> items) {
        super();
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * 添加数据
     */
    public void addItems(List<? extends T> items) {
        // A null argument is ignored. This method does not notify the adapter, so callers must do
        // that.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * 获取数据
     */
    public T getItem(int pos) {
        // Returns null for a null list or an out-of-range position instead of throwing.
        return items == null || pos < 0 || pos >= items.size() ? null : items
                .get(pos);
    }

    private List<T> items;
}
