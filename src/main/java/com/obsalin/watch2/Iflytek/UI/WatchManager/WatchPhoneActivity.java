/*
 * Lets the user edit a watch phone number and hands it back to the caller. The starting text comes
 * from saved state after recreation, else from the INTENT_KEY_WATCH_PHONE extra. The toolbar
 * confirm icon validates the text and, if it passes, finishes with RESULT_OK carrying the number
 * under that same key.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.InputCheck;

public class WatchPhoneActivity extends BaseActivity
{
    private EditText etWatchPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_phone_number_activity);
        setToolbarTitle(R.string.watch_phone_number);

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);

        String watchPhone;
        if (savedInstanceState != null)
        {
            watchPhone = savedInstanceState.getString("INTENT_KEY_WATCH_PHONE");
        }
        else
        {
            watchPhone = getIntent().getStringExtra("INTENT_KEY_WATCH_PHONE");
        }

        etWatchPhoneNumber = (EditText) findViewById(R.id.et_watch_phone_number);
        if (etWatchPhoneNumber != null)
        {
            etWatchPhoneNumber.setText(watchPhone);
            // Puts the cursor after the existing text so typing continues at the end.
            etWatchPhoneNumber.setSelection(etWatchPhoneNumber.length());
        }
        if (ivConfirm != null)
        {
            //右上角显示确认图标
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String watchPhone = etWatchPhoneNumber.getText()
                            .toString();
                    // The checks run in order and stop at the first failure: empty text, then
                    // fewer than two characters (for example "5"), then InputCheck.isPhoneNumber.
                    if (TextUtils.isEmpty(watchPhone))
                    {
                        RequestDialogUtil.showCheck(WatchPhoneActivity.this,
                                R.string.watch_phone_input_hint);
                    }
                    else if (watchPhone.length() < 2)
                    {
                        RequestDialogUtil.showCheck(WatchPhoneActivity.this,
                                R.string.second_number_must_longer_than_2);
                    }
                    else if (!InputCheck.isPhoneNumber(watchPhone))
                    {
                        RequestDialogUtil.showCheck(WatchPhoneActivity.this,
                                R.string.phone_number_must_be_number);
                    }
                    else
                    {
                        // The caller reads the result from this extra; the screen closes only on
                        // valid input.
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_WATCH_PHONE",
                                watchPhone);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the current edited text rather than the starting value, so unsaved typing survives
        // recreation.
        outState.putString("INTENT_KEY_WATCH_PHONE", etWatchPhoneNumber.getText()
                .toString());
    }
}
