/*
 * Lets the user choose how a fence reminds, from a single-choice list whose position becomes the
 * fence type. Choosing a timed way (position 0 or 1) shows the hour and minute wheels and the
 * weekday line. Weekdays are picked in SelectActivity and kept on the fence as 1 to 7. The fence
 * arrives as a Serializable extra, is changed in place, and on confirm is returned with RESULT_OK
 * under the same key.
 */
package com.obsalin.watch2.Iflytek.UI.Map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.Iflytek.UI.Shared.SelectActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.SelectSingleAdapter;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 围栏的提醒方式：每周定时未进入（0）、每周定时未离开（1）、进入时（2）、离开时（3）；
 * 定时的两种还要选时间与星期。确认后把围栏交回 ElectronicFenceSetActivity
 */
public class ElectronicFenceSetRemindWayActivity extends BaseActivity {

    /**
     * Index i holds the name for weekday i + 1, so weekdays 1 to 7 map to indexes 0 to 6.
     */
    private static final int[] WEEK_NAME_RES_IDS = {R.string.week_number_1, R.string.week_number_2, R.string.week_number_3,
            R.string.week_number_4, R.string.week_number_5, R.string.week_number_6, R.string.week_number_7};

    private ElectronicFenceInfo electronicFenceInfo;
    private SelectSingleAdapter remindWayAdapter;
    private LinearLayout llTriggerTime;
    private WheelView wvHour;
    private WheelView wvMinute;
    private TextView tvWeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_fence_set_remind_way_activity);
        setToolbarTitle(R.string.remind_way);

        // The fence must be present in the intent, because every later step reads it without a
        // null check.
        electronicFenceInfo = (ElectronicFenceInfo) getIntent().getSerializableExtra("INTENT_KEY_ELECTRONICFENCE_INFO");

        List<String> remindWayList = Arrays.asList(getString(R.string.weekly_custom_entered_area),
                getString(R.string.weekly_custom_leaved_area), getString(R.string.when_entered_area),
                getString(R.string.when_leave_area));
        RecyclerView rvRemindWay = (RecyclerView) findViewById(R.id.rv_remind_way);
        rvRemindWay.setLayoutManager(new LinearLayoutManager(this));
        rvRemindWay.setItemAnimator(new RecyclerViewItemAnimator());
        // The starting selection is the fence's current type. Overriding setSelectPosition makes
        // each change of selection show or hide the time section at once.
        remindWayAdapter = new SelectSingleAdapter(this, remindWayList, electronicFenceInfo.getType()) {
            @Override
            public void setSelectPosition(int selectPosition) {
                super.setSelectPosition(selectPosition);
                refreshTriggerTimeVisibility();
            }
        };
        rvRemindWay.setAdapter(remindWayAdapter);

        llTriggerTime = (LinearLayout) findViewById(R.id.ll_trigger_time);
        wvHour = (WheelView) findViewById(R.id.wv_hour);
        wvMinute = (WheelView) findViewById(R.id.wv_minute);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        wvHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        wvHour.setCyclic(true);
        wvHour.setVisibleItems(3);
        wvMinute.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
        wvMinute.setCyclic(true);
        wvMinute.setVisibleItems(3);
        // A trigger time of "08:30" splits into "08" and "30" and sets the wheels to items 8 and
        // 30. Both wheel adapters start at 0, so the item index equals the value. A null time
        // becomes "null", splits into one part and leaves the wheels as they are.
        String[] time = String.valueOf(electronicFenceInfo.getTriggerTime()).split(":");
        if (time.length == 2) {
            wvHour.setCurrentItem(Integer.parseInt(time[0].trim()));
            wvMinute.setCurrentItem(Integer.parseInt(time[1].trim()));
        }

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // refreshTriggerTimeVisibility does nothing while llTriggerTime is null, so this call sets
        // the first visibility once the views are found.
        refreshTriggerTimeVisibility();
        refreshWeek();
    }

    private boolean isTimed() {
        return remindWayAdapter.getSelectPosition() == 0 || remindWayAdapter.getSelectPosition() == 1;
    }

    private void refreshTriggerTimeVisibility() {
        if (llTriggerTime != null) {
            llTriggerTime.setVisibility(isTimed() ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshWeek() {
        StringBuilder week = new StringBuilder();
        // Joins the weekday names with the pause_mark string, so weekdays 1 and 3 give the first
        // name, the mark, then the third name. An empty list leaves the text blank, and every
        // value must be 1 to 7 to index WEEK_NAME_RES_IDS.
        for (int weekDay : electronicFenceInfo.getWeekIntList()) {
            if (week.length() > 0) {
                week.append(getString(R.string.pause_mark));
            }
            week.append(getString(WEEK_NAME_RES_IDS[weekDay - 1]));
        }
        tvWeek.setText(week.toString());
    }

    // 选择星期
    public void onClickTvWeek(View view) {
        ArrayList<String> weekNames = new ArrayList<>();
        for (int resId : WEEK_NAME_RES_IDS) {
            weekNames.add(getString(resId));
        }
        // SelectActivity works with 0-based positions, so each stored weekday is lowered by one
        // here and raised again in onActivityResult.
        ArrayList<Integer> selected = new ArrayList<>();
        for (int weekDay : electronicFenceInfo.getWeekIntList()) {
            selected.add(weekDay - 1);
        }
        Intent intent = new Intent(this, SelectActivity.class);
        intent.putExtra("INTENT_KEY_TITLE_RES_ID", R.string.week);
        intent.putExtra("INTENT_KEY_IS_SINGLE_SELECT", false);
        intent.putStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST", weekNames);
        intent.putIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST", selected);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the weekday picker; a cancel or missing data keeps the old weekdays.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            List<Integer> weekDays = new ArrayList<>();
            for (int position : data.getIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST")) {
                weekDays.add(position + 1);
            }
            electronicFenceInfo.setWeekByIntList(weekDays);
            refreshWeek();
        }
    }

    private void confirm() {
        // The type is written before the weekday check, so a blocked confirm has already changed
        // the fence object even though nothing is returned.
        electronicFenceInfo.setType(remindWayAdapter.getSelectPosition());
        if (isTimed()) {
            // Timed reminders need at least one weekday; the dialog stops the confirm and the
            // screen stays open.
            if (electronicFenceInfo.getWeekIntList().isEmpty()) {
                RequestDialogUtil.showCheck(this, R.string.please_choose_week);
                return;
            }
            // Zero-padded, so hour 7 and minute 5 give "07:05". Non-timed ways keep whatever
            // trigger time the fence already had.
            electronicFenceInfo.setTriggerTime(String.format(Locale.getDefault(), "%02d:%02d",
                    wvHour.getCurrentItem(), wvMinute.getCurrentItem()));
        }
        Intent data = new Intent();
        data.putExtra("INTENT_KEY_ELECTRONICFENCE_INFO", electronicFenceInfo);
        setResult(RESULT_OK, data);
        finish();
    }
}
