/*
 * Lists the watch's class-time entries kept by the watch config model and opens
 * ClassTimeSetActivity either to edit an entry or to add a new one. Rows are rebuilt from the
 * model's list in onCreate and again each time the model's change event fires, and onCreate also
 * starts the server request. The subscription is stored under this activity's toString key and
 * removed in onDestroy. A row click maps the row position to classTimeInfoList, which
 * refreshClassTimeList keeps in the same order as itemList.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 上课时间列表：手表在这些时间段静音；点一项编辑，点标题栏的添加新建
 */
public class ClassTimeActivity extends BaseActivity {

    /**
     * Indexed by weekday - 1, so week values 1 to 7 pick the seven names; any value outside 1..7
     * throws ArrayIndexOutOfBoundsException in refreshClassTimeList.
     */
    private static final int[] WEEK_NAME_RES_IDS = {R.string.week_number_1, R.string.week_number_2, R.string.week_number_3,
            R.string.week_number_4, R.string.week_number_5, R.string.week_number_6, R.string.week_number_7};

    /**
     * The same list instance is given to the adapter, so refreshes clear and refill it rather than
     * replacing it.
     */
    private final List<RecyclerViewItem> itemList = new ArrayList<>();
    /**
     * Replaced on every refresh; row positions index into it, so it must be rebuilt together with
     * itemList.
     */
    private List<ClassTimeInfo> classTimeInfoList = new ArrayList<>();
    private RecyclerViewAdapter adapter;
    private TextView tvEmptyHint;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_classtime_activity);
        setToolbarTitle(R.string.class_time);

        ImageView ivAdd = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setImageResource(R.drawable.toolbar_add);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button passes "-1" where a row click passes the id of its entry.
                openClassTimeSet("-1");
            }
        });

        tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
        RecyclerView rvClassTime = (RecyclerView) findViewById(R.id.rv_classtime);
        rvClassTime.setLayoutManager(new LinearLayoutManager(this));
        rvClassTime.addItemDecoration(new RecyclerViewListDecoration(this, 1));
        adapter = new RecyclerViewAdapter(this, itemList, 0, R.layout.watch_classtime_item);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row position n is entry n because both lists are filled in the same loop.
                openClassTimeSet(classTimeInfoList.get(position).getId());
            }
        });
        rvClassTime.setAdapter(adapter);

        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel()
                .getClassTimeInfoListChangeEvent().subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshClassTimeList();
                    }
                });
        // Keyed by this instance's toString so that onDestroy removes exactly this subscription.
        SubscriptionUtility.add(this.toString(), subscription);

        // Shows whatever the model already holds before the request starts.
        refreshClassTimeList();
        requestGetClassTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
    }

    private void openClassTimeSet(String classTimeId) {
        Intent intent = new Intent(this, ClassTimeSetActivity.class);
        intent.putExtra("INTENT_KEY_CLASSTIME_ID", classTimeId);
        startActivity(intent);
    }

    /**
     * Each row: the title, then "08:00-09:00 周一、周三".
     */
    private void refreshClassTimeList() {
        List<ClassTimeInfo> list = AppManager.getInstance().getWatchConfigAndStatusModel().getClassTimeInfoList();
        // A null list from the model is treated as empty, which leaves itemList empty and shows
        // the empty hint.
        classTimeInfoList = list == null ? new ArrayList<ClassTimeInfo>() : list;
        itemList.clear();
        for (ClassTimeInfo info : classTimeInfoList) {
            StringBuilder content = new StringBuilder();
            // Begin and end times are in seconds and are multiplied by 1000 for Date: 28800
            // becomes 28800000 ms, which is then formatted with CLASSTIME_SDF.
            content.append(ClassTimeInfo.CLASSTIME_SDF.format(new Date(info.getBeginTime() * 1000)))
                    .append("-")
                    .append(ClassTimeInfo.CLASSTIME_SDF.format(new Date(info.getEndTime() * 1000)));
            // The first weekday follows a space and each later one follows the pause_mark string;
            // for weekdays [1, 3] this appends " ", name 1, pause_mark, name 3.
            String separator = " ";
            for (int weekDay : info.getWeekIntList()) {
                content.append(separator).append(getString(WEEK_NAME_RES_IDS[weekDay - 1]));
                separator = getString(R.string.pause_mark);
            }
            RecyclerViewItem item = new RecyclerViewItem();
            item.setTitle(info.getTitle());
            item.setContent(content.toString());
            item.setIsEndImageExists(true);
            itemList.add(item);
        }
        // Called after the list is fully rebuilt, so the adapter never sees a half-filled list.
        adapter.notifyDataSetChanged();
        tvEmptyHint.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void requestGetClassTime() {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ClassTimeActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // A successful result needs no handling here; only failures show a dialog.
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(ClassTimeActivity.this, R.string.get_classtime_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetClassTime(rr);
    }
}
