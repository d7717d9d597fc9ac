/*
 * ImageView that clips its drawing to a circle or a rounded rectangle, rebuilding the clip path
 * from the current size on every draw. The type starts as TYPE_CIRCLE, and setTypeRound redraws
 * with the new shape.
 */
package com.obsalin.watch2.Iflytek.UI.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形（TYPE_CIRCLE）或圆角（TYPE_ROUND）显示的图片，用于头像
 */
public class RoundImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int typeRound = TYPE_CIRCLE;
    /**
     * Reused and reset on each draw rather than allocated each time.
     */
    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeRound(int typeRound) {
        this.typeRound = typeRound;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // Any value other than TYPE_CIRCLE draws the rounded rectangle.
        if (typeRound == TYPE_CIRCLE) {
            // The circle uses the shorter side, so an 80 by 60 view is clipped to a circle of
            // radius 30 centred at (40, 30).
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            // The corner radius is an eighth of the shorter side, 7.5 for an 80 by 60 view.
            float radius = Math.min(getWidth(), getHeight()) / 8f;
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        // save and restore keep the clip on the image's own drawing only.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
