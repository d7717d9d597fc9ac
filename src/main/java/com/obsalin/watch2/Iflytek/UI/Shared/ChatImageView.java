/*
 * Draws an image clipped to a chat-bubble shape with an arrow on one side. Each setImage override
 * turns the new content into sourceBitmap and calls refreshImage, which also runs from
 * onSizeChanged once the view has a size. When a nine-patch frame attribute is set,
 * drawMaskedBitmap paints the frame into an offscreen bitmap and composes the image into it with
 * SRC_IN, and onDraw copies that result to the screen. Without a frame, applyShader puts a
 * BitmapShader on the paint and onDraw fills a rounded path with an arrow on the left or right.
 * updateMatrix supplies the centre-crop scale and offset to whichever mode is active.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.R;

public class ChatImageView extends ImageView {

    /**
     * Arrow geometry: arrowHeight is the arrow's span along the bubble edge, arrowWidth how far it
     * sticks out, arrowTop its distance below the top of the padded area, and arrowTipOffset the
     * tip's distance below arrowTop.
     */
    private float arrowHeight;
    private float arrowWidth;
    private float arrowTipOffset;
    private float arrowTop;
    private float cornerRadius;
    private BitmapShader shader;
    private Paint paint;
    /**
     * 0 puts the arrow on the left and any other value puts it on the right; it is read only when
     * there is no frame.
     */
    private int bubbleDirection;
    private NinePatchDrawable frameDrawable;
    /**
     * Created anew by drawMaskedBitmap on each refresh and transformed by updateMatrix before the
     * image is drawn onto it.
     */
    private Canvas maskCanvas;
    private Bitmap maskedBitmap;
    private Bitmap sourceBitmap;
    private final int defaultFlags = 0;
    /**
     * ARGB_4444 keeps an alpha channel, which SRC_IN needs in order to take its shape from the
     * frame.
     */
    private final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    /**
     * Field initialisers run after the View constructor returns, so getResources inside dpToPx
     * already works here.
     */
    private final int defaultSize = dpToPx(250);

    public ChatImageView(Context context) {
        this(context, null);
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatImageView);

        // Indices 0 to 6 are positions in the ChatImageView styleable; the cast requires the
        // frame, if one is set, to be a nine-patch.
        frameDrawable = (NinePatchDrawable) typedArray.getDrawable(0);
        arrowHeight = typedArray.getDimension(2, dpToPx(9));
        arrowWidth = typedArray.getDimension(1, dpToPx(9));
        // Read after arrowHeight because its default of half the arrow height centres the tip on
        // the arrow.
        arrowTipOffset = typedArray.getDimension(4, arrowHeight / 2);
        arrowTop = typedArray.getDimension(3, dpToPx(9));
        cornerRadius = typedArray.getDimension(5, dpToPx(6));
        bubbleDirection = typedArray.getInteger(6, 0);

        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameDrawable != null && maskedBitmap != null) {
            // maskedBitmap already holds the cropped image in the frame's shape, drawn from the
            // view's origin.
            canvas.drawBitmap(maskedBitmap, 0, 0, null);
            // Clears the SRC_IN mode that drawMaskedBitmap left on the shared paint.
            paint.setXfermode(null);
        } else {
            // In this branch the paint carries the BitmapShader, so filling the outline paints the
            // image inside the bubble.
            if (bubbleDirection == 0) canvas.drawPath(buildLeftBubblePath(), paint);
            else canvas.drawPath(buildRightBubblePath(), paint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshImage();
    }

    private void refreshImage() {
        // Runs only once there is a bitmap and both dimensions are nonzero. onSizeChanged calls
        // this again after layout.
        if (sourceBitmap == null) {
            // Clearing both results when the bitmap is gone keeps onDraw from showing the previous
            // image.
            maskedBitmap = null;
            paint.setShader(null);
        }
        if (getWidth() == 0 || getHeight() == 0 || sourceBitmap == null) return;
        if (frameDrawable != null) {
            drawMaskedBitmap(); //绘制遮罩的图片
        } else {
            applyShader();
        }
    }

    private void applyShader() {
        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        updateMatrix();
    }

    private void drawMaskedBitmap() {
        // Rebuilt at the current view size on each refresh, so a size change produces a new mask.
        maskedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), bitmapConfig);
        maskCanvas = new Canvas(maskedBitmap);
        frameDrawable.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
        // The frame is drawn before updateMatrix transforms maskCanvas, so it covers the whole
        // view unscaled while only the image is scaled and shifted.
        frameDrawable.draw(maskCanvas);
        updateMatrix();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the image only where the frame already has alpha, which gives the result
        // its bubble shape.
        maskCanvas.drawBitmap(sourceBitmap, 0, 0, paint);
    }

    private Path buildRightBubblePath() {
        Path path = new Path();
        // The outline follows the padded area and is traced clockwise. The body is narrowed by
        // arrowWidth on the right, and the arrow runs out from that edge to a tip at the full
        // right edge, arrowTipOffset below arrowTop.
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getRight() - getLeft() - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());

        //把源点移动到第1个拐角位置
        path.moveTo(rect.left + cornerRadius, rect.top);
        //1~2点
        path.lineTo(rect.right - cornerRadius - arrowWidth, rect.top);

        //第2个拐角
        RectF redundant = new RectF(); //矩形
        redundant.left = rect.right - arrowWidth - cornerRadius * 2;
        redundant.top = rect.top;
        redundant.right = rect.right - arrowWidth;
        redundant.bottom = redundant.top + cornerRadius * 2;
        // arcTo angles are degrees measured clockwise from the positive x axis, so a start of 270
        // with a sweep of 90 rounds the top-right corner from the top edge down to the side.
        path.arcTo(redundant, 270, 90);

        //2~3点
        path.lineTo(rect.right - arrowWidth, rect.top + arrowTop);

        //三角正面
        path.lineTo(rect.right, rect.top + arrowTop + arrowTipOffset);

        //三角反面
        path.lineTo(rect.right - arrowWidth, rect.top + arrowTop + arrowHeight);

        //3~4点
        path.lineTo(rect.right - arrowWidth, rect.bottom - cornerRadius);

        //第3个拐角
        redundant.left = rect.right - arrowWidth - cornerRadius * 2;
        redundant.top = rect.bottom - cornerRadius * 2;
        redundant.right = rect.right - arrowWidth;
        redundant.bottom = rect.bottom;
        path.arcTo(redundant, 0, 90);

        //4~5点
        path.lineTo(rect.left + cornerRadius, rect.bottom);

        //第4个拐角
        redundant.left = rect.left;
        redundant.top = rect.bottom - cornerRadius * 2;
        redundant.right = rect.left + cornerRadius * 2;
        redundant.bottom = rect.bottom;
        path.arcTo(redundant, 90, 90);

        //5~6点
        path.lineTo(rect.left, rect.top + cornerRadius);

        //第1个拐角
        redundant.left = rect.left;
        redundant.top = rect.top;
        redundant.right = rect.left + cornerRadius * 2;
        redundant.bottom = rect.top + cornerRadius * 2;
        path.arcTo(redundant, 180, 90);
        path.close();

        return path;
    }

    private Path buildLeftBubblePath() {
        Path path = new Path();

        // Mirror of the right-hand path. The body starts arrowWidth in from the left, and the
        // clockwise trace meets the arrow on its way up the left side, reaching the tip before
        // returning to the body edge.
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getRight() - getLeft() - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());

        //把源点移动到第1个拐角位置
        path.moveTo(rect.left + cornerRadius + arrowWidth, rect.top);

        //1~2点
        path.lineTo(rect.right - cornerRadius, rect.top);

        RectF redundant = new RectF();

        //第2个拐角
        redundant.left = rect.right - cornerRadius * 2;
        redundant.top = rect.top;
        redundant.right = rect.right;
        redundant.bottom = rect.top + cornerRadius * 2;
        path.arcTo(redundant, 270, 90);

        //2~3点
        path.lineTo(rect.right, rect.bottom - cornerRadius);

        //第3个拐角
        redundant.left = rect.right - cornerRadius * 2;
        redundant.top = rect.bottom - cornerRadius * 2;
        redundant.right = rect.right;
        redundant.bottom = rect.bottom;
        path.arcTo(redundant, 0, 90);

        //3~4点
        path.lineTo(rect.left + arrowWidth + cornerRadius, rect.bottom);

        //第4个拐角
        redundant.left = rect.left + arrowWidth;
        redundant.top = rect.bottom - cornerRadius * 2;
        redundant.right = rect.left + arrowWidth + cornerRadius * 2;
        redundant.bottom = rect.bottom;
        path.arcTo(redundant, 90, 90);

        //4~5点
        path.lineTo(rect.left + arrowWidth, rect.top + arrowTop + arrowHeight);

        //三角反面
        path.lineTo(rect.left, rect.top + arrowTop + arrowTipOffset);

        //三角正面
        path.lineTo(rect.left + arrowWidth, rect.top + arrowTop);

        //5~6点
        path.lineTo(rect.left + arrowWidth, rect.top);

        //第一个拐角
        redundant.left = rect.left + arrowWidth;
        redundant.top = rect.top;
        redundant.right = rect.left + arrowWidth + cornerRadius * 2;
        redundant.bottom = rect.top + cornerRadius * 2;
        path.arcTo(redundant, 180, 90);
        path.close();
        return path;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // super runs first so the ImageView keeps its own drawable state; the bitmap is then
        // stored for the bubble rendering.
        sourceBitmap = bm;
        refreshImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        sourceBitmap = toBitmap(drawable);
        refreshImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Read after super.setImageResource, because that call is what loads the resource into the
        // drawable.
        Drawable drawable = getDrawable(); //从ImageView中获取
        sourceBitmap = toBitmap(drawable);
        refreshImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // A null URI clears the bubble image instead of converting whatever drawable remains.
        sourceBitmap = uri != null ? toBitmap(getDrawable()) : null;
        refreshImage();

    }

    /**
     * A BitmapDrawable's own bitmap is reused. A ColorDrawable has no intrinsic size, so it is
     * rendered on a 250dp square. Other drawables are rendered at their intrinsic size, or at 250dp
     * in a dimension where they have none.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(defaultSize, defaultSize, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize,
                        drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize, bitmapConfig);
            }
            Canvas canvas = new Canvas(bitmap);
            // Bounds equal to the bitmap size make the drawable fill it completely, so a
            // ColorDrawable becomes a solid 250dp square of its colour.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * 按居中裁剪的方式计算图片的缩放比例和偏移
     */

    private void updateMatrix() {
        // Requires sourceBitmap to be set and the view to have a nonzero size, which refreshImage
        // ensures. Example: a 400x200 bitmap in a 100x100 view has ratio 2 > 1, so scale = 100/200
        // = 0.5. The scaled width is 200 and xOffset = (100 - 200) * 0.5 = -50, which crops 50px
        // from each side.
        float xOffset = 0;
        float yOffset = 0;
        float scale;

        //图片的宽高比较大时按高度缩放，左右超出的部分居中裁掉
        if ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight() > (float) getWidth() / getHeight()) {
            //图片高度放大比例
            scale = (float) getHeight() / sourceBitmap.getHeight();
            //水平方向的偏移，使图片居中
            xOffset = (getWidth() - sourceBitmap.getWidth() * scale) * 0.5f;
        } else {//图片宽度放大比例
            scale = (float) getWidth() / sourceBitmap.getWidth();
            yOffset = (getHeight() - sourceBitmap.getHeight() * scale) * 0.5f;
        }
        // In mask mode the canvas the image is drawn onto is transformed. In shader mode the
        // shader's local matrix scales first and then translates, so the offset stays in view
        // pixels.
        if (frameDrawable != null) {
            maskCanvas.translate(xOffset, yOffset);
            maskCanvas.scale(scale, scale);
        } else {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(xOffset, yOffset);
            shader.setLocalMatrix(matrix);
        }
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 1.5, 9dp gives 13.5 + 0.5 = 14px.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
