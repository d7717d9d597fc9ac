/*
 * Shows the current watch's id both as text and as a QR code. initView reads the model's current
 * watch. If the id is non-empty, it sets the text and encodes the id into a square bitmap whose
 * side is the size_160 dimension converted to whole pixels. onDestroy recycles that bitmap.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;

//绑定码二维码
public class WatchQrCodeActivity extends BaseActivity
{
    /**
     * Kept as a field so onDestroy can recycle it.
     */
    private Bitmap qrBitmap;
    private ImageView ivQrCode;
    private TextView tvWatchBindCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_qrcode_activity);
        setToolbarTitle(R.string.bind_code);

        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        tvWatchBindCode = (TextView) findViewById(R.id.tv_watch_bind_code);

        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (qrBitmap != null)
        {
            // The reference is cleared after recycling so the recycled bitmap is not reused.
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    private void initView()
    {
        WatchInfo watchInfo = AppManager.getInstance()
                .getWatchManagerModel()
                .getCurrentWatchInfo();
        // An empty or null id leaves both the text and the image blank.
        if (!TextUtils.isEmpty(watchInfo.getId()))
        {
            //设置绑定码
            tvWatchBindCode.setText(watchInfo.getId());

            try
            {
                //设置二维码
                int size = ((int) getResources().getDimension(R.dimen.size_160));
                qrBitmap = CodeCreator.createQRCode(watchInfo.getId(), size, size);
                ivQrCode.setImageBitmap(qrBitmap);
            }
            catch (WriterException e)
            {
                // On an encoding failure only the stack trace is printed; the text stays set and
                // the image stays empty.
                e.printStackTrace();
            }

        }
    }
}
