/*
 * Wraps a row view and tags it with itself so BaseAdapter recovers the holder on recycle. parse
 * fills in the row.
 */
package com.ps.framework.core;

import android.view.View;

public abstract class BaseHolder<T> {
    public View rootView;

    public BaseHolder(View itemView) {
        rootView = itemView;
        rootView.setTag(this);
    }

    /**
     * 设置控件
     *
     * @param data 实例
     */
    public abstract void parse(T data);
}
