/*
 * Displays the information screen by inflating its layout, setting the toolbar title and looking
 * up the WebView kept in wvInformation.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;

public class InformationActivity extends BaseActivity {

    private WebView wvInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity);
        setToolbarTitle(R.string.information);
        wvInformation = (WebView) findViewById(R.id.wv_information);
    }

}
