/*
 * Opens a fixed support site inside a WebView with JavaScript and DOM storage turned on and the
 * cache bypassed. A WebViewClient handles each navigation in one of two ways. A load that follows
 * a recognised touch, or that uses a scheme other than http or https, is sent out as an
 * ACTION_VIEW intent. Every other load happens in the same view. A WebChromeClient grants
 * geolocation only to origins whose scheme and host match the site address, which isSiteOrigin
 * checks against the websiteUrl field set in onCreate.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.R;

public class ServiceWebsiteActivity extends BaseActivity {

    /**
     * Set in onCreate before either client is attached; isSiteOrigin answers false while it is
     * still null.
     */
    private String websiteUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_website);
        setTitleText(R.string.service_website);

        WebView websiteView = (WebView) findViewById(R.id.wv_service_website);

        websiteUrl = "https://watchhelp.example/watch/vendor/csSiteList/View/sitelist.html";
        // If the layout has no such view, no settings are applied and nothing is loaded.
        if(websiteView != null){
            WebSettings settings = websiteView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // LOAD_NO_CACHE makes every load fetch from the network instead of local cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            websiteView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // && binds tighter than ||, so the test below reads: a hit-test type other
                    // than UNKNOWN_TYPE, or a URL that is neither http nor https. For example, a
                    // "tel:" link goes to another app even without a touch.
                    WebView.HitTestResult hitTestResult = view.getHitTestResult();

                    // Links the user tapped and non-http(s) schemes are handed to other apps
                    if(hitTestResult != null && hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE
                            || !URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                        // If no app accepts the intent, startActivity throws; the exception is
                        // printed and the page stays where it was.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        view.loadUrl(url);
                    }

                    // Returning true in both branches stops the WebView from continuing the load
                    // itself; the else branch has already called loadUrl.
                    return true;
                }
            });

            websiteView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(
                        String origin,
                        GeolocationPermissions.Callback callback) {
                    // The last argument, false, means the answer is not retained, so later
                    // requests run this callback again.
                    callback.invoke(origin, isSiteOrigin(origin), false);
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            });

            websiteView.loadUrl(websiteUrl);
        }
    }

    /**
     * Compares only scheme and host, both case-insensitively; path and port play no part. An
     * origin with scheme HTTPS and the site's host in capitals gives true, while the same host
     * over http gives false.
     */
    private boolean isSiteOrigin(String origin) {
        if (origin == null || websiteUrl == null) {
            return false;
        }
        Uri site = Uri.parse(websiteUrl);
        Uri requester = Uri.parse(origin);
        return site.getHost() != null
                && site.getHost().equalsIgnoreCase(requester.getHost())
                && site.getScheme() != null
                && site.getScheme().equalsIgnoreCase(requester.getScheme());
    }
}
