/*
 * Reads a QR code from the camera preview and passes its text to WatchBindCodeActivity as the bind
 * code. The camera is opened in onResume and released in onPause, so it is held only while the
 * screen is in front. surfaceCreated attaches the preview again when the surface arrives after the
 * camera was opened. Each preview frame goes to decode, and the first frame that yields text
 * releases the camera, starts the bind screen and finishes this one.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;

import java.io.IOException;

/**
 * 扫描手表二维码：从相机预览中用 zxing 读出绑定码，再交给 WatchBindCodeActivity 查询并绑定；
 * 也可以改为手动输入绑定码
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * A single reader is reused for every frame; decode resets it after each try.
     */
    private final QRCodeReader qrCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        setToolbarTitle(R.string.scan_qr_code);
        SurfaceView svPreview = (SurfaceView) findViewById(R.id.sv_preview);
        surfaceHolder = svPreview.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            // If the surface does not exist yet, this attach may not show anything; surfaceCreated
            // repeats it once the surface is ready.
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // On failure the camera is released and left null, so frames and surfaceCreated do
            // nothing until the next onResume.
            Log.e(TAG, "open camera fail", e);
            releaseCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so that no frame arrives for a released
            // camera; setting camera to null makes a second call do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // 手动输入绑定码
    public void onClickTvInputBindCode(View view) {
        startActivity(new Intent(this, WatchBindCodeActivity.class));
        // Finishing here means Back from the bind screen does not return to the scanner.
        finish();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on every frame so that decode gets the dimensions that match the data.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String bindCode = decode(data, size.width, size.height);
        if (bindCode != null) {
            // Released before leaving so that later frames cannot start a second bind screen.
            releaseCamera();
            Intent intent = new Intent(this, WatchBindCodeActivity.class);
            intent.putExtra("INTENT_KEY_BIND_CODE", bindCode);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The text of the QR code in a preview frame (its luminance plane first), or null when none is
     * found.
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // The crop is the full frame and is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Runs on success and on failure alike, so each frame starts from a fresh reader
            // state.
            qrCodeReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "start preview fail", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
