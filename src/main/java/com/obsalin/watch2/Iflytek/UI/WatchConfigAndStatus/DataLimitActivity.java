/*
 * Edits the watch's data limit, made up of an on/off switch and a number, loaded from the current
 * watch configuration and sent back through the configuration model. initView wires the confirm
 * button and finds the views, and refreshSwitch then fills them, so refreshSwitch must come
 * second. Confirm validates the number and calls requestSetDataLimit. That request's listener
 * shows a loading dialog and closes the screen when the request finishes with code 10000.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

/**
 * 流量设置Activity
 */
public class DataLimitActivity extends BaseActivity {
	
	/**
	 * 加载框
	 */
	private LoadingDialog loadingDialog;
	private EditText etDataLimitNumber;
	private ImageView ivSwitch;
	/**
	 * Same value as Integer.MAX_VALUE. The input is parsed as a long, so larger numbers are
	 * detected rather than overflowing an int.
	 */
	private static final int INT_MAX = 2147483647;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_limit_activity);
		setToolbarTitle(R.string.data_control);

		initView();
		refreshSwitch();
	}

	private void initView() {
		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
		if (ivConfirm != null) {
			ivConfirm.setVisibility(View.VISIBLE);
			// The listener reads etDataLimitNumber only when clicked, after the assignments below
			// have run.
			ivConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(etDataLimitNumber.getText().toString())) {
						long dataLimitNumber = Long.parseLong(etDataLimitNumber.getText().toString());
						// For example, 3000000000 is refused with the too-large hint, while
						// 2147483647 is sent as its decimal string.
						if (dataLimitNumber > INT_MAX) {
							RequestDialogUtil.showCheck(DataLimitActivity.this, getString(R.string.input_data_limit_too_large));
						} else {
							requestSetDataLimit(ivSwitch.isSelected(), String.valueOf(dataLimitNumber));
						}
					} else {
						RequestDialogUtil.showCheck(DataLimitActivity.this, getString(R.string.empty_input_data_limit_hint));
					}
				}
			});
		}
		etDataLimitNumber = (EditText) findViewById(R.id.et_data_limit);
		ivSwitch = (ImageView) findViewById(R.id.iv_switch);
	}

	public void onClickIvSwitch(View view) {
		// The selection state alone holds the switch value, and it is read on confirm.
		view.setSelected(!view.isSelected());
	}

	private void refreshSwitch() {
		WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel()
				.getCurrentWatchConfigInfo();
		if (watchConfigInfo != null) {
			// Mode 0 shows the switch unselected and any other mode shows it selected. With no
			// configuration, both fields are left as the layout sets them.
			boolean isSwitchOff = watchConfigInfo.getDataLimitMode() == 0 ? true : false;
			ivSwitch.setSelected(isSwitchOff ? false : true);
			etDataLimitNumber.setText(String.valueOf(watchConfigInfo.getDataLimitNumber()));
			// Moves the cursor after the last digit.
			etDataLimitNumber.setSelection(String.valueOf(watchConfigInfo.getDataLimitNumber()).length());
		}
	}
	
	private void requestSetDataLimit(boolean isSwitchOn, String dataLimitNumber) {
		// A selected switch is sent as 1 and an unselected one as 0, together with the constant 10
		// and the number string.
		final int value = isSwitchOn ? 1 : 0;
		ResRequest rr = new ResRequest();
		rr.handleBlockList.add(new OnRequestStateChangeListener() {

			@Override
			public void onRequestStateChange() {
				if (rr.state == OurRequest.ResRequestState.Getting) {
					loadingDialog = LoadingDialogUtil.showDialog(DataLimitActivity.this, loadingDialog);
				} else if (rr.isFinished()) {
					LoadingDialogUtil.closeDialog(loadingDialog);

					// Finish code 10000 closes the screen; any other code is shown in the
					// set-failure dialog.
					if (rr.finishCode == 10000) {
						finish();
					} else {
						RequestDialogUtil.show(DataLimitActivity.this, R.string.set_fail, rr.finishCode);
					}
				}
			}
		});

		AppManager.getInstance().getWatchConfigAndStatusModel()
				.requestResPostSetsWatch(rr, value, 10, dataLimitNumber);
	}
}
