/*
 * Reuses ServiceFragment's WebView page but loads the product's FAQ URL in place of its terms URL.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import com.obsalin.watch2.Iflytek.productmanager.ProductModel;

/**
 * 帮助页：显示当前手表产品的使用指南网页
 */
public class HelpFragment extends ServiceFragment {

    @Override
    protected String getUrl(ProductModel productModel) {
        return productModel.getFaqUrl();
    }
}
