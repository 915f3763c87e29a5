/*
 * Keeps the items in an ArrayList owned by the adapter and builds rows through holders. For a new
 * row a subclass creates the holder; for a recycled view the holder comes back from the view's
 * tag. Each bind then goes through onParseView to the holder's parse. Every mutation calls
 * notifyDataSetChanged, and binding the last row fires the load-more listener.
 */
package com.ps.framework.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类通过generateHolder创建BaseHolder，由BaseHolder.parse绑定数据
 */
public abstract class BaseAdapter<T, E extends BaseHolder<T>> extends android.widget.BaseAdapter {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private @NonNull ArrayList<T> mData = new ArrayList<>();

    private @Nullable OnLoadMoreListener mOnLoadMoreListener = null;

    public BaseAdapter(@Nullable List<T> data) {
        // setData copies the given list, so later changes to the caller's list are not seen.
        setData(data);
    }

    public void append(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void append(List<T> items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it need a manual
     * notifyDataSetChanged.
     */
    public @NonNull ArrayList<T> getData() {
        return mData;
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after prepends or removals.
        return position;
    }

    public abstract E generateHolder(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                     int viewType);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        E holder;
        if (convertView == null) {
            holder = generateHolder(LayoutInflater.from(parent.getContext()), parent,
                    getItemViewType(position));
        } else {
            // A recycled view is one this adapter returned earlier, so its tag is the holder set
            // by the BaseHolder constructor.
            holder = (E) convertView.getTag();
        }

        onParseView(holder, position);

        // 如果是最后一个，尝试加载更多
        if (position == getCount() - 1 && mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }

        return holder.rootView;
    }

    @CallSuper
    public void onParseView(E holder, int position) {
        holder.parse(this.<T>getItem(position));
    }

    public void prepend(T item) {
        mData.add(0, item);
        notifyDataSetChanged();
    }

    public void prepend(List<T> items) {
        mData.addAll(0, items);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first element that equals item. A refresh is still requested when nothing
        // was removed.
        mData.remove(item);
        notifyDataSetChanged();
    }

    public void setData(@Nullable List<T> data) {
        if (data == null) {
            data = new ArrayList<>();
        }

        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(@Nullable OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }
}
