/*
 * RecyclerView footer row that switches between a loading view and a "no more" text. When more
 * items may follow and no load is running, updateState calls onLoadMore. That hook does nothing in
 * this class unless a subclass overrides it.
 */
package com.obbedex.acc.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.acc.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {


    private boolean isLoading = false;

    protected View loadingView;
    protected TextView noMoreView; 


    public FooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.footer, parent, false));

        loadingView = itemView.findViewById(R.id.layout_loading);
        noMoreView = (TextView) itemView.findViewById(R.id.tv_no_more);

    }


    public void onLoadMore(){

    }


    /**
     * With noMore true, isLoading is ignored. Otherwise onLoadMore fires on every call made while
     * not loading, so binding the footer again can trigger it again.
     */
    public void updateState(boolean isLoading, boolean noMore){

        if (noMore){
            loadingView.setVisibility(View.GONE);
            noMoreView.setVisibility(View.VISIBLE);
        }else {
            loadingView.setVisibility(View.VISIBLE);
            noMoreView.setVisibility(View.GONE);
            if (!isLoading)
                onLoadMore();
        }
    }

}
