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
 * 帮助页：显示当前手表产品的使用指南网页
 */
public class HelpFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_fragment, container, false);
        WebView wvHelp = (WebView) view.findViewById(R.id.wv_help);
        wvHelp.setWebViewClient(new WebViewClient());
        ProductModel productModel = ProductFeaturesImpl.getProductModel();
        if (productModel != null && !TextUtils.isEmpty(productModel.getFaqUrl())) {
            wvHelp.loadUrl(productModel.getFaqUrl());
        }
        return view;
    }
}
