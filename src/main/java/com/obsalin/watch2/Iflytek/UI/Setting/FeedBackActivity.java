/*
 * Collects free-text feedback and posts it through the app's config state when the toolbar icon is
 * tapped. The click handler reads the text field and passes it to requestFeedBack. That method
 * rejects blank input locally. Otherwise it builds a ResRequest whose state listener drives a
 * loading dialog and then either closes the screen or shows an error. The loadingDialog field is
 * shared across listener calls, so the dialog shown on the Getting state is the one later closed.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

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

public class FeedBackActivity extends BaseActivity {

    /**
     * Reused across request state changes: showDialog receives the current instance and the
     * returned one is kept, so closeDialog dismisses the dialog that is actually on screen.
     */
    private LoadingDialog loadingDialog;

    private EditText etFeedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_activity);
        setToolbarTitle(R.string.feedback);

        etFeedBack = (EditText) findViewById(R.id.et_feed_back);
        // The toolbar's next-step icon serves as the send button on this screen.
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etFeedBack.getText().toString();
                requestFeedBack(content);
            }
        });
    }

    private void requestFeedBack(String content) {
        // Trimming first means input of only spaces or newlines counts as empty, e.g. "   " shows
        // the empty-content check instead of sending a request.
        if (TextUtils.isEmpty(content.trim())) {
            RequestDialogUtil.showCheck(FeedBackActivity.this, R.string.content_cannot_be_empty);
        } else {
            final ResRequest rr = new ResRequest();
            // Added to the request before it is handed off. The listener acts only on the Getting
            // state and on finished states, ignoring any others.
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    if (rr.state == OurRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(FeedBackActivity.this, loadingDialog);
                    } else if (rr.isFinished()) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Only finish code 10000 closes the screen. Any other code, e.g. 10001,
                        // keeps the typed text in place and shows the failure dialog with that
                        // code.
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(FeedBackActivity.this, R.string.feed_back_fail, rr.finishCode);
                        }
                    }
                }
            });
            // Sends the untrimmed content, so leading and trailing whitespace goes out as typed.
            AppManager.getInstance().getConfigState().requestResPostFeedBack(this, rr, content);
        }
    }
}
