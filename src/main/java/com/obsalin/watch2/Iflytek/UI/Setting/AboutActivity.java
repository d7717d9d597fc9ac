/*
 * Shows the installed app's version name and opens one detail activity for each row that is
 * clicked. Each public onClickTv method takes the clicked View, the signature Android needs for
 * click handlers named in a layout, and starts one activity.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;

/**
 * 关于：应用版本，以及版本更新、意见反馈、帮助、资讯、服务网点、服务条款的入口
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        setToolbarTitle(R.string.about);

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        try {
            // Reads the version name from this app's own package info; flag 0 asks for no extra
            // data.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // version_name is a format string with one placeholder for the name.
            tvVersion.setText(String.format(getString(R.string.version_name), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version line is left blank.
            tvVersion.setText("");
        }
    }

    public void onClickTvAppVersion(View view) {
        startActivity(new Intent(this, AppVersionActivity.class));
    }

    public void onClickTvFeedback(View view) {
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    public void onClickTvHelp(View view) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public void onClickTvInformation(View view) {
        startActivity(new Intent(this, InformationActivity.class));
    }

    public void onClickTvServiceWebsite(View view) {
        startActivity(new Intent(this, ServiceWebsiteActivity.class));
    }

    public void onClickTvUserService(View view) {
        startActivity(new Intent(this, UserServiceActivity.class));
    }
}
