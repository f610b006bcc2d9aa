/*
 * Holds a list of items for a ListView-style BaseAdapter and leaves row building to subclasses
 * through getView. The list reference is shared with callers: resetData swaps it in and addData
 * appends into it. Only resetData(List) and a non-empty addData call notifyDataSetChanged.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import info.pelnono.master.utils.CollectionUtils;

import java.util.List;

/**
 * 所有填充fragment或partment的数据的adapter的基类
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public BasicAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reports 0 whenever CollectionUtils.isNonempty rejects the list, rather than asking the
        // list for its size.
        return !CollectionUtils.isNonempty(list) ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return CollectionUtils.isNonempty(list) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across inserts or removals.
        return position;
    }

    //需要子类实现
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * 内部方法，新加列表至当前内容最后
     */
    private void addList(List<T> data) {
        if (list != null) {
            // Appends into the current list object; with a null list the new items are dropped.
            list.addAll(data);
        }
    }

    /**
     * 清空数据
     */
    public void clear() {
        if (list != null) {
            // Empties the list without notifyDataSetChanged, so callers must refresh the view
            // themselves.
            list.clear();
        }
    }

    /**
     * 重置数据列表,不清空list
     */
    public void resetData(List<T> data) {
        // Keeps the caller's list reference, so later changes to that list reach this adapter.
        this.list = data;
        notifyDataSetChanged();
    }

    /**
     * 重置数据列表，不刷新界面
     */
    public void resetData(List<T> data, boolean more) {
        this.list = data;
        // Swaps in the list without notifying, so the caller must refresh the view.
        getCount();
    }

    /**
     * 添加新数据集
     */
    public void addData(List<T> data) {
        // Empty input skips both the append and the redraw.
        if (CollectionUtils.isNonempty(data)) {
            addList(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取存储数据集
     */
    public List<T> getData() {
        return list;
    }
}
