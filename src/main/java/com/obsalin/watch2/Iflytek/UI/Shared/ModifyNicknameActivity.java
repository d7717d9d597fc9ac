/*
 * Edits either the current user's nickname or a watch's name, chosen by the INTENT_KEY_MODIFY_TYPE
 * extra. Type 0, the default, fills in the user model's current name and caps input at 12
 * characters. On confirm it sends the name through requestModifyNickname, which only closes the
 * screen on success. Type 1 loads a WatchInfo from saved state or the intent and caps input at 6
 * characters. On confirm it writes the name into that WatchInfo, sends it via
 * requestModifyWatchInfo and returns it to the caller as a RESULT_OK result. Only the watch path
 * keeps unsent edits across recreation.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

/*
* 修改昵称界面
* */
public class ModifyNicknameActivity extends BaseActivity {
    private EditText etNewNickname;
    /**
     * Set only in the type 1 path. It stays null for the user nickname path, so
     * onSaveInstanceState saves nothing extra there.
     */
    private WatchInfo watchInfo;
    /**
     * Shared by both request methods: each passes it to showDialog, stores what comes back and
     * closes it when its request finishes.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nickname_activity);
        setToolbarTitle(R.string.nickname);

        ImageView ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);

        etNewNickname = (EditText)findViewById(R.id.et_new_nickname);

        // 0 selects the user nickname path and 1 the watch name path. Any other value sets no
        // confirm listener and leaves the field empty.
        int type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 0);
        // Starts as null and is turned into an empty string before use. This covers an unhandled
        // type or a name that comes back null from either source.
        String nickname = null;
        switch (type)
        {
            case 0:
                nickname = AppManager.getInstance().getUserModel().getCurrentUserInfo().getName();
                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userName = etNewNickname.getText().toString();
                        // The checks run in the order empty, character set as decided by
                        // InputCheck.isChineseEnglishOrNumber, then a 12-character limit. The
                        // first failure shows its message and nothing is sent.
                        if(TextUtils.isEmpty(userName))
                        {
                            RequestDialogUtil.showCheck(ModifyNicknameActivity.this,R.string.user_nickname_cannot_be_empty);
                        }
                        else if (!InputCheck.isChineseEnglishOrNumber(userName))
                        {
                            RequestDialogUtil.showCheck(ModifyNicknameActivity.this,R.string.user_nickname_must_be_chinese_english_number);
                        }
                        else if(userName.length() > 12)
                        {
                            RequestDialogUtil.showCheck(ModifyNicknameActivity.this,R.string.user_nickname_cannot_over_12);
                        }
                        else
                        {
                            requestModifyNickname(userName);
                        }
                    }
                });
                // The length filter stops typing or pasting past 12 characters. Filters also apply
                // to the setText call at the end of onCreate, so a longer stored name would be cut
                // to 12 characters.
                InputFilter[] filters = {new InputFilter.LengthFilter(12)};
                etNewNickname.setFilters(filters);
                break;
            case 1:
                // Saved state is preferred over the intent, so a recreated screen shows the watch
                // name the user had typed.
                if(savedInstanceState != null)
                {
                    watchInfo = (WatchInfo)savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
                }
                else
                {
                    watchInfo = (WatchInfo)getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
                }

                if(watchInfo != null)
                {
                    nickname = watchInfo.getName();
                    ivConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String nickname = etNewNickname.getText().toString();
                            // Watch names must pass InputCheck.isChinese and be at most 6
                            // characters. For example, a three-character Chinese name passes, but
                            // any Latin letter fails the second check.
                            if(TextUtils.isEmpty(nickname))
                            {
                                RequestDialogUtil.showCheck(ModifyNicknameActivity.this,R.string.watch_nickname_cannot_be_empty);
                            }
                            else if(!InputCheck.isChinese(nickname))
                            {
                                RequestDialogUtil.showCheck(ModifyNicknameActivity.this,R.string.watch_nickname_must_be_chinese);
                            }
                            else if(nickname.length() > 6)
                            {
                                RequestDialogUtil.showCheck(ModifyNicknameActivity.this,R.string.watch_nickname_cannot_not_over_6);
                            }
                            else
                            {
                                // Reads the field again rather than the checked local. Both hold
                                // the same text here, and the shared WatchInfo is changed before
                                // the request so the result intent carries the new name.
                                watchInfo.setName(etNewNickname.getText().toString());
                                requestModifyWatchInfo(watchInfo);
                            }
                        }
                    });
                    // The 6-character filter matches the confirm check and also cuts a longer
                    // stored watch name when setText runs below.
                    InputFilter[] filterList = {new InputFilter.LengthFilter(6)};
                    etNewNickname.setFilters(filterList);
                }
                else
                {
                    // Without a WatchInfo onCreate stops before filling the field, so the field
                    // keeps its layout content and confirm has no listener.
                    return;
                }
                break;
        }

        if(nickname == null)
            nickname = "";
        etNewNickname.setText(nickname);
        etNewNickname.setSelection(etNewNickname.length());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(watchInfo != null)
        {
            // Only the watch path saves state. The text is stored unchecked and validated on
            // confirm.
            watchInfo.setName(etNewNickname.getText().toString());
            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    /**
     * Unlike requestModifyWatchInfo, success here sets no result and only finishes, so the caller
     * gets the default RESULT_CANCELED.
     */
    private void requestModifyNickname(String userName)
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyNicknameActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Only finish code 10000 closes the screen. Any other code shows the failure
                    // message with that code and leaves the screen open for another try.
                    if (rr.finishCode == 10000) {
                        ModifyNicknameActivity.this.finish();
                    } else {
                        RequestDialogUtil.show(ModifyNicknameActivity.this, R.string.modify_nickname_fail, rr.finishCode);
                    }
                }
            }
        });
        // The listener is added before the request starts, so state changes raised during this
        // call reach it.
        AppManager.getInstance().getUserModel().requestResEditUserNickName(rr,userName);
    }

    private void requestModifyWatchInfo(WatchInfo watchInfo)
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyNicknameActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // On success the activity's watchInfo, the same object that was just edited,
                    // goes back to the caller.
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_WATCH_INFO", ModifyNicknameActivity.this.watchInfo);
                        ModifyNicknameActivity.this.setResult(Activity.RESULT_OK,intent);
                        ModifyNicknameActivity.this.finish();
                    } else {
                        RequestDialogUtil.show(ModifyNicknameActivity.this, R.string.modify_nickname_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr,watchInfo);
    }

}
