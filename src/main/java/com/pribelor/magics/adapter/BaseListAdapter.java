package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;

import com.dratatec.basic.adapter.BasicAdapter;

import java.util.List;

/**
 * ListAdapter 基类
 * Rows come from getView of the subclass. The data methods do not notify the adapter (except
 * removeIndex), so callers must call notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BasicAdapter<T> {

    public BaseListAdapter(Context context, List<T> items) {
        super(context, items);
    }

    /**
     * 添加数据
     */
    public void addItems(List<? extends T> items) {
        // A null argument is ignored. This method does not notify the adapter, so callers must do
        // that.
        if (items != null) {
            this.data.addAll(items);
        }
    }

    public void addData(List<? extends T> items) { addItems(items); }

    public void appendData(List<? extends T> items) { addItems(items); }

    public void addItem(T item) { data.add(item); }

    public List<T> getItems() { return data; }

    public void setItems(List<T> items) { setData(items); }

    public void clearItems() { clearData(); }

    public void removeItem(int position) { removeData(position); }

    /** Removes the row and redraws the list. */
    public void removeIndex(int position) { removeData(position); notifyDataSetChanged(); }

    /**
     * The finished row of getView, with the entry animation of BasicAdapter.startAnim.
     */
    protected View decorateView(View view, int position) {
        return startAnim(view, position);
    }

    /**
     * Frees what the adapter holds (image loaders, tasks); subclasses override this or destroy().
     */
    @Override
    public void release() {
        destroy();
    }

    public void destroy() {
    }
}
