/*
 * Edits a watch wearer's height. onCreate loads a WatchInfo from saved state or the launching
 * intent, shows a boy or girl picture for its sex, and puts the current height in the text field.
 * Pressing the toolbar confirm icon checks the text, writes it into the WatchInfo and passes it to
 * requestModifyWatchInfo. That method sends it through the watch manager model and reacts to each
 * request state change. On success the edited WatchInfo goes back to the caller as a RESULT_OK
 * result, and onSaveInstanceState keeps unsent edits across recreation.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

/*
* 修改身高界面
* */
public class ModifyHeightActivity extends BaseActivity {
    private EditText etHeight;
    private ImageView ivHeight;
    /**
     * Shared by the confirm handler, the state saver and the success callback. It stays null when
     * no WatchInfo arrived, and in that case onCreate returns early.
     */
    private WatchInfo watchInfo;
    /**
     * Passed into LoadingDialogUtil.showDialog and replaced with what it returns, then closed when
     * a request finishes.
     */
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modify_height_activity);

        setToolbarTitle(R.string.height);
        ImageView ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);

        etHeight = (EditText)findViewById(R.id.et_height);
        ivHeight = (ImageView)findViewById(R.id.iv_height);

        // Only type 1, which is also the default when the extra is missing, is handled. Any other
        // value skips the switch, so confirm gets no listener and the field is left empty.
        int type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 1);
        String height = "";
        switch (type)
        {
            case 1:
                // Saved state is checked before the intent, so a recreated screen shows the height
                // the user had typed and not the original value.
                if(savedInstanceState != null)
                {
                    watchInfo = (WatchInfo)savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
                }
                else {
                    watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
                }
                // Without a WatchInfo onCreate stops here: the field is never filled, and the
                // confirm icon is visible but has no listener.
                if(watchInfo == null)
                    return;

                // A sex other than Man or Woman keeps whatever image the layout already sets.
                if(watchInfo.getSex() == Sex.Man)
                {
                    ivHeight.setImageResource(R.drawable.height_boy);
                }
                else if(watchInfo.getSex() == Sex.Woman)
                {
                    ivHeight.setImageResource(R.drawable.height_girl);
                }
                height = watchInfo.getHeight();


                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String heightStr = etHeight.getText().toString();
                        // The checks run in the order empty, numeric, length, and the first
                        // failure shows its message and sends nothing. For example "175" passes,
                        // while "1750" fails the three-character limit.
                        if(TextUtils.isEmpty(heightStr))
                        {
                            RequestDialogUtil.showCheck(ModifyHeightActivity.this,R.string.height_cannot_be_empty);
                        }
                        else if (!InputCheck.isNumber(heightStr))
                        {
                            RequestDialogUtil.showCheck(ModifyHeightActivity.this,R.string.height_must_be_number);
                        }
                        else if(heightStr.length() > 3)
                        {
                            RequestDialogUtil.showCheck(ModifyHeightActivity.this,R.string.height_cannot_over_3);
                        }
                        else
                        {
                            // The shared WatchInfo is changed before the request, so the same
                            // object carries the new height into the request and later into the
                            // result intent.
                            watchInfo.setHeight(heightStr);
                            requestModifyWatchInfo(watchInfo);
                        }
                    }
                });
                break;
        }
        // For any type other than 1, height is still the empty string set above. The selection
        // call then puts the cursor after the last character.
        etHeight.setText(height);
        etHeight.setSelection(etHeight.length());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(watchInfo != null)
        {
            // Copies the field text back first so the saved WatchInfo holds the edit in progress.
            // The text is stored unchecked and is validated only when confirm is pressed.
            watchInfo.setHeight(etHeight.getText().toString());
            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    private void requestModifyWatchInfo(WatchInfo watchInfo)
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // The Getting state shows the loading dialog, and a finished state closes it
                // before finishCode is checked.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyHeightActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Only finish code 10000 counts as success. Any other code keeps the screen
                    // open and shows the failure message with that code, so confirm can be pressed
                    // again.
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_WATCH_INFO", ModifyHeightActivity.this.watchInfo);
                        ModifyHeightActivity.this.setResult(Activity.RESULT_OK, intent);
                        ModifyHeightActivity.this.finish();
                    } else {
                        RequestDialogUtil.show(ModifyHeightActivity.this, R.string.modify_height_fail, rr.finishCode);
                    }
                }
            }
        });
        // The listener is added before the request starts, so state changes raised during this
        // call reach it.
        AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
    }
}
