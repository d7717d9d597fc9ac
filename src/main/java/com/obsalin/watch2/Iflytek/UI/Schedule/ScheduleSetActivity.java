/*
 * Editor for one schedule: content text, a date and time picked on five wheels, and a repeat mode
 * that is either a single date (repeat 0) or a set of weekdays 1–7 (repeat 1) chosen through
 * SelectActivity. onCreate loads the ScheduleInfo from saved state or the intent, initData builds
 * weekday labels and initView wires views and seeds the wheels from the stored timestamp, so
 * scheduleInfo must be non-null by then. Year and month wheel changes re-run updateDays to fit the
 * day wheel to the month length. Confirm validates input, writes content and timestamp into
 * scheduleInfo and sends a save request, while delete sends only the id. A watch-change
 * subscription is keyed by toString() and removed in onDestroy.
 */
package com.obsalin.watch2.Iflytek.UI.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.OnWheelChangedListener;
import com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.SelectActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ScheduleSetActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener
{
    // UI
    private Button btnWeek;
    /**
     * btnWeek and btnDate act as a two-way toggle; whichever is selected matches scheduleInfo's
     * repeat value and decides whether llWeek or llDate is visible.
     */
    private Button btnDate;
    private LinearLayout llWeekDate;
    private LinearLayout llWeek;
    private LinearLayout llDate;
    private LoadingDialog loadingDialog;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMinute;
    private TextView tvWeek;
    private EditText etContent;

    // Data
    private ArrayList<String> selectableDayList;
    /**
     * Short labels at positions 0–6 for weekday values 1–7, used by refreshLlWeek to spell out the
     * chosen days.
     */
    private ArrayList<String> numberList;
    private ScheduleInfo scheduleInfo;
    /**
     * Separator placed between weekday labels, not before the first.
     */
    private String pauseMark;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_set_activity);

        // init data
        if (savedInstanceState != null) {
            scheduleInfo = savedInstanceState.getParcelable("INTENT_KEY_SCHEDULE_INFO");
        } else {
            scheduleInfo = getIntent().getParcelableExtra("INTENT_KEY_SCHEDULE_INFO");
        }

        initData();
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the subscription registered in initView under the same toString() key, so the
        // watch-change callback stops reaching this screen.
        SubscriptionUtility.remove(toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.iv_toolbar_next_step: {
                // Each failed check shows a dialog and breaks out before scheduleInfo is touched,
                // so a rejected confirm leaves the schedule unchanged.
                String content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    RequestDialogUtil.showCheck(this, R.string.schedule_content_cannot_be_empty);
                    break;
                }

                // Content longer than 20 characters is rejected; exactly 20 passes.
                if (content.length() > 20) {
                    RequestDialogUtil.showCheck(this, R.string.schedule_content_cannot_over_20);
                    break;
                }

                scheduleInfo.setContent(content);
                // getInstance starts at the current moment, so only year through minute are
                // replaced and seconds and milliseconds keep their current values.
                Calendar calendar = Calendar.getInstance();
                // The year wheel's item 0 is 1900, so item 124 becomes 2024; the month item is
                // already 0-based like Calendar.MONTH and the day item is shifted by one.
                calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
                calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
                calendar.set(Calendar.DATE, wvDay.getCurrentItem() + 1);
                calendar.set(Calendar.HOUR_OF_DAY, wvHour.getCurrentItem());
                calendar.set(Calendar.MINUTE, wvMinute.getCurrentItem());
                // A one-off schedule must not lie in the past, while a weekly one needs at least
                // one weekday; other repeat values skip both checks.
                if (scheduleInfo.getRepeat() == 0) {
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        RequestDialogUtil.showCheck(this, R.string.schedule_cannot_before_now);
                        break;
                    }
                } else if (scheduleInfo.getRepeat() == 1) {
                    if (scheduleInfo.getWeekIntList().isEmpty()) {
                        RequestDialogUtil.showCheck(this, R.string.repeat_schedule_must_set_weekday);
                        break;
                    }
                }
                // Stored in seconds; the division drops the milliseconds.
                scheduleInfo.setDateTime(calendar.getTimeInMillis() / 1000);

                requestSaveSchedule(scheduleInfo);
                break;
            }

            case R.id.ll_week: {
                Intent intentSelectRepeatDays = new Intent(this, SelectActivity.class);
                intentSelectRepeatDays.putExtra("INTENT_KEY_TITLE_RES_ID", R.string.week);
                intentSelectRepeatDays.putExtra("INTENT_KEY_IS_SINGLE_SELECT", false);
                intentSelectRepeatDays.putStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST", selectableDayList);

                // Stored weekdays are 1–7 but SelectActivity works with positions 0–6, so each
                // value is shifted down before being passed as the preselection; e.g. [1, 3] is
                // sent as [0, 2].
                List<Integer> selectedDayList = scheduleInfo.getWeekIntList();
                if (selectedDayList != null && !selectedDayList.isEmpty()) {
                    // 1~7 -> 0~6
                    for (int i = 0; i < selectedDayList.size(); i++) {
                        selectedDayList.set(i, selectedDayList.get(i) - 1);
                    }
                    intentSelectRepeatDays.putIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST", (ArrayList<Integer>) selectedDayList);
                }
                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(intentSelectRepeatDays, 0);
                break;
            }

            case R.id.btn_week:
                // The guard makes a second click on the already active mode do nothing; initView's
                // performClick also goes through here to set the first state.
                if (!btnWeek.isSelected()) {
                    btnWeek.setSelected(true);
                    btnDate.setSelected(false);
                    llWeek.setVisibility(View.VISIBLE);
                    llDate.setVisibility(View.GONE);
                    scheduleInfo.setRepeat(1);
                }
                break;

            case R.id.btn_date:
                if (!btnDate.isSelected()) {
                    btnDate.setSelected(true);
                    llWeek.setVisibility(View.GONE);
                    llDate.setVisibility(View.VISIBLE);
                    btnWeek.setSelected(false);
                    scheduleInfo.setRepeat(0);
                }
                break;

            case R.id.btn_delete_schedule:
                requestDeleteSchedule();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Anything but RESULT_OK, such as backing out of the picker, leaves the weekdays
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    ArrayList<Integer> selectWeekDays = data.getIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST");
                    // 0~6 -> 1~7
                    for (int i = 0; i < selectWeekDays.size(); i++) {
                        selectWeekDays.set(i, selectWeekDays.get(i) + 1);
                    }
                    scheduleInfo.setWeekByIntList(selectWeekDays);
                    refreshLlWeek();
                    break;
                }
            }
        }
    }

    private void initData()
    {
        selectableDayList = new ArrayList<>();
        // Seven entries in order; list position i stands for weekday value i + 1, matching the
        // shifts in onClick and onActivityResult.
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

    private void initView()
    {
        // An id of "-1" marks an unsaved schedule; it picks the title here and hides the delete
        // button further down.
        if (scheduleInfo.getId().equals("-1")) {
            setToolbarTitle(R.string.new_schedule);
        } else {
            setToolbarTitle(R.string.edit_schedule);
        }

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        btnWeek = (Button) findViewById(R.id.btn_week);
        btnDate = (Button) findViewById(R.id.btn_date);
        llWeekDate = (LinearLayout) findViewById(R.id.ll_week_date);
        llWeek = (LinearLayout) findViewById(R.id.ll_week);
        llDate = (LinearLayout) findViewById(R.id.ll_date);
        wvYear = (WheelView) findViewById(R.id.wv_year);
        wvMonth = (WheelView) findViewById(R.id.wv_month);
        wvDay = (WheelView) findViewById(R.id.wv_day);
        wvHour = (WheelView) findViewById(R.id.wv_hour);
        wvMinute = (WheelView) findViewById(R.id.wv_minute);
        Button btnDeleteSchedule = (Button) findViewById(R.id.btn_delete_schedule);
        tvWeek = (TextView) llWeek.findViewById(R.id.tv_item_content);
        etContent = (EditText) findViewById(R.id.et_content);

        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(this);
        btnWeek.setOnClickListener(this);
        btnDate.setOnClickListener(this);

        // Clicking instead of setting fields keeps button selection, row visibility and
        // scheduleInfo's repeat in step; any repeat other than 1 falls back to date mode and is
        // reset to 0.
        if (scheduleInfo.getRepeat() == 1) {
            btnWeek.performClick();
        } else {
            btnDate.performClick();
        }

        ((TextView) llWeek.findViewById(R.id.tv_item_title)).setText(R.string.week);
        llWeek.setOnClickListener(this);

        refreshLlWeek();

        refreshContent();

        // for selecting date
        Date date = new Date(scheduleInfo.getDateTime() * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int startYear = 1900;
        // The year wheel covers 1900 up to ten years past the current year and wraps around.
        int endYear = Calendar.getInstance().get(Calendar.YEAR) + 10;
        wvYear.setViewAdapter(new NumericWheelAdapter(this, startYear, endYear));
        // The wheel item is the year offset from 1900, the inverse of the conversion in onClick.
        wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - 1900);
        wvYear.setVisibleItems(3);
        wvYear.setCyclic(true);
        wvYear.addChangingListener(this);

        wvMonth.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
        // Calendar.MONTH is 0-based, so it is the item index of the 1–12 adapter without a shift.
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        wvMonth.setVisibleItems(3);
        wvMonth.setCyclic(true);
        wvMonth.addChangingListener(this);

        // day
        updateDays();
        // The day wheel's adapter is built by updateDays from the year and month items just set,
        // so the day position is only applied once the month's length is known.
        wvDay.setCurrentItem(calendar.get(Calendar.DATE) - 1);
        wvDay.setVisibleItems(3);
        wvDay.setCyclic(true);

        wvHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        wvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        wvHour.setVisibleItems(3);
        wvHour.setCyclic(true);

        wvMinute.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
        wvMinute.setCurrentItem(calendar.get(Calendar.MINUTE));
        wvMinute.setVisibleItems(3);
        wvMinute.setCyclic(true);

        // Delete is offered only for schedules that already have a server id.
        if (!scheduleInfo.getId().equals("-1")) {
            btnDeleteSchedule.setVisibility(View.VISIBLE);
            btnDeleteSchedule.setOnClickListener(this);
        }

        // Every current-watch-id change re-runs showOrHideLlWeek; the subscription is stored under
        // this activity's toString() so onDestroy can remove it.
        Subscription subscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent()
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer)
                {
                    showOrHideLlWeek();
                }
            });
        SubscriptionUtility.add(toString(), subscription);

        showOrHideLlWeek();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        updateDays();
    }

    /**
     * The weekday/date block is shown no matter which watch is current.
     */
    private void showOrHideLlWeek()
    {
        llWeekDate.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the labels of valid weekdays in list order, e.g. [1, 3] becomes label one, separator,
     * label three; values outside 1–7 are skipped and an empty or null list clears the text.
     */
    private void refreshLlWeek()
    {
        List<Integer> weekIntList = scheduleInfo.getWeekIntList();
        String week = "";
        if (weekIntList != null && !weekIntList.isEmpty()) {
            for (Integer integer : weekIntList) {
                if (integer > 0 && integer <= 7) {
                    if (!week.equals("")) {
                        week = week.concat(pauseMark);
                    }
                    week = week.concat(numberList.get(integer - 1));
                }
            }
        }
        tvWeek.setText(week);
    }

    private void refreshContent()
    {
        etContent.setText(scheduleInfo.getContent());
        // Puts the cursor after the existing text.
        etContent.setSelection(etContent.length());
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
        calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
        // Setting day 1 before reading the maximum avoids a roll-over: today being the 31st with
        // February selected would otherwise normalise to March and report March's length.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int maxDays = calendar.getActualMaximum(Calendar.DATE);
        wvDay.setViewAdapter(new NumericWheelAdapter(ScheduleSetActivity.this, 1, maxDays));
        // Keeps the chosen day within the new month, e.g. day 31 becomes 28 for a non-leap
        // February.
        int curDay = Math.min(maxDays, wvDay.getCurrentItem() + 1);
        wvDay.setCurrentItem(curDay - 1, true);
    }

    /**
     * On code 10000 the screen sets RESULT_OK before finishing, so a caller started for result can
     * tell the save went through.
     */
    private void requestSaveSchedule(final ScheduleInfo scheduleInfo)
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange()
            {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ScheduleSetActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        RequestDialogUtil.show(ScheduleSetActivity.this, R.string.save_schedule_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getScheduleModel().requestResSaveSchedule(rr, scheduleInfo);
    }

    /**
     * Unlike save, a successful delete finishes without setting a result.
     */
    private void requestDeleteSchedule()
    {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange()
            {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ScheduleSetActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        finish();
                    } else {
                        RequestDialogUtil.show(ScheduleSetActivity.this, R.string.delete_schedule_fail, rr.finishCode);
                    }
                }
            }
        });
        // Only the id is sent; the edits on screen are not used.
        AppManager.getInstance().getScheduleModel().requestResDeleteSchedule(rr, scheduleInfo.getId());
    }
}
