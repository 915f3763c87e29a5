/*
 * Draws a rounded horizontal progress bar in three layers using one shared Paint. An optional
 * background fill comes first, then an optional outline, then a fill whose width is the canvas
 * width times progress. The drawable's own alpha scales each layer's color alpha. A background or
 * stroke color of 0 turns that layer off.
 */
package com.obbedex.acc.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

public class RoundProgressDrawable extends Drawable {

    private Paint paint;
    private RectF rect;
    private int color;
    private int backgroundColor;
    private int strokeColor;
    private int radius;
    private int strokeWidth;
    private float progress;
    private int width;
    private int height;
    private int alpha = 255;

    public RoundProgressDrawable(int accent,
            int backgroundColor,
            int strokeColor,
            int radius,
            int strokeWidth){

        color = accent;
        this.backgroundColor = backgroundColor;
        this.strokeColor = strokeColor;

        paint = new Paint();
        paint.setColor(color);

        rect = new RectF();

        this.radius = radius;
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(this.strokeWidth);

    }

    /**
     * Progress is a fraction of the width: 0.25 on a 200px canvas fills 50px. The value is used as
     * given, with no clamping.
     */
    public void setProgress(float p){
        progress = p;
        invalidateSelf();
    }


    @Override
    public void draw(final Canvas canvas) {
        // The size comes from the canvas rather than from getBounds, and it is stored in fields on
        // every draw.
        width = canvas.getWidth();
        height = canvas.getHeight();

        if (backgroundColor != 0) {
            rect.set(0, 0, width, height);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            // Alpha is scaled by the drawable's alpha; for example, a color alpha of 128 with
            // drawable alpha 128 gives 128*128/255, which rounds down to 64.
            paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        if (strokeColor != 0){
            // The outline rectangle is shrunk by the stroke width on the right and bottom edges
            // only.
            rect.set(0, 0, width - paint.getStrokeWidth(), height - paint.getStrokeWidth());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setAlpha(Color.alpha(strokeColor) * alpha / 255);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }


        // The outline step leaves the shared paint in STROKE style with the stroke color, so
        // style, color and alpha are all reset here. The bar is drawn last so it sits on top.
        paint.setStyle(Paint.Style.FILL);
        rect.set(0,0, width * progress, height);
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        canvas.drawRoundRect(rect, radius, radius, paint );


    }

    @Override
    public int getOpacity() {
        // Reports OPAQUE whatever the colors or alpha are.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {
        // Alpha is kept and applied over each layer's color in draw, so it affects all three layers.
        alpha = i;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // The filter stays on the shared paint, so it affects all three layers.
        paint.setColorFilter(colorFilter);
    }
}
