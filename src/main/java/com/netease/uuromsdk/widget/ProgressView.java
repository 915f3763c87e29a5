/*
 * Draws one filled rectangle covering a progress fraction of the view, either growing rightward
 * from the left edge or upward from the bottom edge. The constructor reads orientation and color
 * from styled attributes looked up by name through ResourceHelper. Each setter stores its value
 * and invalidates, so onDraw repaints with the latest state. In the layout editor, progress is
 * preset to 0.3 so the preview shows a partial bar.
 */
package com.netease.uuromsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.netease.uuromsdk.utils.ResourceHelper;

public class ProgressView extends View {

	private static final int HORIZONTAL = 0;
	private static final int VERTICAL = 1;

	private int orientation = HORIZONTAL;
	private float progress = 0;

	private Paint paint;

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray(context.getApplicationContext(), "uu_ProgressView"));
		int orientation = typedArray.getInt(ResourceHelper.getStyleableResId(context.getApplicationContext(), "uu_ProgressView_pgv_orientation"), HORIZONTAL);
		int color = typedArray.getColor(ResourceHelper.getStyleableResId(context.getApplicationContext(), "uu_ProgressView_pgv_color"), Color.BLUE);
		typedArray.recycle();
		setOrientation(orientation);
		setColor(color);
		if (isInEditMode())
			setProgress(0.3f);
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float l = 0, t = 0, r = 0, b = 0;

		switch (orientation) {
		case HORIZONTAL:
			l = 0;
			t = 0;
			// Example: progress 0.25 on a 200px-wide view fills x from 0 to 50.
			r = progress * getWidth();
			b = getHeight();
			break;

		case VERTICAL:
			l = 0;
			// The top edge rises as progress grows: 0.25 on a 400px height puts the top at 300.
			t = (1 - progress) * getHeight();
			r = getWidth();
			b = getHeight();
			break;

		default:
			// Any orientation value other than 0 or 1 draws nothing.
			return;
		}

		canvas.drawRect(l, t, r, b, paint);
	}

	public void setColor(int color) {
		// Each call builds a new anti-aliased Paint, replacing the old one.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		invalidate();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

}
