/*
 * A ViewHolder for a list footer that shows either a loading layout or a no-more-data text. bind
 * chooses between the two. When more data may exist but has not been requested yet, bind also
 * calls loadMore. loadMore has an empty body in this class and is public and non-final, so a
 * subclass can supply the request.
 */
package com.obbedex.acc.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.acc.R;

import java.util.List;

/**
 * 尾部加载布局
 */
public class FooterHolder extends RecyclerView.ViewHolder {

    private boolean mLoading = false;
    protected View loadingLayout;
    protected TextView noMoreText;

    public FooterHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.footer, parent, false));
        loadingLayout = itemView.findViewById(R.id.layout_loading);
        noMoreText = itemView.findViewById(R.id.tv_no_more);
    }

    public void loadMore() {
    }

    private void onLoadDone() {
        mLoading = false;
    }

    /**
     * A footer row exists only for a list with at least one item: null or empty gives 0, anything
     * else gives 1.
     */
    public static int getFooterCount(List<?> itemList) {
        if (itemList == null || itemList.size() < 1) {
            return 0;
        }
        return 1;
    }

    // noMore 是否已无更多数据
    // loaded 是否已经请求过数据
    public void bind(boolean loaded, boolean noMore) {
        // noMore takes precedence. With noMore true, loaded is ignored and loadMore is never
        // called.
        if (noMore) {
            loadingLayout.setVisibility(View.GONE);
            noMoreText.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            noMoreText.setVisibility(View.GONE);
            if (!loaded) {
                loadMore();
            }
        }
    }
}
