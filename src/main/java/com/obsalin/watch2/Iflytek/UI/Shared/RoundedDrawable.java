/*
 * Draws a wrapped drawable clipped to a rounded rectangle of its own bounds with corners of radius
 * radius, and draws nothing when the wrapped drawable is null.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * 把另一个背景裁成圆角矩形来画
 */
public class RoundedDrawable extends ColorDrawable {

    private final Drawable drawable;
    private int radius;

    public RoundedDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Requests a redraw so the new radius shows.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        Path path = new Path();
        // The same radius on x and y makes the corners circular arcs.
        path.addRoundRect(new RectF(getBounds()), radius, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on the shared canvas.
        canvas.save();
        canvas.clipPath(path);
        // The wrapped drawable is resized to these bounds on every draw.
        drawable.setBounds(getBounds());
        drawable.draw(canvas);
        canvas.restore();
    }
}
