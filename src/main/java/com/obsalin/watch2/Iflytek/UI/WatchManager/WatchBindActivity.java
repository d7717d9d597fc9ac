/*
 * Collects what a bind needs and sends the bind request. The bind code, bind type and watch phone
 * arrive in the intent from WatchBindCodeActivity. The relation, code label and phone are edited
 * in child activities opened with request codes 4, 5 and 13 and read back in onActivityResult.
 * Type 0 shows the phone and uses a default nickname; type 1 hides it and sends an empty nickname.
 * After the request, finishCode 10000 moves on to SetTimeSwitchAfterBindActivity with the returned
 * watch info, 31200 shows the admin's masked phone and then returns to MainActivity, and other
 * codes show bind_fail.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.User.UserRelationWithChildActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

public class WatchBindActivity extends BaseActivity {
    private String bindCode; //绑定码
    private int bindType; //绑定类型
    private String nickName; //表昵称
    private String relation; //关系

    /**
     * The three parts of the watch phone. They stay empty when the extra cannot be split into
     * three, and requestResWatchBind joins them again.
     */
    private String phoneNum = "";
    private String shortNum = "";
    private String secondNum = "";
    /**
     * Only a type 1 launch from WatchBindCodeActivity carries this extra. It is used solely to
     * build the 31200 message.
     */
    private String adminPhone = "";

    private TextView tvBindRelation;
    private TextView tvBindCode;
    private TextView tvWatchPhone;
    private LinearLayout llWatchPhone;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_bind_activity);
        setToolbarTitle(R.string.bind_watch);

        bindCode = getIntent().getStringExtra("INTENT_KEY_BIND_CODE");
        bindType = getIntent().getIntExtra("INTENT_KEY_BIND_TYPE", 0);

        // Watch phone comes as "phone|shortNum|secondNum"; a bare number gets empty extras
        String watchPhone = getIntent().getStringExtra("INTENT_KEY_WATCH_PHONE");
        // A missing extra becomes three empty parts.
        if (watchPhone == null) {
            watchPhone = "||";
        }
        // A bare number, with an optional leading plus, gets two bars added: "13800000000" becomes
        // "13800000000||" and an empty string becomes "||". A value with any other character, bars
        // included, is left as is.
        if (watchPhone.matches("^[+]?[0-9]*$")) {
            watchPhone = watchPhone.concat("||");
        }
        // TextUtils.split keeps trailing empty strings, so "13800000000||" gives three parts, the
        // last two empty. A value matching neither pattern leaves all three fields empty.
        if (watchPhone.matches("^.*[|].*[|].*$")) {
            String[] strings = TextUtils.split(watchPhone, "[|]");
            // Only the first three parts are used; further bars add parts that are ignored.
            if (strings.length >= 3) {
                phoneNum = strings[0];
                shortNum = strings[1];
                secondNum = strings[2];
            }
        }

        adminPhone = getIntent().getStringExtra("INTENT_KEY_ADMIN_PHONE");

        llWatchPhone = (LinearLayout) findViewById(R.id.ll_watch_phone);
        tvBindRelation = (TextView) findViewById(R.id.tv_bind_relation);
        tvBindCode = (TextView) findViewById(R.id.tv_bind_code);
        tvWatchPhone = (TextView) findViewById(R.id.tv_watch_phone);
        init();
    }

    /**
     * Sets the phone view and nickName by bindType. Any value other than 0 or 1 changes neither,
     * which leaves nickName null.
     */
    private void init() {
        // 0: bind as admin, 1: bind as guard
        if (bindType == 0) {
            tvWatchPhone.setText(phoneNum);
            nickName = getString(R.string.default_watch_nickname);
        } else if (bindType == 1) {
            llWatchPhone.setVisibility(View.GONE);
            nickName = "";
        }
    }

    public void onClickTvBind(View view) {
        // relation stays null until a request code 4 result arrives, so no bind is sent before one
        // is chosen.
        if (TextUtils.isEmpty(relation)) {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.relation_input_hint)
                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            requestResWatchBind();
        }
    }

    public void onClickLlBindRelation(View view) {
        Intent intent = new Intent(this, UserRelationWithChildActivity.class);
        startActivityForResult(intent, 4);
    }

    public void onClickLlBindCode(View view) {
        Intent intent = new Intent(this, WatchBindCodeActivity.class);
        startActivityForResult(intent, 5);
    }

    public void onClickLlWatchPhone(View view) {
        Intent intent = new Intent(this, WatchPhoneActivity.class);
        // Passes only the main number. The short and second numbers are kept and sent back
        // unchanged.
        intent.putExtra("INTENT_KEY_WATCH_PHONE", phoneNum);
        startActivityForResult(intent, 13);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are read, and each case reads one extra by its key.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 5:
                    String bindCode = data.getStringExtra("INTENT_KEY_BIND_CODE");
                    tvBindCode.setText(bindCode);
                    break;
                case 4:
                    relation = data.getStringExtra("INTENT_KEY_BIND_RELATION");
                    tvBindRelation.setText(relation);
                    break;
                case 13:
                    phoneNum = data.getStringExtra("INTENT_KEY_WATCH_PHONE");
                    tvWatchPhone.setText(phoneNum);
                    break;
                default:
                    break;
            }
        }
    }

    private void requestResWatchBind() {
        final ResRequest request = new ResRequest();
        // The numbers as the server keeps them, "phone|short|second"; with no phone none is sent
        String watchPhone = TextUtils.isEmpty(phoneNum) ? "" : phoneNum + "|" + shortNum + "|" + secondNum;
        request.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (request.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(WatchBindActivity.this, loadingDialog);
                } else if (request.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (request.finishCode == 10000) {
                        // The object under "watchinfo" goes on unchanged to the timing-switch
                        // step.
                        WatchInfo watchInfo = (WatchInfo) request.respMap.get("watchinfo");
                        Intent intentSetTimeSwitch = new Intent(WatchBindActivity.this, SetTimeSwitchAfterBindActivity.class);
                        intentSetTimeSwitch.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                        startActivity(intentSetTimeSwitch);

                    } else if (request.finishCode == 31200) {
                        // Bind request sent to the admin; show the admin phone partly masked
                        String encryptAdminPhone = adminPhone.substring(0, adminPhone.length() - 8) + "****" + adminPhone.substring(adminPhone.length() - 4, adminPhone.length());
                        String message = String.format(getString(R.string.watch_bind_request_success), encryptAdminPhone);
                        new ConfirmDialog.Builder(WatchBindActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage(message)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intentMain = new Intent(WatchBindActivity.this, MainActivity.class);
                                        // With both flags, an existing MainActivity in the task is
                                        // reused: the activities above it are finished and no new
                                        // instance is made.
                                        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intentMain);
                                    }
                                }).show();
                    } else {
                        RequestDialogUtil.show(WatchBindActivity.this, R.string.bind_fail, request.finishCode);
                    }
                }
            }
        });
        // Sends the bindCode field from the intent together with the joined phone, the nickname
        // and the relation.
        AppManager.getInstance().getWatchManagerModel().requestResWatchBind(request, bindCode, watchPhone, nickName, relation);
    }
}
