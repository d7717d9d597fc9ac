/*
 * Lets the user pick a class's start and end time of day on four wheels, and returns both as
 * seconds. The values come from the intent, or from saved state after recreation, and initView
 * turns them into hour and minute wheel positions. Both the confirm handler and
 * onSaveInstanceState convert the wheel positions back by building a calendar on 2 January 1970 in
 * the default time zone, so every result lies on that one day.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 上课时间设置 上课时间选择页面,时间的格式为xx:xx
 */
public class ClassTimeSetTimeActivity extends BaseActivity {
	/**
	 * Seconds since the epoch. Only the hour and minute in the default time zone are used when
	 * placing the wheels.
	 */
	private Long beginTime;
	private Long endTime;

	private WheelView wvHourBegin, wvMinuteBegin;
	private WheelView wvHourEnd, wvMinuteEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.classtime_set_time_activity);

		// Saved state takes priority over the intent, so a recreated screen keeps the wheel
		// positions stored by onSaveInstanceState.
		if (savedInstanceState != null) {
			beginTime = savedInstanceState.getLong("INTENT_KEY_CALSSTIME_BEGINTIME");
			endTime = savedInstanceState.getLong("INTENT_KEY_CALSSTIME_ENDTIME");
		} else {
			beginTime = getIntent().getLongExtra("INTENT_KEY_CALSSTIME_BEGINTIME", 0);
			endTime = getIntent().getLongExtra("INTENT_KEY_CALSSTIME_ENDTIME", 0);
		}

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 开始时间
		GregorianCalendar calendarBegin = new GregorianCalendar(1970, 0, 2, wvHourBegin.getCurrentItem(),
				wvMinuteBegin.getCurrentItem());
		// Wheels at 8 and 30 give 8:30 on 2 January 1970 local time, and the milliseconds are
		// divided by 1000 to get seconds. Using the second day keeps the result positive for any
		// zone offset under one day.
		beginTime = calendarBegin.getTimeInMillis() / 1000;
		
		// 结束时间
		GregorianCalendar calendarEnd = new GregorianCalendar(1970, 0, 2, wvHourEnd.getCurrentItem(),
				wvMinuteEnd.getCurrentItem());
		endTime = calendarEnd.getTimeInMillis() / 1000;

		outState.putLong("INTENT_KEY_CALSSTIME_BEGINTIME", beginTime);
		outState.putLong("INTENT_KEY_CALSSTIME_ENDTIME", endTime);

	}

	private void initView() {
		setToolbarTitle(R.string.time);
		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
		ivConfirm.setVisibility(View.VISIBLE);
		ivConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开始时间
				GregorianCalendar calendarBegin = new GregorianCalendar(1970, 0, 2, wvHourBegin.getCurrentItem(),
						wvMinuteBegin.getCurrentItem());
				beginTime = calendarBegin.getTimeInMillis() / 1000;
				// 结束时间
				GregorianCalendar calendarEnd = new GregorianCalendar(1970, 0, 2, wvHourEnd.getCurrentItem(),
						wvMinuteEnd.getCurrentItem());
				endTime = calendarEnd.getTimeInMillis() / 1000;
				// Both times lie on the same day, so this compares time of day only. A range such
				// as 23:00 to 01:00, or equal times, is refused with a hint dialog and nothing is
				// returned.
				if (beginTime >= endTime) {
					new ConfirmDialog.Builder(ClassTimeSetTimeActivity.this).setTitle(R.string.hint)
							.setMessage(R.string.begin_time_later_than_end_time)
							.setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				} else {
					// Results use the same keys the caller sent, and the caller matches them with
					// request code 7.
					Intent intent = new Intent();
					intent.putExtra("INTENT_KEY_CALSSTIME_BEGINTIME", beginTime);
					intent.putExtra("INTENT_KEY_CALSSTIME_ENDTIME", endTime);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// Seconds times 1000 give the Date from which the local hour and minute are read.
		Date begin = new Date(beginTime * 1000);
		Date end = new Date(endTime * 1000);
		// 开始时间
		Calendar calendarBegin = Calendar.getInstance();
		calendarBegin.setTime(begin);
		// 结束时间
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTime(end);

		wvHourBegin = (WheelView) findViewById(R.id.wv_hour_begin);
		wvMinuteBegin = (WheelView) findViewById(R.id.wv_minute_begin);

		wvHourEnd = (WheelView) findViewById(R.id.wv_hour_end);
		wvMinuteEnd = (WheelView) findViewById(R.id.wv_minute_end);
		
		// Wheel positions equal the values (0–23 for hours, 0–59 for minutes), so getCurrentItem
		// reads the hour or minute back directly. The cyclic wheels wrap from 59 to 0.
		wvHourBegin.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		wvHourBegin.setCurrentItem(calendarBegin.get(Calendar.HOUR_OF_DAY));
		wvHourBegin.setVisibleItems(3);
		wvHourBegin.setCyclic(true);
		
		wvMinuteBegin.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
		wvMinuteBegin.setCurrentItem(calendarBegin.get(Calendar.MINUTE));
		wvMinuteBegin.setVisibleItems(3);
		wvMinuteBegin.setCyclic(true);
		
		wvHourEnd.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		wvHourEnd.setCurrentItem(calendarEnd.get(Calendar.HOUR_OF_DAY));
		wvHourEnd.setVisibleItems(3);
		wvHourEnd.setCyclic(true);
		
		wvMinuteEnd.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
		wvMinuteEnd.setCurrentItem(calendarEnd.get(Calendar.MINUTE));
		wvMinuteEnd.setVisibleItems(3);
		wvMinuteEnd.setCyclic(true);
	}

}
