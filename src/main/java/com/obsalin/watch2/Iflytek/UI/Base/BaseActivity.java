/*
 * Base screen that reads the saved language and applies it before the activity is created, and
 * registers the screen with ActivityCollector from onCreate until onDestroy. It also holds the
 * toolbar helpers and the click handlers that the layouts call by name: back, and a text label
 * that forwards its click to the view before it.
 */
package com.obsalin.watch2.Iflytek.UI.Base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.Locale;

/**
 * 所有界面的基类：记录界面、应用所选语言、设置标题栏
 */
public class BaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate so that every resource loaded for the screen, including
        // the layout that the subclass inflates after it, uses the chosen locale; when no value is
        // saved the default is "zh".
        applyLanguage(SharedPreferenceUtil.getString("language", "zh"));
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        // A layout without tv_toolbar_title still gets the window title set through setTitle.
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        setTitle(title);
    }

    public void setTitleText(int resId) {
        setToolbarTitle(resId);
    }

    // 标题栏返回键
    public void onClickIvToolbarBack(View view) {
        onBackPressed();
    }

    // 控件旁的文字：点击文字即点击它前面的控件
    public void onClickLabel(View label) {
        // The label must sit in a ViewGroup directly after the view it stands for. The click goes
        // to the child at the label's index minus one.
        ViewGroup row = (ViewGroup) label.getParent();
        row.getChildAt(row.indexOfChild(label) - 1).performClick();
    }

    /**
     * Stores the language ("follow_system", "zh" or "en") and applies it to this screen's
     * resources; screens opened later apply it in onCreate.
     */
    public void switchLanguage(String language) {
        // The value is saved before it is applied, so a screen created after this reads the new
        // language in its own onCreate.
        SharedPreferenceUtil.commitString("language", language);
        applyLanguage(language);
    }

    private void applyLanguage(String language) {
        Configuration config = getResources().getConfiguration();
        // "follow_system" takes the device default locale; any other value is used as a language
        // code, so "en" becomes new Locale("en").
        config.locale = "follow_system".equals(language) ? Locale.getDefault() : new Locale(language);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
