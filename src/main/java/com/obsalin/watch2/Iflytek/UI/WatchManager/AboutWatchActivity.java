/*
 * Displays the current watch's bind code, model and firmware version, read once from the shared
 * watch manager model, and opens the QR code screen on request. The watch info must be non-null,
 * because its fields are read without a check.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;

public class AboutWatchActivity extends BaseActivity {

    private TextView tvBindCode;
    private TextView tvFirmwareVersion;
    private TextView tvModelNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abouy_watch_activity);
        setToolbarTitle(R.string.about_watch);
        tvBindCode = (TextView) findViewById(R.id.tv_bind_code);
        tvFirmwareVersion = (TextView) findViewById(R.id.tv_firmware_version);
        tvModelNumber = (TextView) findViewById(R.id.tv_model_number);
        initView();
    }

    private void initView() {
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        // Empty or null fields leave the view with whatever text the layout gives it.
        if (!TextUtils.isEmpty(watchInfo.getId())) {
            tvBindCode.setText(watchInfo.getId());
        }
        if (!TextUtils.isEmpty(watchInfo.getProductType())) {
            // The product type "XLJ" is shown as a localized string resource; any other type is
            // shown as it is.
            if (watchInfo.getProductType().equals("XLJ")) {
                tvModelNumber.setText(R.string.about_xlj_watch_type);
            } else {
                tvModelNumber.setText(watchInfo.getProductType());
            }
        }
        if (!TextUtils.isEmpty(watchInfo.getFirmwareVersion())) {
            tvFirmwareVersion.setText(watchInfo.getFirmwareVersion());
        }

    }

    public void onClickLlWatchBindCode(View v) {
        // Opens the QR code screen with no extras.
        Intent intentQrCode = new Intent(this, WatchQrCodeActivity.class);
        startActivity(intentQrCode);
    }
}
