/*
 * Edits one class-time entry (title, start and end time, and repeat weekdays), then saves or
 * deletes it through the watch configuration model. onCreate looks the entry up by the id passed
 * in the intent. initData then builds the weekday label lists that initView and refreshLlWeek use
 * to render it. Each row opens a child screen with startActivityForResult, and onActivityResult
 * writes the returned value into the shared classTimeInfo object and re-renders. The toolbar
 * confirm and the delete button each send a ResRequest whose listener shows a loading dialog while
 * the request is getting and closes the screen when it finishes with code 10000.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.ClassTimeInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.SelectActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上课时间设置activity
 */
public class ClassTimeSetActivity extends BaseActivity {
	/**
	 * Id from the launching intent. "-1" selects add mode and any other value selects edit mode;
	 * it is also the id sent with a delete request.
	 */
	private String classTimeId;
	/**
	 * Entry being edited. Child screen results are written straight into it, and it is the object
	 * sent on save.
	 */
	private ClassTimeInfo classTimeInfo;
	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvRepeat;
	/**
	 * Seven labels shown by the weekday picker. Picker position 0 is the first day, so positions
	 * 0–6 map to stored days 1–7.
	 */
	private ArrayList<String> selectableDayList;
	/**
	 * Day-number suffixes indexed by the stored day minus one, used to build the repeat summary.
	 */
	private ArrayList<String> numberList;
	/**
	 * Separator placed between day names in the repeat summary.
	 */
	private String pauseMark;
	
    /** 加载框 */
    private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.watch_classtime_set_activity);
		
		// The id is compared with "-1" below, so the intent must carry this extra.
		classTimeId = getIntent().getStringExtra("INTENT_KEY_CLASSTIME_ID");
		classTimeInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getClassTimeInfo(classTimeId);
		Button btnDeleteClassTime = (Button) findViewById(R.id.btn_dissolve_group);
		// The delete button is made visible only when editing an existing entry.
		if(classTimeId.equals("-1")){
			setToolbarTitle(R.string.add_classtime);
		}else{
			setToolbarTitle(R.string.edit_classtime);
			btnDeleteClassTime.setVisibility(View.VISIBLE);
		}
		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
		ivConfirm.setVisibility(View.VISIBLE);
		ivConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSaveClassTime();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_classtime_title);
		tvTime = (TextView) findViewById(R.id.tv_classtime_time);
		tvRepeat = (TextView) findViewById(R.id.tv_classtime_repeat);
		
		// initData must run before initView, because refreshLlWeek reads numberList and pauseMark.
		initData();
		initView();
	}
	
	/**
	 * Renders the entry into the three rows, and does nothing when the model returned no entry.
	 */
	private void initView() {
		if (classTimeInfo != null) {
			tvTitle.setText(classTimeInfo.getTitle());
			
			// Stored times are seconds, so they are multiplied by 1000 for Date; for example,
			// 30600 becomes 30600000 ms before CLASSTIME_SDF formats it.
			Date begin = new Date(classTimeInfo.getBeginTime() * 1000);
			Date end = new Date(classTimeInfo.getEndTime() * 1000);
			String time = ClassTimeInfo.CLASSTIME_SDF.format(begin)
					+ "-"
					+ ClassTimeInfo.CLASSTIME_SDF.format(end);
			tvTime.setText(time);
			
			refreshLlWeek();
		}
	}
	
	/**
	 * 修改上课时间描述
	 * @param view
	 */
	public void onClickLlTitle(View view) {
		// Request code 8 is matched in onActivityResult to take the edited title back.
		Intent intentTime = new Intent(ClassTimeSetActivity.this, ClassTimeSetTitleActivity.class);
		intentTime.putExtra("INTENT_KEY_CLASSTIME_TITLE", classTimeInfo.getTitle());
		startActivityForResult(intentTime, 8);
	}
	
	/**
	 * 修改上课开始结束时间点
	 * @param view
	 */
	public void onClickLlTime(View view) {
		// Request code 7 brings back the new begin and end seconds under these same two keys.
		Intent intentTime = new Intent(ClassTimeSetActivity.this, ClassTimeSetTimeActivity.class);
		intentTime.putExtra("INTENT_KEY_CALSSTIME_BEGINTIME", classTimeInfo.getBeginTime());
		intentTime.putExtra("INTENT_KEY_CALSSTIME_ENDTIME", classTimeInfo.getEndTime());
		startActivityForResult(intentTime, 7);
	}
	
	/**
	 * 修改上课重复日期
	 * @param view
	 */
	public void onClickLlRepeat(View view) {
		Intent intentSelectRepeatDays = new Intent(this,
				SelectActivity.class);
		intentSelectRepeatDays.putExtra(
				"INTENT_KEY_TITLE_RES_ID",
				R.string.week);
		intentSelectRepeatDays.putExtra(
				"INTENT_KEY_IS_SINGLE_SELECT",
				false);

		intentSelectRepeatDays
				.putStringArrayListExtra(
						"INTENT_KEY_SELECTABLE_CONTENT_LIST",
						selectableDayList);
		// Stored days 1–7 are shifted down by one to the picker's 0–6 positions, so [1, 3] is sent
		// as [0, 2]. The shift is written into the list that getWeekIntList returned.
		List<Integer> selectedDayList = classTimeInfo.getWeekIntList();
		if (selectedDayList != null && !selectedDayList.isEmpty()) {
			for (int i = 0; i < selectedDayList.size(); i++) {
				selectedDayList.set(i, selectedDayList.get(i) - 1);
			}
			// The cast holds only when getWeekIntList returns an ArrayList.
			intentSelectRepeatDays
					.putIntegerArrayListExtra(
							"INTENT_KEY_SELECTED_POSITION_LIST",
							(ArrayList<Integer>) selectedDayList);
		}
		
		// Request code 0 brings the chosen positions back to onActivityResult.
		startActivityForResult(intentSelectRepeatDays, 0);
	}
	
	public void onClickBtnDeleteClassTime(View view) {
		requestDeleteClassTime();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, or one with no data, leaves classTimeInfo unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 8:
				classTimeInfo.setTitle(data.getStringExtra("INTENT_KEY_CLASSTIME_TITLE"));
				break;
			case 7:
				// A missing extra becomes 0 seconds.
				classTimeInfo.setBeginTime(data.getLongExtra("INTENT_KEY_CALSSTIME_BEGINTIME", 0));
				classTimeInfo.setEndTime(data.getLongExtra("INTENT_KEY_CALSSTIME_ENDTIME", 0));
				break;
			case 0:
				//选择的星期从0开始到6，需要转换到1到7
				ArrayList<Integer> selectWeekDays = data.getIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST");
				// Picker positions are shifted up to stored days, so [0, 4] becomes [1, 5] before
				// it is stored.
				for (int i = 0; i < selectWeekDays.size(); i++) {
					selectWeekDays.set(i, selectWeekDays.get(i) + 1);
				}
				classTimeInfo.setWeekByIntList(selectWeekDays);
				refreshLlWeek();
				break;
			default:
				break;
			}
			// Re-renders every row from classTimeInfo, whichever field changed.
			initView();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		selectableDayList = new ArrayList<>();
		// Each label is the week word followed by a day number, in the same order as numberList.
		selectableDayList.add(getString(R.string.week).concat(getString(R.string.one)));
		selectableDayList.add(getString(R.string.week).concat(getString(R.string.two)));
		selectableDayList.add(getString(R.string.week).concat(getString(R.string.three)));
		selectableDayList.add(getString(R.string.week).concat(getString(R.string.four)));
		selectableDayList.add(getString(R.string.week).concat(getString(R.string.five)));
		selectableDayList.add(getString(R.string.week).concat(getString(R.string.six)));
		selectableDayList.add(getString(R.string.week).concat(getString(R.string.seven)));
		
		numberList = new ArrayList<>();
		numberList.add(getString(R.string.one));
		numberList.add(getString(R.string.two));
		numberList.add(getString(R.string.three));
		numberList.add(getString(R.string.four));
		numberList.add(getString(R.string.five));
		numberList.add(getString(R.string.six));
		numberList.add(getString(R.string.seven));
		
		pauseMark = getString(R.string.pause_mark);
	}
	
	/**
	 * 更新周视图
	 */
	private void refreshLlWeek() {
		List<Integer> weekIntList = classTimeInfo.getWeekIntList();

		String week = "";
		if (weekIntList != null && !weekIntList.isEmpty()) {
			for (Integer integer : weekIntList) {
				// Days outside 1–7 are skipped. For example, [1, 3, 5] renders as numberList
				// entries 0, 2 and 4 joined by pauseMark, and a null or empty list clears the row.
				if (integer > 0 && integer <= 7) {
					if (!week.equals("")) {
						week = week.concat(pauseMark);
					}
					week = week.concat(numberList.get(integer - 1));
				}
			}
		}
		tvRepeat.setText(week);
	}
	
	private void requestSaveClassTime(){
		// Checks run in order and stop at the first failure: empty title, title longer than 12
		// characters, then no repeat day. The request is sent only when all three pass.
		if(TextUtils.isEmpty(classTimeInfo.getTitle())){
			RequestDialogUtil.showCheck(this, R.string.class_time_title_cannot_be_empty);
		}else if(classTimeInfo.getTitle().length() > 12){
			RequestDialogUtil.showCheck(this, R.string.class_time_title_cannot_over_12);
		}else if(classTimeInfo.getWeekIntList().isEmpty()){
			RequestDialogUtil.showCheck(this, R.string.please_choose_week);
		}else{
			ResRequest rr = new ResRequest();
			// The listener runs on each state change of rr. The Getting state shows the loading
			// dialog, reusing the loadingDialog field, and a finished request closes it.
			rr.handleBlockList.add(new OnRequestStateChangeListener(){

				@Override
				public void onRequestStateChange() {
	                if (rr.state == OurRequest.ResRequestState.Getting) {
	                    loadingDialog = LoadingDialogUtil.showDialog(ClassTimeSetActivity.this, loadingDialog);
	                } else if (rr.isFinished()) {
	                    LoadingDialogUtil.closeDialog(loadingDialog);

	                    // Finish code 10000 closes this screen; any other code is shown in the
	                    // save-failure dialog.
	                    if (rr.finishCode == 10000) {
	                    	finish();
	                    }else{
	                    	RequestDialogUtil.show(ClassTimeSetActivity.this, R.string.save_class_time_fail, rr.finishCode);
	                    }
	                }
				}
				
			});
			
			AppManager.getInstance().getWatchConfigAndStatusModel().requestResSaveClassTime(rr, classTimeInfo);
		}
	}
	
	private void requestDeleteClassTime(){
		// Same loading and result handling as saving, but it sends classTimeId and uses the
		// delete-failure text.
		ResRequest rr = new ResRequest();
		rr.handleBlockList.add(new OnRequestStateChangeListener(){

			@Override
			public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ClassTimeSetActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    if (rr.finishCode == 10000) {
                    	finish();
                    }else{
                    	RequestDialogUtil.show(ClassTimeSetActivity.this, R.string.del_class_time_fail, rr.finishCode);
                    }
                }
			}
			
		});
		
		AppManager.getInstance().getWatchConfigAndStatusModel().requestResDelClassTime(rr, classTimeId);
	}
}
