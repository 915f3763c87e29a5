/*
 * A two-state toggle that draws a rounded track and a round white thumb on top of the
 * CompoundButton drawing, sliding the thumb between the ends over 200 ms. onLayout sizes all
 * drawables from the view bounds through setupDrawables. setChecked records an animation start
 * time, and onDraw interpolates the thumb position from it, invalidating until the thumb reaches
 * its end. Track colors come only from the two setters, which recolor drawables that already exist
 * or are picked up at the next layout.
 */
package com.obbedex.acc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SimpleSwitch extends CompoundButton {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private Drawable checkedTrack;
    private Drawable uncheckedTrack;
    private Drawable thumbDrawable;
    private int checkedTrackColor;
    private int uncheckedTrackColor;
    private int left, top, right, bottom;
    private int trackWidth;
    private int trackHeight;
    private int thumbSize;
    private Rect thumbBounds = new Rect();
    private OvalShape thumbShape;
    private RoundRectShape trackShape;
    private int maxPos;
    private int minPos;
    private int thumbPos;
    /**
     * Own checked flag, separate from CompoundButton's, that drives drawing and animation;
     * setChecked keeps both in step.
     */
    private boolean checked;
    /**
     * 0 means no animation; otherwise it holds the wall-clock time in ms of the last checked
     * change.
     */
    private long animStart;
    private long animDuration = 200;

    public SimpleSwitch(Context context) {
        this(context, null);
    }

    public SimpleSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr, 0);
    }

    public SimpleSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    /**
     * Derives everything from the given edges: the track fills the width and height, and the thumb
     * is a square as tall as the track that travels from 0 to width minus height. Example: a 100
     * by 40 view gives a 40 px thumb, maxPos 60 and corner radius 20.
     */
    public void setupDrawables(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;

        trackWidth = right - left;
        trackHeight = bottom - top;

        thumbSize = trackHeight;
        minPos = 0;
        maxPos = trackWidth - thumbSize;

        // Without a running animation, the thumb is placed at the end that matches the current
        // checked flag.
        thumbPos = checked ? maxPos : minPos;

        // Integer division happens before the float conversion, so a height of 41 gives radius 20.
        float radius = thumbSize / 2;

        thumbShape = new OvalShape();
        thumbShape.resize(thumbSize, thumbSize);
        int thumbColor = Color.WHITE;

        thumbDrawable = new ShapeDrawable(thumbShape);
        // PorterDuff SRC replaces the shape's paint color with white.
        thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC);
        thumbDrawable.setCallback(this);
        // Only top and bottom are fixed here; onDraw sets left and right from thumbPos on each
        // frame.
        thumbBounds.set(0, 0, 0, trackHeight);

        float[] outerRadis = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // Giving every corner a radius of half the height makes the track ends semicircles.
        trackShape = new RoundRectShape(outerRadis, null, null);
        trackShape.resize(trackWidth, trackHeight);

        // Both track drawables share one RoundRectShape and differ only in their color filter.
        checkedTrack = new ShapeDrawable(trackShape);
        checkedTrack.setColorFilter(checkedTrackColor, PorterDuff.Mode.SRC_ATOP);
        checkedTrack.setCallback(this);
        checkedTrack.setBounds(0, 0, trackWidth, trackHeight);

        uncheckedTrack = new ShapeDrawable(trackShape);
        uncheckedTrack.setCallback(this);
        uncheckedTrack.setColorFilter(uncheckedTrackColor, PorterDuff.Mode.SRC_ATOP);
        uncheckedTrack.setCallback(this);
        uncheckedTrack.setState(new int[]{checked ? android.R.attr.state_checked : -android.R.attr.state_checked});
        uncheckedTrack.setBounds(0, 0, trackWidth, trackHeight);
    }

    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();
        final int[] state = getDrawableState();

        boolean changed = false;
        // Drawables take the view's state only when they report being stateful, and any change
        // triggers one redraw.
        if (checkedTrack != null && checkedTrack.isStateful()) {
            changed |= checkedTrack.setState(state);
        }
        if (uncheckedTrack != null && uncheckedTrack.isStateful()) {
            changed |= uncheckedTrack.setState(state);
        }
        if (thumbDrawable != null && thumbDrawable.isStateful()) {
            changed |= thumbDrawable.setState(state);
        }

        if (changed) {
            postInvalidate();
        }
    }

    @Override public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (thumbDrawable != null) {
            thumbDrawable.jumpToCurrentState();
        }
        if (checkedTrack != null) {
            checkedTrack.jumpToCurrentState();
        }
        if (uncheckedTrack != null) {
            uncheckedTrack.jumpToCurrentState();
        }
    }

    @Override protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so state_checked can be merged without overflowing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }

        return drawableState;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track switches color at once; only the thumb animates.
        Drawable track = checked ? checkedTrack : uncheckedTrack;
        track.draw(canvas);
        // 0: no animation, 1: moving to checked, 2: moving to unchecked
        int anim = 0;
        if (animStart != 0) {
            if (checked) {
                if (thumbPos < this.maxPos) {
                    anim = 1;
                } else {
                    // Reaching or passing the end stops the animation and clamps the thumb to that
                    // end.
                    animStart = 0;
                    thumbPos = maxPos;
                }
            } else {
                if (thumbPos > minPos) {
                    anim = 2;
                } else {
                    animStart = 0;
                    thumbPos = minPos;
                }
            }
        }
        if (anim != 0) {
            // Elapsed time is capped at animDuration, so k stays within 0..1. Example: with maxPos
            // 60, 100 ms after checking gives k 0.5, delta 30 and thumbPos 30; at 200 ms thumbPos
            // is 60, and the next frame ends the animation.
            long t = System.currentTimeMillis() - animStart;
            t = Math.min(t, animDuration);
            float k = (float) t / (float) animDuration;
            int total = this.maxPos - this.minPos;
            int delta = (int) (k * total);
            // The position is measured from the starting end of the slide, not from where the
            // thumb was, so a change during a slide begins the new slide from the opposite end.
            this.thumbPos = anim == 1 ? minPos + delta : maxPos - delta;
        }
        thumbBounds.left = thumbPos;
        thumbBounds.right = thumbBounds.left + thumbSize;
        thumbDrawable.setBounds(thumbBounds);
        thumbDrawable.draw(canvas);

        if (anim != 0) {
            // Requesting another frame keeps onDraw running until the end check above clears
            // animStart.
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds the drawables on every layout pass, so size changes take effect and the thumb
        // is placed at its current end.
        setupDrawables(left, top, right, bottom);
    }

    @Override public void setChecked(boolean checked) {
        // Only a real change starts an animation; CompoundButton's own state is updated afterwards
        // in every case.
        if (this.checked != checked) {
            this.checked = checked;
            this.animStart = System.currentTimeMillis();
            postInvalidate();
        }

        super.setChecked(checked);
    }

    /**
     * 设置开关开启状态背景色
     */
    public void setCheckedTrackColor(int c) {
        checkedTrackColor = c;
        if (checkedTrack != null) {
            // Recolors the live drawable if layout has already built it; otherwise the color is
            // applied at the next setupDrawables.
            checkedTrack.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 设置开关关闭状态背景色
     */
    public void setUnCheckedTrackColor(int c) {
        uncheckedTrackColor = c;
        if (uncheckedTrack != null) {
            uncheckedTrack.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override protected boolean verifyDrawable(Drawable who) {
        // Claiming the three drawables lets their invalidation callbacks, registered in
        // setupDrawables, redraw this view.
        return who == thumbDrawable || who == checkedTrack || who == uncheckedTrack || super.verifyDrawable(who);
    }
    
}
