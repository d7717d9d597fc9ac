/*
 * A generic single-field text editor that returns its result to the starting activity. The Intent
 * supplies a title resource, initial text, hint and maximum length. A text watcher keeps an
 * over-length hint in sync while the user types. The toolbar confirm icon returns the text as
 * RESULT_OK under the same INTENT_KEY_EDIT_TEXT key used for the initial value. Empty or too-long
 * input is not returned, and the screen stays open.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;

public class EditActivity extends BaseActivity {

    private EditText etEditContent;
    private TextView tvOverMaxLengthHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);

        // 获取Intent中的参数
        int titleResourceId = getIntent().getIntExtra("INTENT_KEY_TITLE_RES_ID", 0);
        String defaultString = getIntent().getStringExtra("INTENT_KEY_EDIT_TEXT");
        String hintString = getIntent().getStringExtra("INTENT_KEY_EDIT_TEXT_HINT");
        final int maxLength = getIntent().getIntExtra("INTENT_KEY_EDIT_TEXT_MAX_LENGTH", 0);

        // 获取控件
        etEditContent = (EditText) findViewById(R.id.et_edit_content);
        tvOverMaxLengthHint = (TextView) findViewById(R.id.tv_over_max_length_hint);

        // 设置标题
        if (titleResourceId > 0) {
            setToolbarTitle(titleResourceId);
        }
        // 设置默认值
        if (!TextUtils.isEmpty(defaultString)) {
            etEditContent.setText(defaultString);
            // Places the cursor after the prefilled text so typing appends to it.
            etEditContent.setSelection(defaultString.length());
        }
        // 设置Hint值
        if (!TextUtils.isEmpty(hintString)) {
            etEditContent.setHint(hintString);
        }
        // 设置超出长度提示消息不可见
        if (maxLength <= 0) {
            tvOverMaxLengthHint.setVisibility(View.GONE);
        }

        // 定义确定按钮
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = etEditContent.getText().toString();
                    // 先检查当前文本是否为空或超出最大限制
                    if (!TextUtils.isEmpty(content) && (maxLength <= 0 || content.length() <= maxLength)) {
                        // 设置返回
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_EDIT_TEXT", content);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        // 监听用户输入
        etEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (maxLength > 0) {
                    // Length counts UTF-16 chars, the same measure the confirm check uses.
                    int len = etEditContent.getText().toString().length();
                    if (len > maxLength) {
                        tvOverMaxLengthHint.setVisibility(View.VISIBLE);
                        // Reports the overflow: with maxLength 20 and 23 characters typed, the
                        // format string receives 3.
                        tvOverMaxLengthHint.setText(String.format(getString(R.string.beyond_several_words), len - maxLength));
                    } else {
                        tvOverMaxLengthHint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
