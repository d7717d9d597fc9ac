/*
 * Lets the user pick one watch from those the user administers and returns its id to the caller.
 * onCreate reads a preselected id from the intent, wires the confirm button, then fills
 * watchInfoList and builds the single-choice list from it. initWatchList must run before initView,
 * which reads watchInfoList. Confirming puts the chosen watch's id under INTENT_KEY_WATCH_ID with
 * RESULT_OK and closes the screen.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;

import java.util.ArrayList;
import java.util.List;

public class GroupChooseWatchActivity extends BaseActivity {

    /**
     * Id of the watch to preselect; may be null or empty.
     */
    private String watchId;

    private List<WatchInfo> watchInfoList;
    private GroupChooseWatchAdapter groupChooseWatchAdapter;
    private ImageView ivConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_choose_watch_activity);
        setToolbarTitle(R.string.choose_connected_watch);

        watchId = getIntent().getStringExtra("INTENT_KEY_WATCH_ID");

        ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The adapter shows this same watchInfoList, so its selected position indexes it
                // directly.
                intent.putExtra("INTENT_KEY_WATCH_ID", watchInfoList.get(groupChooseWatchAdapter.getSelectPosition()).getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        initWatchList();
        initView();
    }

    private void initWatchList() {
        watchInfoList = new ArrayList<>();
        // When the manager returns null or an empty list, watchInfoList stays empty and initView
        // keeps the button hidden.
        List<WatchInfo> list = AppManager.getInstance().getWatchManagerModel().getWatchInfoList();
        if (list != null && list.size() > 0) {
            // show only the watches of which user is admin
            for (WatchInfo watchInfo : list) {
                // Non-admin watches are left out, so positions here can differ from those in the
                // manager's list.
                if (watchInfo.isAdmin()) {
                    watchInfoList.add(watchInfo);
                }
            }
        } else {  // hide the confirm button
            ivConfirm.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // Covers both an empty source list and one with no admin watches.
        if (watchInfoList.size() > 0) {
            ivConfirm.setVisibility(View.VISIBLE);

            RecyclerView rvWatch = (RecyclerView) findViewById(R.id.rv_watch);
            if (rvWatch != null) {
                rvWatch.setHasFixedSize(true);
                rvWatch.setLayoutManager(new LinearLayoutManager(this));
                rvWatch.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
                rvWatch.setItemAnimator(new RecyclerViewItemAnimator());

                // Defaults to the first row when watchId is empty or matches no watch; e.g. an id
                // matching the third entry gives 2.
                int selectPosition = 0;
                if (!TextUtils.isEmpty(watchId)) {
                    for (int i = 0; i < watchInfoList.size(); ++i) {
                        if (watchId.equals(watchInfoList.get(i).getId())) {
                            selectPosition = i;
                            break;
                        }
                    }
                }
                groupChooseWatchAdapter = new GroupChooseWatchAdapter(this, watchInfoList, selectPosition);
                rvWatch.setAdapter(groupChooseWatchAdapter);
            }
        } else {
            ivConfirm.setVisibility(View.GONE);
        }
    }

}
