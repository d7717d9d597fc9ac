/*
 * Inflates a page holding a WebView and loads the URL that getUrl picks from the current product
 * model. Subclasses override getUrl to show other product pages with the same view.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.productmanager.ProductFeaturesImpl;
import com.obsalin.watch2.Iflytek.productmanager.ProductModel;

/**
 * 服务条款页：显示当前手表产品的条款网页
 */
public class ServiceFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment, container, false);
        WebView wvService = (WebView) view.findViewById(R.id.wv_service);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        wvService.setWebViewClient(new WebViewClient());
        ProductModel productModel = ProductFeaturesImpl.getProductModel();
        // Nothing loads when there is no product model or the URL is empty. getUrl is called
        // twice, so an override has to return the same value both times.
        if (productModel != null && !TextUtils.isEmpty(getUrl(productModel))) {
            wvService.loadUrl(getUrl(productModel));
        }
        return view;
    }

    /**
     * The page this tab shows for the product: its service terms.
     */
    protected String getUrl(ProductModel productModel) {
        return productModel.getClauseUrl();
    }
}
