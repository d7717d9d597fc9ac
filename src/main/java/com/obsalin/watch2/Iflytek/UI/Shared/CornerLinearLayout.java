/*
 * Clips a LinearLayout's drawing to rounded corners and wraps each background in a RoundedDrawable
 * that shares the same radius. setRadius stores the radius and passes it to a background that is
 * already wrapped. onSizeChanged builds the rounded clip path from the current radius, and onDraw
 * applies that path before the normal drawing. The clip path therefore reflects the radius that
 * was set before the last size change.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CornerLinearLayout extends LinearLayout {

    private Path clipPath;
    private RectF clipBounds;

    /**
     * Zero until setRadius is called; a background set during construction is wrapped with 0 and
     * updated by a later setRadius.
     */
    private  int radius;

    public CornerLinearLayout(Context context) {
        super(context);
    }

    public CornerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(int radius) {
        this.radius = radius;

        Drawable drawable = getBackground();
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setRadius(radius);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With radius 0 no path is built, and onDraw draws without clipping.
        if(radius > 0) {
            if(clipBounds == null) {
                clipBounds = new RectF(0, 0, w, h);
            } else {
                clipBounds.set(0, 0, w, h);
            }

            clipPath = new Path();
            // Passing the same radius for both axes gives circular corners across the full view
            // size.
            clipPath.addRoundRect(clipBounds, radius, radius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(clipPath != null) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Every background passed in is wrapped, so it always picks up the layout's current
        // radius.
        RoundedDrawable drawable = new RoundedDrawable(background);
        drawable.setRadius(radius);
        super.setBackgroundDrawable(drawable);
    }
}
