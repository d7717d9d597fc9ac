/*
 * Shows the current watch's schedule reminders and lets the user add, edit, dictate and switch
 * them on or off, and turn the watch's auto-delete setting on or off. onCreate wires the voice
 * button and the RecyclerView adapter, and subscribes to two model events under this activity's
 * toString() key. It then starts the list and settings requests. Each request method builds a
 * ResRequest whose listener opens the shared loading dialog while Getting, closes it once
 * finished, and reports failures through RequestDialogUtil. The list and the toolbar icon are
 * redrawn only from the schedule-changed and config-changed events, never from a request's own
 * success branch.
 */
package com.obsalin.watch2.Iflytek.UI.Schedule;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnImageViewClickListener;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PermissionUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ScheduleActivity extends BaseActivity {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to pick out the
     * record-audio reply.
     */
    private static final int PERMISSION_CODE_RECORD_AUDIO = 202;
    /**
     * Set only by refreshSchedule from the schedule model; it is still null when the adapter is
     * built, so the adapter reports zero items until the first refresh.
     */
    private List<ScheduleInfo> scheduleInfoList;
    private ScheduleAdapter scheduleAdapter;
    // 加载对话框
    private LoadingDialog loadingDialog;
    /**
     * Its selected state mirrors the watch's auto-delete flag, and requestSetAutoDeleteSchedule
     * reads that state to choose the value to send.
     */
    private ImageView ivAutoDeleteSchedule;
    private TextView tvEmptyHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity);

        setToolbarTitle(R.string.schedule_reminder);
        ivAutoDeleteSchedule = findViewById(R.id.iv_toolbar_schedule);

        ScheduleUnderstanderButton btnRecord = findViewById(R.id.btn_record);
        RecyclerView rvSchedule = findViewById(R.id.rv_schedule);
        tvEmptyHint = findViewById(R.id.tv_empty_hint);

        if (btnRecord != null) {
            // 设置听写动作的监听事件
            btnRecord.setScheduleUnderstandListener(new ScheduleUnderstanderButton.ScheduleUnderstandListener() {
                @Override
                public void onUnderstandSuccess(ScheduleInfo scheduleInfo) {
                    // A dictated schedule opens the edit screen under the same extra key that item
                    // clicks and the add button use.
                    Intent intent = new Intent(ScheduleActivity.this, ScheduleSetActivity.class);
                    intent.putExtra("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
                    startActivity(intent);
                }

                @Override
                public void onUnderstandFail() {
                    new ConfirmDialog.Builder(ScheduleActivity.this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.understand_fail)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                @Override
                public void onNoPermission() {
                    // From M on, a rationale dialog appears first when the system asks for one,
                    // and the permission is requested after its button is tapped; otherwise the
                    // request goes out at once. Below M, nothing is requested and only a failure
                    // dialog is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean b = ActivityCompat.shouldShowRequestPermissionRationale(ScheduleActivity.this, Manifest.permission.RECORD_AUDIO);
                        if (b) {
                            // 提示弹框
                            new ConfirmDialog.Builder(ScheduleActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.tour_permission_hint)
                                    .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermission();
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            requestPermission();
                        }
                    } else {
                        // Puts the app name into the hint's format placeholder.
                        String hint = String.format(getString(R.string.record_no_permission_hint), getString(R.string.app_name));
                        // 提示弹框
                        new ConfirmDialog.Builder(ScheduleActivity.this)
                                .setTitle(R.string.record_fail)
                                .setMessage(hint)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onError() {
                    new ConfirmDialog.Builder(ScheduleActivity.this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.understand_fail)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }

        if (rvSchedule != null) {
            rvSchedule.setLayoutManager(new LinearLayoutManager(this));
            rvSchedule.setHasFixedSize(true);

            rvSchedule.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            // scheduleInfoList is still null here, so the list starts empty and is filled by
            // refreshSchedule.
            scheduleAdapter = new ScheduleAdapter(this, scheduleInfoList, R.layout.schedule_item);
            scheduleAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int adapterPosition) {
                    // 打开日程设置界面
                    Intent intent = new Intent(ScheduleActivity.this, ScheduleSetActivity.class);
                    // A new ScheduleInfo is built from the tapped item and passed on, while the
                    // switch handler below edits the list item itself.
                    ScheduleInfo scheduleInfo = new ScheduleInfo(scheduleAdapter.getItem(adapterPosition));
                    intent.putExtra("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
                    startActivity(intent);
                }
            });

            scheduleAdapter.setOnSwitchClickListener(new RecyclerViewOnImageViewClickListener() {
                @Override
                public void onImageViewClick(View v, int adapterPosition) {
                    // The position comes from the row's getAdapterPosition; getItem returns null
                    // only when the list is null or empty.
                    ScheduleInfo scheduleInfo = scheduleAdapter.getItem(adapterPosition);

                    // Status 1 becomes 0, and any other value becomes 1. The list item is changed
                    // in place before the save request is sent.
                    if (scheduleInfo.getStatus() == 1) {
                        scheduleInfo.setStatus(0);
                    } else {
                        scheduleInfo.setStatus(1);
                    }

                    requestSaveSchedule(scheduleInfo);
                }
            });

            rvSchedule.setAdapter(scheduleAdapter);
        }

        // 日程列表改变事件
        Subscription subscription = AppManager.getInstance().getScheduleModel().getScheduleInfoListChangedEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshSchedule();
            }
        });
        // Both subscriptions use this activity's toString() as key, so the single remove in
        // onDestroy drops them together.
        SubscriptionUtility.add(toString(), subscription);
        // The list-changed subscription exists before this request starts, so a change event
        // raised while it runs reaches refreshSchedule.
        requestGetScheduleList();

        // 监听当前手表配置和状态改变事件
        subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshAutoDeleteBtn();
            }
        });
        SubscriptionUtility.add(toString(), subscription);
        // Draws the icon from the config already held, without waiting for a change event.
        refreshAutoDeleteBtn();

        // Fetches the watch settings. It returns early when no watch is current.
        requestGetSets();
    }

    @Override
    protected void onDestroy() {
        // Drops this screen's event subscriptions before the base class is torn down, so later
        // events no longer touch its views.
        SubscriptionUtility.remove(toString());
        super.onDestroy();
    }

    public void onClickIvToolbarSchedule(View view) {
        // Flips the watch's auto-delete setting. The confirmation dialog and the list reload
        // follow only on success.
        requestSetAutoDeleteSchedule();
    }

    public void onClickIvAddSchedule(View view) {
        // Uses the same screen and extra key as editing. Only the ScheduleInfo passed differs: the
        // model's entry for id "-1".
        ScheduleInfo scheduleInfo = AppManager.getInstance().getScheduleModel().getScheduleInfo("-1");
        Intent intent = new Intent(this, ScheduleSetActivity.class);
        intent.putExtra("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
        startActivity(intent);
    }

    private void refreshSchedule() {
        // Swaps in the model's current list and redraws every row. The empty hint shows only when
        // that list has no items.
        scheduleInfoList = AppManager.getInstance().getScheduleModel().getScheduleInfoList();
        scheduleAdapter.setDataSet(scheduleInfoList);
        scheduleAdapter.notifyDataSetChanged();

        if (scheduleInfoList.size() > 0) {
            tvEmptyHint.setVisibility(View.GONE);
        } else {
            tvEmptyHint.setVisibility(View.VISIBLE);
        }
    }

    private void refreshAutoDeleteBtn() {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        // With no config yet, the icon keeps its current state.
        if (watchConfigInfo == null) {
            return;
        }

        if (ivAutoDeleteSchedule != null) {
            // Selected only when the flag equals 1. Any other value shows it unselected.
            ivAutoDeleteSchedule.setSelected(watchConfigInfo.getAutoDeleteTimeoutSchedule() == 1);
        }
    }

    private void requestGetScheduleList() {
        // The listener runs on each state change of this request. showDialog receives the existing
        // loadingDialog and its result is stored back, so the later closeDialog closes that same
        // dialog. All four request methods share this field.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ScheduleActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // A finishCode of 10000 needs no action here. The list itself is redrawn
                    // through the list-changed event. Any other code shows get_schedule_fail with
                    // the code.
                    if (rr.finishCode == 10000) {
                    } else {
                        RequestDialogUtil.show(ScheduleActivity.this, R.string.get_schedule_fail, rr.finishCode);
                    }
                }
            }
        });
        // The schedule model runs the request and moves rr through its states, which triggers the
        // listener above.
        AppManager.getInstance().getScheduleModel().requestResGetScheduleList(rr);
    }

    private void requestSaveSchedule(ScheduleInfo scheduleInfo) {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ScheduleActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Any finishCode other than 10000 shows save_schedule_fail with that code.
                    if (rr.finishCode == 10000) {
                    } else {
                        RequestDialogUtil.show(ScheduleActivity.this, R.string.save_schedule_fail, rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getScheduleModel().requestResSaveSchedule(rr, scheduleInfo);
    }

    private void requestSetAutoDeleteSchedule() {
        // Sends the inverse of the icon. Example: the icon is selected, so status 0 is sent, and
        // after success the dialog shows the "off" message.
        int status = ivAutoDeleteSchedule.isSelected() ? 0 : 1;

        final ResRequest rr = new ResRequest();
        // 保存该变量供finishCode判断
        final int value = status;
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ScheduleActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        // After the setting is accepted, the schedule list is fetched again and a
                        // dialog confirms the new state.
                        requestGetScheduleList();
                        String message;
                        // The message follows the value that was sent, not the icon. The icon
                        // changes only through the config-changed event.
                        if (value == 1) {
                            message = getString(R.string.auto_delete_schedule_on);
                        } else {
                            message = getString(R.string.auto_delete_schedule_off);
                        }

                        new ConfirmDialog.Builder(ScheduleActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage(message)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        RequestDialogUtil.show(ScheduleActivity.this, R.string.set_fail, rr.finishCode);
                    }
                }
            }
        });
        // Sends the new status together with the constant 7 through the watch config model.
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResPostSetsWatch(rr, status, 7);
    }

    private void requestGetSets() {
        String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        // A null or empty watch id skips the request entirely.
        if (TextUtils.isEmpty(watchId)) {
            return;
        }

        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ScheduleActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                    }
                }
            }
        });
        AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
    }

    private void requestPermission() {
        String[] perms = new String[]{Manifest.permission.RECORD_AUDIO};
        // The user's answer arrives in onRequestPermissionsResult with
        // PERMISSION_CODE_RECORD_AUDIO.
        ActivityCompat.requestPermissions(this, perms, PERMISSION_CODE_RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CODE_RECORD_AUDIO) {
            // Only one permission is requested, so only the first result is checked. An empty
            // result array, as from a cancelled prompt, shows nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String refusedPermissions = "录音";
                // Shows the refused-permission dialog. Both of its button handlers only write a
                // log line.
                PermissionUtils.updateProgressDialog(this, refusedPermissions,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("test", "!permissionAllGranted  return");
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("test", "!permissionAllGranted  return");
                            }
                        });
            }
        }
    }
}
