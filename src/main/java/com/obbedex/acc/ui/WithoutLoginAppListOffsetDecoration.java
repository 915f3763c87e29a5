/*
 * Spaces the items of a RecyclerView laid out by a GridLayoutManager: each getItemOffsets call
 * splits the gap between neighbouring columns and puts a vertical gap above every item outside the
 * first two positions.
 */
package com.obbedex.acc.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WithoutLoginAppListOffsetDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "SimpleOffsetDecoration";

    private static final float DIVIDER_WIDTH_RATIO = 0.21f;
    private static final float DIVIDER_WIDTH_RATIO_PORTRAIT = 0.275f;
    private static final int NORMAL_SPAN = 2;
    private int dividerWidth;
    private int dividerHeight = 0;
    private int adapterCounter = 0;
    private int mSpanCount;

    private Context mContext;
    private boolean mIsLandscape;
    public WithoutLoginAppListOffsetDecoration(Context context, boolean isLandscape) {
        mContext = context;
        mIsLandscape = isLandscape;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The vertical gap always equals the horizontal divider width.
        dividerHeight = this.dividerWidth;

        // getAdapter() must be non-null here; with an empty adapter the offsets stay as the
        // superclass left them.
        adapterCounter = parent.getAdapter().getItemCount();
        if (adapterCounter == 0) {
            Log.d(TAG, "getItemOffsets: adapterCounter == 0");
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // With any other layout manager no offsets are applied.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            mSpanCount = gridLayoutManager.getSpanCount();
            int column = spanSizeLookup.getSpanIndex(position, mSpanCount);
            if (parent.findContainingViewHolder(view) == null) {
                return;
            }

            // Each item takes part of the column gap on each side. For example, with dividerWidth
            // 20 and two columns, column 0 gets left 0 and right 10, and column 1 gets left 10 and
            // right 0. The outer edges stay flush and the middle gap totals 20.
            outRect.left = column * dividerWidth / 2;
            outRect.right = dividerWidth - (column + 1) * dividerWidth / 2;

            // Positions 0 and 1 form the first row of a two-column grid, so they get no top gap.
            if (position < NORMAL_SPAN) {
                outRect.top = 0;
            } else {
                outRect.top = dividerHeight;
            }
            outRect.bottom = 0;
        }
    }
}
