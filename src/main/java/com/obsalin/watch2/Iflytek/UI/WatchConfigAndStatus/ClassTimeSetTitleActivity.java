/*
 * Edits a class-time title in a text field and returns it to the caller under the key it came in
 * with, restoring the typed text from saved state after recreation.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

/**
 * 上课时间标题界面
 */
public class ClassTimeSetTitleActivity extends BaseActivity {
	private EditText etClassTimeTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classtime_set_title_activity);
		
		setToolbarTitle(R.string.title);
		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
		etClassTimeTitle = (EditText) findViewById(R.id.et_classtime_title);
		String title;
		// Saved text takes priority over the intent, so text typed before recreation survives.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("INTENT_KEY_CLASSTIME_TITLE");
		} else {
			title = getIntent().getStringExtra("INTENT_KEY_CLASSTIME_TITLE");
		}
		etClassTimeTitle.setText(title);
		// Places the cursor after the last character.
		etClassTimeTitle.setSelection(etClassTimeTitle.length());
		ivConfirm.setVisibility(View.VISIBLE);
		ivConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String classTimeTitle = etClassTimeTitle.getText().toString();
				// Applies the same limits as the caller's save check: not empty and at most 12
				// characters. A failing title keeps this screen open and shows a check dialog.
				if (TextUtils.isEmpty(classTimeTitle)) {
					RequestDialogUtil.showCheck(ClassTimeSetTitleActivity.this, R.string.class_time_title_cannot_be_empty);
				} else if (classTimeTitle.length() > 12) {
					RequestDialogUtil.showCheck(ClassTimeSetTitleActivity.this, R.string.class_time_title_cannot_over_12);
				} else {
					Intent intent = new Intent();
					intent.putExtra("INTENT_KEY_CLASSTIME_TITLE", classTimeTitle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("INTENT_KEY_CLASSTIME_TITLE", etClassTimeTitle.getText().toString());
	}
}
