/*
 * Draws a horizontal progress bar as up to three rounded rectangles, using one reused Paint and
 * RectF. The first is an optional background fill and the second an optional outline. The last is
 * a fill whose width is the progress fraction of the canvas width. A colour value of 0 turns off
 * the background or the outline. setProgress stores the fraction and calls invalidateSelf so the
 * host redraws.
 */
package com.obbedex.acc.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProgressDrawable extends Drawable {

    private Paint mPaint;
    private RectF mRectF;
    private int mRadius;

    private int mStrokeColor;
    private int mBgColor;
    private int mProgressColor;

    private int mStrokeWidth;

    /**
     * Fraction of the width, meant to be 0 to 1. It is not clamped, so the bar's width scales
     * directly with whatever value is set.
     */
    private float mProgress;

    public ProgressDrawable(int progressColor, int bgColor, int strokeColor,
                            int radius, int strokeWidth) {

        mProgressColor = progressColor;
        mBgColor = bgColor;
        mStrokeColor = strokeColor;
        mPaint = new Paint();
        mPaint.setColor(mProgressColor);
        mRectF = new RectF();
        mRadius = radius;
        mStrokeWidth = strokeWidth;
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    private int mTempWidth;
    private int mTempHeight;

    @Override
    public void draw(@NonNull Canvas canvas) {
        mTempWidth = canvas.getWidth();
        mTempHeight = canvas.getHeight();
        if (mBgColor != 0) {
            mRectF.set(0, 0,
                    mTempWidth,
                    mTempHeight);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mBgColor);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        }
        if (mStrokeColor != 0) {
            // The outline rectangle is shrunk by the stroke width on the right and bottom edges
            // only. For example, a width of 200 with a 4 px stroke gives 0 to 196.
            mRectF.set(0, 0,
                    mTempWidth - mPaint.getStrokeWidth(),
                    mTempHeight - mPaint.getStrokeWidth());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mStrokeColor);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        }

        // Style and colour are set again here because the earlier passes changed them on the
        // shared paint.
        mPaint.setStyle(Paint.Style.FILL);
        // With a width of 200 and a progress of 0.25, the bar is 50 px wide. A progress of 0 gives
        // a zero-width rectangle.
        mRectF.set(0, 0,
                mTempWidth * mProgress,
                mTempHeight);
        mPaint.setColor(mProgressColor);
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    public void setProgress(float progress) {
        mProgress = progress;

        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reports OPAQUE whatever the colours or alpha are.
        return PixelFormat.OPAQUE;
    }
}
