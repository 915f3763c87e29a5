/*
 * A custom view that fills a solid rectangle in proportion to a progress fraction, either left to
 * right or bottom up. The constructor reads orientation and color from the romsdk_ProgressView
 * styleable, defaulting to 0 (horizontal) and blue. Each setter stores its value and calls
 * invalidate so onDraw repaints.
 */
package com.quameza.romsdk.internal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.Keep;

import com.quameza.romsdk.R;

public class ProgressView extends View {

  /** 0: 水平, 1: 垂直 */
  private int orientation = 0;
  private float progress = 0f;

  private Paint paint;

  public ProgressView(Context context) {
    this(context, null);
  }

  public ProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.romsdk_ProgressView);
    int orientation = ta.getInt(R.styleable.romsdk_ProgressView_pgv_orientation, 0);
    int color = ta.getColor(R.styleable.romsdk_ProgressView_pgv_color, Color.BLUE);

    ta.recycle();

    setOrientation(orientation);
    setColor(color);

    if (isInEditMode()) {
      // Gives the layout preview a visible 30% bar.
      setProgress(0.3f);
    }
  }

  @Keep
  @FloatRange(from = 0, to = 1)
  public float getProgress() {
    return progress;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // An orientation other than 0 or 1 draws nothing.
    switch (orientation) {
      case 1:
        // Vertical fill grows up from the bottom: with height 200 and progress 0.25 the rectangle
        // spans y 150 to 200.
        canvas.drawRect(0, (1 - progress) * getHeight(), getWidth(), getHeight(), paint);
        break;
      case 0:
        // Horizontal fill grows from the left: with width 300 and progress 0.5 it spans x 0 to
        // 150.
        canvas.drawRect(0, 0, progress * getWidth(), getHeight(), paint);
        break;
    }
  }

  public void setColor(@ColorInt int color) {
    // A fresh anti-aliased Paint is built on each call.
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(color);
    invalidate();
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
    invalidate();
  }

  @Keep
  public void setProgress(@FloatRange(from = 0, to = 1) float progress) {
    this.progress = progress;
    invalidate();
  }
}
