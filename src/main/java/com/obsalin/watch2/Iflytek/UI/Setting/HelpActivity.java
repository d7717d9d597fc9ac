/*
 * Shows a product-specific help page in a WebView. The current watch's product type is looked up
 * together with a fixed platform key to find a FAQ address. If there is no current watch or no
 * matching product model, helpUrl stays an empty string and that is what gets loaded. Link taps
 * stay inside the WebView, except tel: links, which are handed to the system as a view intent.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.productmanager.ProductFeaturesImpl;
import com.obsalin.watch2.Iflytek.productmanager.ProductModel;

public class HelpActivity extends BaseActivity {
    /**
     * Starts empty, so loadUrl receives a non-null string even when no product model is found.
     */
    private String helpUrl = "";
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        setToolbarTitle(R.string.help);

        WebView wvHelp = (WebView) findViewById(R.id.wv_help);

        // 根据手表业务平台和产品型号获取对应的使用指南
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        if (null != watchInfo) {
            String productType = watchInfo.getProductType();
            ProductModel productModel =
                    ProductFeaturesImpl.getProductModel("yusun", productType);
            if (null != productModel) {
                helpUrl = productModel.getFaqUrl();
            }
        }
        if (wvHelp != null) {
            WebSettings settings = wvHelp.getSettings();
            settings.setJavaScriptEnabled(true);
            // With caching disabled, each visit fetches the help page again rather than using a
            // stored copy.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            wvHelp.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Phone links are passed to whatever app handles ACTION_VIEW for a tel: URI,
                    // e.g. the dialer, instead of being loaded as a page.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }
                    // Returning true tells the WebView the URL was handled here, including
                    // ordinary links that were reloaded in place just above.
                    return true;
                }
            });

            wvHelp.loadUrl(helpUrl);
        }
    }
}
