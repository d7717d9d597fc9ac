/*
 * A dialog that plays a frame-by-frame loading animation above an optional hint line. The frames
 * given to the constructor are wrapped in an OurFrameAnimation that advances every 100 ms. If no
 * frames are given, the 24 built-in frames are used instead. onCreate builds the animation and
 * sets the hint; attaching to or detaching from the window starts or stops it. setImage replaces
 * the current animation, stopping the old one first.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.OurUtility.OurFrameAnimation;
import com.obsalin.watch2.Iflytek.R;

/**
 * 带帧动画和提示文字的加载对话框
 */
public class LoadingDialog extends Dialog {

    private ImageView ivLoading;
    private TextView tvLoadingHint;
    /**
     * Null or empty selects defaultFrames in setImage.
     */
    private int[] loadingFrames;
    private String loadingHint;
    private OurFrameAnimation frameAnimation;
    private int[] defaultFrames = new int[]{
            R.drawable.loading_0001,
            R.drawable.loading_0002,
            R.drawable.loading_0003,
            R.drawable.loading_0004,
            R.drawable.loading_0005,
            R.drawable.loading_0006,
            R.drawable.loading_0007,
            R.drawable.loading_0008,
            R.drawable.loading_0009,
            R.drawable.loading_0010,
            R.drawable.loading_0011,
            R.drawable.loading_0012,
            R.drawable.loading_0013,
            R.drawable.loading_0014,
            R.drawable.loading_0015,
            R.drawable.loading_0016,
            R.drawable.loading_0017,
            R.drawable.loading_0018,
            R.drawable.loading_0019,
            R.drawable.loading_0020,
            R.drawable.loading_0021,
            R.drawable.loading_0022,
            R.drawable.loading_0023,
            R.drawable.loading_0024
    };

    /**
     * Frames and hint are only stored here. The views do not exist until onCreate, which applies
     * them.
     */
    public LoadingDialog(Activity context, int[] loadingFrames, String loadingHint) {
        super(context, R.style.custom_dialog_loading);
        this.loadingFrames = loadingFrames;
        this.loadingHint = loadingHint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_loading_dialog);
        // 定义对象
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        tvLoadingHint = (TextView) findViewById(R.id.tv_loading_hint);
        // 设置图片组
        setImage(loadingFrames);
        // 设置提示文字
        setLoadingHint(loadingHint);
    }

    public LoadingDialog setImage(int[] loadingFrames) {

        // Stops the previous animation so two animations never drive ivLoading at once.
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }
        if (loadingFrames == null || loadingFrames.length == 0) {
            frameAnimation = new OurFrameAnimation(ivLoading, defaultFrames, 100,
                    null);
        } else {
            frameAnimation = new OurFrameAnimation(ivLoading, loadingFrames,
                    100, null);
        }
        return this;
    }

    public LoadingDialog setLoadingHint(String content) {

        // A null hint leaves the current text. A non-null hint is also saved to loadingHint.
        if (content != null) {
            loadingHint = content;
            tvLoadingHint.setText(content);
        }
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the animation if none exists, so start always has an instance to run.
        if (frameAnimation == null) {
            setImage(loadingFrames);
        }
        frameAnimation.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Same guard as on attach, so stop always has an instance.
        if (frameAnimation == null) {
            setImage(loadingFrames);
        }
        frameAnimation.stop();
    }
}
