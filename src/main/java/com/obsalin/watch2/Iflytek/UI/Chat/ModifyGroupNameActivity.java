/*
 * Lets the user rename a chat group. The name field is filled from saved state after recreation,
 * or from the launching intent otherwise. The toolbar confirm icon checks the entered text, and a
 * valid name goes to the chat model through a ResRequest. That request's state callbacks show and
 * close a loading dialog, and finish code 10000 closes the screen. The group id is read once in
 * onCreate and captured by the click listener, so it stays fixed for the activity's life.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

public class ModifyGroupNameActivity extends BaseActivity
{
    /**
     * Kept across state callbacks: showDialog gets the previous instance and its return value is
     * stored here, so closeDialog later dismisses the same dialog.
     */
    private LoadingDialog loadingDialog;

    private EditText etGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_group_name_activity);

        setToolbarTitle(R.string.group_name);

        // init member
        final String groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
        // Saved state is preferred over the intent so that text typed before a recreation (such as
        // a rotation) is not replaced by the original name; onSaveInstanceState writes under the
        // same key.
        String groupName;
        if (savedInstanceState != null) {
            groupName = savedInstanceState.getString("INTENT_KEY_GROUP_NAME");
        } else {
            groupName = getIntent().getStringExtra("INTENT_KEY_GROUP_NAME");
        }

        etGroupName = (EditText) findViewById(R.id.et_group_name);
        if (!TextUtils.isEmpty(groupName)) {
            etGroupName.setText(groupName);
            // Puts the cursor after the last character; for a 5-character name the cursor lands at
            // position 5.
            etGroupName.setSelection(etGroupName.length());
        }

        // set confirm button
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        // The confirm icon comes from the shared toolbar and is only shown and wired when the
        // layout has it; without it there is no way to submit a name.
        if(ivConfirm != null){
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String groupName = etGroupName.getText().toString();
                    // Checks run in order and stop at the first failure: empty, then failing
                    // InputCheck.isChineseOrEnglish, then more than 12 characters. A 13-character
                    // name passes the first two checks and is rejected by the third. Only a name
                    // that passes all three is sent.
                    if (TextUtils.isEmpty(groupName)){
                        RequestDialogUtil.showCheck(ModifyGroupNameActivity.this, R.string.group_name_cannot_be_empty);
                    }else if (!InputCheck.isChineseOrEnglish(groupName)){
                        RequestDialogUtil.showCheck(ModifyGroupNameActivity.this, R.string.group_name_must_be_chinese_english);
                    }else if (groupName.length() > 12){
                        RequestDialogUtil.showCheck(ModifyGroupNameActivity.this, R.string.group_name_cannot_over_12);
                    }else{
                        requestModifyGroupName(groupId, groupName);
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the current text rather than the original name, so edits survive recreation;
        // onCreate reads it back with getString.
        outState.putSerializable("INTENT_KEY_GROUP_NAME", etGroupName.getText().toString());
    }


    /**
     * Builds a request and registers its listener before handing it to the chat model, so the
     * listener is already in place when the model reports state changes.
     */
    private void requestModifyGroupName(String groupId, String groupName)
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {

                // Request is in progress
                if(rr.state == OurRequest.ResRequestState.Getting){
                    // While the request is in progress the loading dialog is shown; the previous
                    // instance is passed in and the result is kept for closing later.
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyGroupNameActivity.this, loadingDialog);
                }else if (rr.isFinished()){  // Req is finished
                    // Close loading dialog
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // Check finish code
                    if (rr.finishCode == 10000) {
                        finish();
                    } else {
                        RequestDialogUtil.show(ModifyGroupNameActivity.this, R.string.hint, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getChatModel().requestResModifyGroupName(rr, groupId, groupName);
    }
}
