/*
 * Edits a watch wearer's weight. onCreate loads a WatchInfo from saved state or the launching
 * intent, shows a boy or girl picture for its sex, and puts the current weight in the text field.
 * Pressing the toolbar confirm icon checks the text, writes it into the WatchInfo and passes it to
 * requestModifyWatchInfo. That method sends it through the watch manager model and watches the
 * request's state. On success the edited WatchInfo goes back to the caller as a RESULT_OK result,
 * and onSaveInstanceState keeps unsent edits across recreation.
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
* 修改体重界面
* */
public class ModifyWeightActivity extends BaseActivity {
    private EditText etWeight;
    private ImageView ivWeight;
    /**
     * Shared by the confirm handler, the state saver and the success callback. It stays null when
     * no WatchInfo arrived, and onCreate then returns early.
     */
    private WatchInfo watchInfo;
    /**
     * Passed into LoadingDialogUtil.showDialog and replaced with what it returns, then closed when
     * the request finishes.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_weight_activity);

        setToolbarTitle(R.string.weight);
        ImageView ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);

        etWeight = (EditText)findViewById(R.id.et_weight);
        ivWeight = (ImageView)findViewById(R.id.iv_weight);

        // Only type 1, which is also the default when the extra is missing, is handled. Any other
        // value skips the switch, so confirm gets no listener and the field is left empty.
        int type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 1);
        String weight = "";
        switch (type)
        {
            case 1:
                // Saved state is checked before the intent, so a recreated screen shows the weight
                // the user had typed.
                if(savedInstanceState != null)
                {
                    watchInfo = (WatchInfo)savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
                }
                else
                {
                    watchInfo = (WatchInfo)getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
                }

                // Without a WatchInfo onCreate stops here: the field is never filled, and confirm
                // has no listener.
                if(watchInfo == null)
                    return;

                // A sex other than Man or Woman keeps whatever image the layout sets.
                if(watchInfo.getSex() == Sex.Man)
                {
                    ivWeight.setImageResource(R.drawable.weight_boy);
                }
                else if(watchInfo.getSex() == Sex.Woman)
                {
                    ivWeight.setImageResource(R.drawable.weight_girl);
                }
                weight = watchInfo.getWeight();

                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String weightStr = etWeight.getText().toString();
                        // The checks run in the order empty, numeric, length, and the first
                        // failure shows its message and sends nothing. For example "45" passes,
                        // while "100" fails the two-character limit.
                        if(TextUtils.isEmpty(weightStr))
                        {
                            RequestDialogUtil.showCheck(ModifyWeightActivity.this,R.string.weight_cannot_be_empty);
                        }
                        else if (!InputCheck.isNumber(weightStr))
                        {
                            RequestDialogUtil.showCheck(ModifyWeightActivity.this,R.string.weight_must_be_number);
                        }
                        else if(etWeight.getText().toString().length() > 2)
                        {
                            RequestDialogUtil.showCheck(ModifyWeightActivity.this,R.string.weight_cannot_over_2);
                        }
                        else
                        {
                            // The shared WatchInfo is changed before the request, so the same
                            // object carries the new weight into the request and into the result
                            // intent.
                            watchInfo.setWeight(weightStr);
                            requestModifyWatchInfo(watchInfo);
                        }
                    }
                });
                break;
        }
        // For any type other than 1, weight is still the empty string. The cursor is then moved
        // after the last character.
        etWeight.setText(weight);
        etWeight.setSelection(etWeight.length());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(watchInfo != null)
        {
            // Copies the field text back so the saved WatchInfo holds the edit in progress. It is
            // stored unchecked and is validated only on confirm.
            watchInfo.setWeight(etWeight.getText().toString());
            outState.putSerializable("INTENT_KEY_WATCH_INFO",watchInfo);
        }
    }

    private void requestModifyWatchInfo(WatchInfo watchInfo)
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    // The Getting state shows the loading dialog, and a finished state closes it
                    // before finishCode is checked.
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyWeightActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Only finish code 10000 counts as success. Any other code shows the failure
                    // message with that code and keeps the screen open for another try.
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_WATCH_INFO", ModifyWeightActivity.this.watchInfo);
                        ModifyWeightActivity.this.setResult(Activity.RESULT_OK,intent);
                        ModifyWeightActivity.this.finish();
                    } else {
                        RequestDialogUtil.show(ModifyWeightActivity.this, R.string.modify_weight_fail, rr.finishCode);
                    }
                }
            }
        });
        // The listener is added before the request starts, so state changes raised during this
        // call reach it.
        AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
    }
}
