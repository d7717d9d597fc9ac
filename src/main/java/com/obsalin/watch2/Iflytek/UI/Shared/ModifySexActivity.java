/*
 * Lets the user pick a watch wearer's sex, man or woman. onCreate loads a WatchInfo from saved
 * state or the launching intent and checks the box that matches its sex. onClickLlSexMan and
 * onClickLlSexWomen each set both boxes together. Confirm reads the boxes into the WatchInfo and
 * sends it through requestModifyWatchInfo, which returns it to the caller as a RESULT_OK result on
 * success. onSaveInstanceState stores the current choice so it survives recreation.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Shared.Sex;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

/*
* 修改性别界面
* */
public class ModifySexActivity extends BaseActivity {
    private CheckBox cbManSelector;
    private CheckBox cbWomenSelector;
    private WatchInfo watchInfo;
    private LoadingDialog loadingDialog;
    private GestureDetector gestureDetector;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modify_sex_activity);

        setToolbarTitle(R.string.sex);
        ImageView ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);

        cbManSelector = (CheckBox) findViewById(R.id.cb_man_selector);
        cbWomenSelector = (CheckBox)findViewById(R.id.cb_woman_selector);
        // The boxes ignore direct taps. Selection changes only through onClickLlSexMan and
        // onClickLlSexWomen, which check one box and clear the other.
        cbManSelector.setClickable(false);
        cbWomenSelector.setClickable(false);
        // Only type 1, which is also the default when the extra is missing, is handled. For any
        // other value, sex stays Unknown and confirm has no listener.
        int type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 1);

        Sex sex = Sex.Unknown;
        switch (type)
        {
            case 1:
                // Saved state is preferred, so a recreated screen restores the sex chosen before
                // recreation, not the original one.
                if(savedInstanceState != null)
                {
                    watchInfo = (WatchInfo)savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
                }
                else
                {
                    watchInfo = (WatchInfo)getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
                }
                // Without a WatchInfo onCreate returns before the boxes are set, so both keep
                // their layout state.
                if(watchInfo == null)
                    return;

                sex = watchInfo.getSex();

                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Man is the fallback when neither box is checked. The handlers and the
                        // setup below leave one box checked.
                        Sex sex = Sex.Man;
                        if(cbManSelector.isChecked())
                        {
                            sex = Sex.Man;
                        }
                        else if(cbWomenSelector.isChecked())
                        {
                            sex = Sex.Woman;
                        }
                        // The shared WatchInfo is changed before the request, so the result intent
                        // later carries the same edited object.
                        watchInfo.setSex(sex);
                        requestModifyWatchInfo(watchInfo);
                    }
                });
                break;
        }

        // Anything other than Woman, including Unknown, checks the man box. For example, an
        // unhandled type shows man selected.
        if(sex == Sex.Woman)
        {
            cbWomenSelector.setChecked(true);
            cbManSelector.setChecked(false);
        }
        else
        {
            cbWomenSelector.setChecked(false);
            cbManSelector.setChecked(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(watchInfo != null)
        {
            // Uses the same rule as the confirm handler, so the saved WatchInfo holds the
            // selection on screen and onCreate restores it from the saved state.
            Sex sex = Sex.Man;
            if(cbManSelector.isChecked())
            {
                sex = Sex.Man;
            }
            else if(cbWomenSelector.isChecked())
            {
                sex = Sex.Woman;
            }

            watchInfo.setSex(sex);
            outState.putSerializable("INTENT_KEY_WATCH_INFO",watchInfo);
        }
    }

    public void onClickLlSexMan(View view)
    {
         cbManSelector.setChecked(true);
         cbWomenSelector.setChecked(false);
    }

    public void onClickLlSexWomen(View view)
    {
       cbManSelector.setChecked(false);
       cbWomenSelector.setChecked(true);
    }

    private void requestModifyWatchInfo(WatchInfo watchInfo)
    {
        // Getting shows the loading dialog, and a finished state closes it before finishCode is
        // read.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ModifySexActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Only finish code 10000 returns the result and closes the screen. Other codes
                    // show the failure message with that code and keep the screen open.
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_WATCH_INFO", ModifySexActivity.this.watchInfo);
                        ModifySexActivity.this.setResult(Activity.RESULT_OK,intent);
                        ModifySexActivity.this.finish();
                    } else {
                        RequestDialogUtil.show(ModifySexActivity.this, R.string.modify_sex_fail, rr.finishCode);
                    }
                }
            }
        });
        // The listener is added before the request starts, so state changes raised during this
        // call reach it.
        AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr,watchInfo);
    }
}
