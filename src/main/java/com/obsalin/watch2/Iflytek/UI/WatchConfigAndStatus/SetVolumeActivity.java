/*
 * Lets the user pick a watch volume level with a SeekBar or down/up buttons and sends it to the
 * current watch. currentVolumeLevel is the one shared value: the SeekBar listener, the buttons and
 * refreshUI all write it, and refreshVolumeLevel pushes it back into the SeekBar. On create the
 * screen shows the cached watch config, asks for fresh settings, and re-renders each time the
 * config-change event fires. Tapping the toolbar confirm icon sends the level, and the screen
 * closes only when that request finishes with code 10000.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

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
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import rx.Subscription;
import rx.functions.Action1;

public class SetVolumeActivity extends BaseActivity {
    // region 参数设置
    private static final int MIN_VOLUME_LEVEL = 1;
    private static final int MAX_VOLUME_LEVEL = 6;
    // endregion

    // region Loading Dialog 控制
    private LoadingDialog loadingDialog;
    // endregion

    // region UI
    private SeekBar sbVolumeLevel;
    // endregion

    // region 控制变量
    private int currentVolumeLevel = MIN_VOLUME_LEVEL;
    // endregion

    // region 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_set_volume_activity);

        setToolbarTitle(R.string.watch_volume);

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        sbVolumeLevel = (SeekBar) findViewById(R.id.sb_volume_level);
        sbVolumeLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress at or below the minimum is forced back to 1, so dragging to 0 snaps the
                // thumb to 1.
                if (progress <= MIN_VOLUME_LEVEL) {
                    seekBar.setProgress(MIN_VOLUME_LEVEL);
                }

                // The level mirrors the progress with the same floor, e.g. progress 0 gives 1 and
                // progress 4 gives 4; no upper clamp is applied here.
                currentVolumeLevel = progress < MIN_VOLUME_LEVEL ? MIN_VOLUME_LEVEL : progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 事件订阅
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshUI();
            }
        });
        SubscriptionUtility.add(toString(), subscription);

        // Shows the cached value right away, before the settings request below has finished.
        refreshUI();
        requestGetSets();

        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever level is current at the tap, including one the user never
                // changed.
                requestSetVolume();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same key as the add in onCreate, releasing the config-change subscription
        // registered there.
        SubscriptionUtility.remove(toString());
    }
    // endregion

    // region UI控制
    public void onClickIvVolumeDown(View view) {
        // Decrease stops at 1, e.g. 2 goes to 1 and a further tap does nothing.
        if (currentVolumeLevel > 1) {
            --currentVolumeLevel;

            refreshVolumeLevel();
        }
    }

    public void onClickIvVolumeUp(View view) {
        // Increase stops at MAX_VOLUME_LEVEL, so 6 stays 6.
        if (currentVolumeLevel < MAX_VOLUME_LEVEL) {
            ++currentVolumeLevel;

            refreshVolumeLevel();
        }
    }

    /**
     * Writing the level into the SeekBar also fires onProgressChanged when the value changes,
     * which reapplies the minimum.
     */
    private void refreshVolumeLevel() {
        // 更新SeekBar的进度
        sbVolumeLevel.setProgress(currentVolumeLevel);
    }

    private void refreshUI() {
        // Out-of-range config volumes are clamped before display, e.g. 0 shows as 1 and 9 as 6;
        // with no config yet the screen keeps its current level.
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (null != watchConfigInfo) {
            int tempVolumeLevel = watchConfigInfo.getVolume();

            if (tempVolumeLevel < MIN_VOLUME_LEVEL) {
                currentVolumeLevel = MIN_VOLUME_LEVEL;
            } else if (tempVolumeLevel > MAX_VOLUME_LEVEL) {
                currentVolumeLevel = MAX_VOLUME_LEVEL;
            } else {
                currentVolumeLevel = tempVolumeLevel;
            }

            refreshVolumeLevel();
        }
    }
    // endregion

    // region 请求数据
    private void requestGetSets() {
        // Settings are fetched only when a current watch id is set; otherwise nothing is requested
        // and no dialog appears.
        String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        if (!TextUtils.isEmpty(currentWatchId)) {
            final ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    // The loading dialog is shown while the request is in the Getting state and
                    // closed once it finishes; any finish code other than 10000 shows the
                    // get-settings failure dialog with that code.
                    if (rr.state == OurRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(SetVolumeActivity.this, loadingDialog);
                    } else if (rr.isFinished()) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(SetVolumeActivity.this, R.string.get_sets_fail, rr.finishCode);
                        }
                    }
                }
            });

            AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
        }
    }

    /**
     * Only code 10000 closes the screen; any other code keeps it open with the failure dialog so
     * the user can try again.
     */
    private void requestSetVolume() {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(SetVolumeActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    if (rr.finishCode == 10000) {
                        finish();
                    } else {
                        RequestDialogUtil.show(SetVolumeActivity.this, R.string.volume_set_fail, rr.finishCode);
                    }
                }
            }
        });

        // The level is read when the request is made, so changes made while it runs are not sent.
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetVolume(rr, currentVolumeLevel);
    }
    // endregion
}
