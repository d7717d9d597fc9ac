/*
 * Shows the app settings screen: one entry opens the offline map screen, one opens the about
 * screen, and one opens a single-choice language picker. initData builds the three language labels
 * and turns the stored "language" preference into the picker's starting index. The picker's result
 * comes back through onActivityResult. When the index has changed, onActivityResult passes the
 * matching key to switchLanguage and restarts the app from MainActivity in a fresh task.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Map.OffLineMapActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;
import com.obsalin.watch2.Iflytek.UI.Shared.SelectActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;

public class AppSetActivity extends BaseActivity {

    /**
     * The labels' order is the index mapping used in initData and onActivityResult: 0 follows the
     * system, 1 is Chinese and 2 is English.
     */
    private ArrayList<String> selectableLanguageList;
    private int defaultIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_set_activity);
        setToolbarTitle(R.string.apps_setting);
        initData();
    }

    //初始化界面数据
    private void initData(){
        selectableLanguageList = new ArrayList<>();
        selectableLanguageList.add(getString(R.string.language_follow_system));
        selectableLanguageList.add(getString(R.string.zh_rcn));
        selectableLanguageList.add(getString(R.string.en));

        // With nothing stored the key is "zh", so defaultIndex becomes 1. A stored value that
        // matches no case leaves defaultIndex unchanged, which is 0 on first creation.
        String locale = SharedPreferenceUtil.getString("language", "zh");
        switch (locale) {
            case "follow_system":
                defaultIndex = 0;
                break;
            case "zh":
                defaultIndex = 1;
                break;
            case "en":
                defaultIndex = 2;
                break;
        }
    }

    //跳转离线下载界面
    public void onClickLlOffLineMap(View view) {
        Intent intentOfflineMap = new Intent(this, OffLineMapActivity.class);
        startActivity(intentOfflineMap);
    }

    //点击选择系统语言
    public void onClickLlChooseLanguage(View view) {
        Intent intent = new Intent(this, SelectActivity.class);
        intent.putExtra("INTENT_KEY_TITLE_RES_ID",R.string.choose_language);
        intent.putExtra("INTENT_KEY_IS_SINGLE_SELECT", true);
        intent.putStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST", selectableLanguageList);
        // The picker opens with the current language selected, and its result is read back under
        // this same key.
        intent.putExtra("INTENT_KEY_SELECTED_POSITION", defaultIndex);
        // Request code 0 is the only one onActivityResult acts on.
        startActivityForResult(intent, 0);
    }

    //跳转关于界面
    public void onClickLlAbout(View view) {
        Intent intentAbout = new Intent(this, AboutActivity.class);
        startActivity(intentAbout);
    }

    //回傳已經選擇語言
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 0) {
                int selectIndex = data.getIntExtra("INTENT_KEY_SELECTED_POSITION", 0);
                // Picking the entry that is already active does nothing. For example, stored "en"
                // gives defaultIndex 2, and picking index 0 then passes "follow_system".
                if (selectIndex != defaultIndex) {
                    switch (selectIndex) {
                        case 0:
                            switchLanguage("follow_system");
                            break;
                        case 1:
                            switchLanguage("zh");
                            break;
                        case 2:
                            switchLanguage("en");
                            break;
                    }
                    //重启掌上宝
                    ActivityCollector.removeAll();
                    Intent intentMain = new Intent(this, MainActivity.class);
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentMain);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        }
    }


}
