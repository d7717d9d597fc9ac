/*
 * Shows one chat group's messages, records voice notes and plays them back with a frame animation
 * on the tapped row. The group id comes from the launch intent, and requests go through the app's
 * chat model. The list on screen is rebuilt only when the model's change event fires, not by the
 * request callbacks. A recording is uploaded to cloud storage and the returned file id is sent as
 * the message content; playback downloads by that id when no local file exists. One MediaPlayer
 * and one animation serve all rows, and a handler polls for new messages from resume until stop.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.cloud.storage.CloudStorage;
import com.iflytek.cloud.storage.HttpResponseListener;
import com.iflytek.cloud.storage.listener.TokenListener;
import com.iflytek.cloud.storage.parameters.ResponseParameters;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.Iflytek.Model.Chat.GroupInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurFrameAnimation;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnLayoutClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PermissionUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class ChatActivity extends BaseActivity {
    /**
     * Read once from the INTENT_KEY_GROUP_ID extra; every model lookup and request here is scoped
     * by it, and a missing extra leaves it null for all of them.
     */
    private String groupId;
    private GroupInfo groupInfo;
    private LoadingDialog loadingDialog;
    private RecyclerView rvChatMsgList;
    /**
     * Replaced wholesale by initChatMsgInfoList; the row click listener indexes it by adapter
     * position, so it must be the same list the adapter holds.
     */
    private List<ChatMsgInfo> chatMsgInfoList;
    private ChatMsgAdapter chatMsgAdapter;
    private ChatAudioRecordButton chatAudioRecordButton;

    /**
     * This is the first poll after resume, at 30 * 1000 ms = 30 s.
     */
    private static final long REFRESH_CHAT_MSG_TIMER_DELAY = 30 * 1000;
    /**
     * Measured from the finish of one poll request to the next post, because the next poll is
     * scheduled only in the previous request's finish callback.
     */
    private static final long REFRESH_CHAT_MSG_TIMER_PERIOD = 30 * 1000;

    /**
     * One shared instance, so removeCallbacks can cancel whichever post is pending.
     */
    private ChatActivity.RefreshChatMsgRunnable refreshChatMsgRunnable = new ChatActivity.RefreshChatMsgRunnable();
    /**
     * Checked when a poll finishes; clearing it ends the chain even while a request is in flight.
     */
    private boolean isRefreshChatMsgTimerOn = false;

    /**
     * Matched in onRequestPermissionsResult to pick out the record-audio request.
     */
    private static final int PERMISSION_CODE_RECORD_AUDIO = 203;

    private CloudStorage cloudStorage;
    private String cloudStorageAppId = "YOUR_CLOUD_STORAGE_APP_ID";
    /**
     * Set by initImToken from the chat model or by getCloudStorageToken; sent with every upload
     * and download, and may be empty while a token request is pending.
     */
    private String cloudStorageToken;

    /**
     * One player for all rows; reset before each new source and released only in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Animation of the row currently playing; the previous one is stopped before a tap replaces
     * it.
     */
    private OurFrameAnimation playAnimation;
    /**
     * Frames for others' messages; on stop, the last frame is set back as the row's idle image.
     */
    private int[] playFramesLeft = new int[]{R.drawable.chat_msg_play_anim_left_01, R.drawable.chat_msg_play_anim_left_02, R.drawable.chat_msg_play_anim_left_03, R.drawable.chat_msg_play_anim_left_04};
    /**
     * Frames for the current user's own messages, used the same way.
     */
    private int[] playFramesRight = new int[]{R.drawable.chat_msg_play_anim_right_01, R.drawable.chat_msg_play_anim_right_02, R.drawable.chat_msg_play_anim_right_03, R.drawable.chat_msg_play_anim_right_04};

    /**
     * Created during construction on the main thread, so polls post back to the main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);

        groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
        refreshTitle();

        // Fetches up to 20 messages after the last stored id, with the loading dialog; this
        // request's callback does not touch the list, which refreshes when the chat model's change
        // event fires.
        String lastMsgId = AppManager.getInstance().getChatModel().getLastMsgId(groupId);
        requestGetChatMsg(lastMsgId, 20, true);

        // Must exist before any row can be tapped and before onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        // Also reads the stored IM token and requests one if it is empty.
        initCloudStorage();

        rvChatMsgList = (RecyclerView) findViewById(R.id.rv_chat_msg_list);
        if (rvChatMsgList != null) {
            rvChatMsgList.setLayoutManager(new LinearLayoutManager(this));
            rvChatMsgList.setHasFixedSize(true);

            // The adapter gets the list as it is now; initChatMsgInfoList later swaps in the
            // model's list with setDataSet.
            chatMsgAdapter = new ChatMsgAdapter(this, chatMsgInfoList, R.layout.chat_msg_item_left, R.layout.chat_msg_item_right);
            chatMsgAdapter.setOnLayoutClickListener(new RecyclerViewOnLayoutClickListener() {
                @Override
                public void onLayoutClick(View v, int adapterPosition) {
                    // Stopping the previous row's animation first means only one row animates at a
                    // time.
                    if (playAnimation != null) {
                        playAnimation.stop();
                    }
                    // Sets state 1 on the in-memory message only; it is not written to the
                    // database here.
                    chatMsgInfoList.get(adapterPosition).setState(1);

                    final ImageView ivAnim = (ImageView) v.findViewById(R.id.iv_play_anim);
                    // A sender id equal to the current user's id picks the right-side frames,
                    // otherwise the left-side ones, each with 400 as the animation timing
                    // argument.
                    if (chatMsgInfoList.get(adapterPosition).getSenderId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                        playAnimation = new OurFrameAnimation(ivAnim, playFramesRight, 400, new OurFrameAnimation.OnAnimationStoppedListener() {
                            @Override
                            public void onAnimationStop() {
                                ivAnim.setImageResource(playFramesRight[playFramesRight.length - 1]);
                            }
                        });
                    } else {
                        playAnimation = new OurFrameAnimation(ivAnim, playFramesLeft, 400, new OurFrameAnimation.OnAnimationStoppedListener() {
                            @Override
                            public void onAnimationStop() {
                                ivAnim.setImageResource(playFramesLeft[playFramesLeft.length - 1]);
                            }
                        });
                    }
                    // The animation starts before playback is attempted, so while a download is
                    // pending it keeps running until stopPlayAudio.
                    playAnimation.start();
                    playAudioMsg(chatMsgInfoList.get(adapterPosition));

                    // Hidden on this view only; nothing here persists the change.
                    ImageView ivUnread = (ImageView) v.findViewById(R.id.iv_unread);
                    ivUnread.setVisibility(View.GONE);
                }
            });
            rvChatMsgList.setAdapter(chatMsgAdapter);
        }
        initChatMsgInfoList();

        chatAudioRecordButton = (ChatAudioRecordButton) findViewById(R.id.crb_record);
        //注册录音回调
        chatAudioRecordButton.setAudioFinishRecorderListener(new ChatAudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String fileName) {
                // An empty name shows the plain record-failure dialog, while a named file that is
                // missing or has zero bytes goes to onFail and its no-permission hint.
                if (!TextUtils.isEmpty(fileName)) {
                    // The name is resolved against Chat_Msg_TempPath, the same folder set as the
                    // cloud storage upload path, and upLoadAudioMsg passes only the name.
                    File file = new File(AppConst.Chat_Msg_TempPath + fileName);
                    if (file.exists()) {
                        if (file.length() == 0) {
                            onFail();
                        } else {
                            upLoadAudioMsg(seconds, fileName);
                        }
                    } else {
                        onFail();
                    }
                } else {
                    new ConfirmDialog.Builder(ChatActivity.this).setTitle(R.string.hint).setMessage(R.string.record_fail)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }

            @Override
            public void onFail() {
                // Inserts the app name into the hint's format string.
                String hint = String.format(getString(R.string.record_no_permission_hint), getString(R.string.app_name));
                new ConfirmDialog.Builder(ChatActivity.this).setTitle(R.string.record_fail).setMessage(hint)
                        .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }

            @Override
            public void onNoPermission() {
                // Below API 23 nothing happens, since runtime permission requests do not exist
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // True after an earlier denial without "don't ask again", so a rationale
                    // dialog comes before asking again; otherwise the system prompt is requested
                    // directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ChatActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        new ConfirmDialog.Builder(ChatActivity.this).setTitle(R.string.hint).setMessage(R.string.tour_permission_hint)
                                .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermission();
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        requestPermission();
                    }
                }
            }
        });

        chatAudioRecordButton.setOnFocusChangeListener(new ChatAudioRecordButton.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                // When the record button reports focus, any playing note and its animation are
                // stopped.
                if (hasFocus == true) {
                    stopPlayAudio();
                }
            }
        });

        // All three subscriptions are registered under this activity's toString() key, and
        // onDestroy removes them by that same key.
        Subscription subscription = AppManager.getInstance().getChatModel().chatMsgInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Rebuilds the whole list from the model on each change.
                initChatMsgInfoList();
            }
        });
        SubscriptionUtility.add(ChatActivity.this.toString(), subscription);

        subscription = AppManager.getInstance().getChatModel().imTokenChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Re-reads the new token into cloudStorageToken; if it is still empty, another
                // token request is issued.
                initImToken();
            }
        });
        SubscriptionUtility.add(ChatActivity.this.toString(), subscription);

        subscription = AppManager.getInstance().getDataBase().newChatMsgEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // A new-message event from the database fetches after the last stored id without
                // the loading dialog.
                requestGetChatMsg(AppManager.getInstance().getChatModel().getLastMsgId(groupId), 20, false);
            }
        });
        SubscriptionUtility.add(ChatActivity.this.toString(), subscription);

        // Requested unconditionally, in addition to the request initImToken makes when the stored
        // token is empty.
        requestGetImToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTitle();

        // Polling begins 30 s after each resume and is cancelled in onStop.
        startRefreshChatMsgTimer();
    }

    /**
     * Uses the cached group name; if the group is not cached, shows the default title and requests
     * the groups, whose completion does not set the title, so the name appears on the next resume.
     */
    private void refreshTitle() {
        groupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);
        if (groupInfo != null) {
            setToolbarTitle(groupInfo.getName());
        } else {
            setToolbarTitle(R.string.wechat);
            requestGetGroup();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops sound and animation as the screen leaves view, rather than waiting for onDestroy.
        stopPlayAudio();
        stopRefreshChatMsgTimer();
    }

    @Override
    protected void onDestroy() {
        SubscriptionUtility.remove(ChatActivity.this.toString());
        // After release the player cannot be used, which is why late download callbacks check
        // isDestroyed.
        mediaPlayer.release();

        super.onDestroy();
    }

    /**
     * 初始化CloudStorage，设置AppId,App下载和上传的目录
     */
    private void initCloudStorage() {
        cloudStorage = CloudStorage.createCloudStorage(this, cloudStorageAppId);
        initImToken();

        //设置为正式地址
        cloudStorage.setIsTestUrlString(false);
        // Downloads and uploads share the chat temp folder, which the recorder callback also reads
        // from.
        cloudStorage.setDownloadPath(AppConst.Chat_Msg_TempPath);
        cloudStorage.setUploadPath(AppConst.Chat_Msg_TempPath);
    }

    /**
     * The result of the request made here never reaches this field directly; it arrives only when
     * imTokenChangeEvent calls this method again.
     */
    private void initImToken() {
        cloudStorageToken = AppManager.getInstance().getChatModel().getImToken();
        if (TextUtils.isEmpty(cloudStorageToken)) {
            requestGetImToken();
        }
    }

    /**
     * Opens group settings for this group, using the same extra key this screen is launched with.
     */
    public void onClickIvGroupSet(View view) {
        Intent intentGroupSet = new Intent(this, GroupSetActivity.class);
        intentGroupSet.putExtra("INTENT_KEY_GROUP_ID", groupId);
        startActivity(intentGroupSet);
    }

    /**
     * 获取token
     */
    private void getCloudStorageToken() {
        // Asks cloud storage directly for a token lasting 86400 s (24 h); on failure the field
        // keeps its old value.
        Map<String, String> params = new HashMap<String, String>();
        params.put("X-Expiration", "86400");
        cloudStorage.getToken(params, new TokenListener() {
            @Override
            public void onSuceess(String token) {
                cloudStorageToken = token;
            }

            @Override
            public void onFailure(int
                                          errorCode) {
            }
        });
    }

    /**
     * 录音上传
     */
    private void upLoadAudioMsg(final float seconds, final String fileName) {
        // The bare file name is resolved against the upload path; the token is whatever was last
        // stored, and amr is the stated format.
        Map<String, String> params = new HashMap<String, String>();
        params.put("fileName", fileName);
        params.put("token", cloudStorageToken);
        params.put("fmt", "amr");
        params.put("uid", "test");
        // The loading dialog covers the upload; both callbacks close it.
        loadingDialog = LoadingDialogUtil.showDialog(this, loadingDialog);
        cloudStorage.uploadSmallFile(params, new HttpResponseListener() {
            @Override
            public void onSuccess(long taskId, ResponseParameters resp) {
                LoadingDialogUtil.closeDialog(loadingDialog);

                // The returned file id becomes the message content; seconds are truncated, e.g.
                // 3.8 becomes 3, and msgType 1 is sent with the local file name.
                String content = resp.getFid();
                requestSendMsg(content, (int) seconds, 1, fileName);
            }

            @Override
            public void onFailed(long taskId, int errorCode) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // E.g. error code 404 shows "[404]" followed by the upload-failure text.
                String errorMessage = "[" + String.valueOf(errorCode) + "]" + getString(R.string.upload_audio_fail);
                new ConfirmDialog.Builder(ChatActivity.this).setTitle(R.string.hint).setMessage(errorMessage)
                        .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    private void playAudioMsg(final ChatMsgInfo chatMsgInfo) {
        // Plays the local file when the message has a path that still exists; otherwise downloads
        // by file id, and the download callback calls back here once the file is saved.
        if (!TextUtils.isEmpty(chatMsgInfo.getFilePath())) {
            String filePath = chatMsgInfo.getFilePath();
            final File audioFile = new File(filePath);
            if (audioFile.exists()) {
                // reset() returns the shared player to its idle state so setDataSource is allowed
                // again after an earlier play.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    // prepare() is synchronous, so the main thread waits while the file is loaded.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Completion stops the animation along with the player.
                            stopPlayAudio();
                        }
                    });
                } catch (IOException e) {
                    // A file that fails to load is forgotten: the path is cleared and saved, so
                    // the next tap downloads it again.
                    chatMsgInfo.setFilePath("");
                    updateChatMsg(chatMsgInfo);
                    stopPlayAudio();
                    new ConfirmDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.play_audio_fail)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            } else {
                downLoadAudioMsg(chatMsgInfo);
            }
        } else {
            downLoadAudioMsg(chatMsgInfo);
        }
    }

    /**
     * Works when nothing is playing: stop() runs only while playing, and the animation is stopped
     * only if one exists.
     */
    private void stopPlayAudio() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (playAnimation != null) {
            playAnimation.stop();
        }
    }

    /**
     * 录音下载
     */
    private void downLoadAudioMsg(final ChatMsgInfo chatMsgInfo) {
        // The message content holds the cloud file id sent after upload; params is final so the
        // callback can rebuild this request's URL.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("fid", chatMsgInfo.getContent());
        params.put("token", cloudStorageToken);
        cloudStorage.download(params, new DownloadTaskCallBack() {
            @Override
            public void onStatusChanged(DownloadObserverInfo info) {
                // Only status 2, which logs the start, and status 4, which handles completion, are
                // acted on; all other statuses are ignored.
                int state = info.getStatus();

                //判断下载是否开始
                if (state == 2) {
                    Log.i(TAG, "开始下载");
                }
                if (state == 4) {

                    Log.i(TAG, "下载完成");

                    String url = info.getUrl();
                    String path = info.getFilePath();

                    // Compares the finished URL with the one built from the same fid and token, so
                    // only this request's callback is removed.
                    if (cloudStorage.getDownloadUrl(params).equals(url)) {
                        cloudStorage.removeDownloadCallback(info.getUrl());
                    }

                    // An empty path leaves the message unchanged and plays nothing, while the
                    // row's animation keeps running.
                    if (!TextUtils.isEmpty(path)) {
                        // The saved path lets later taps play the local file without downloading.
                        chatMsgInfo.setFilePath(path);
                        updateChatMsg(chatMsgInfo);

                        // The player is released when the screen is destroyed, so a download that
                        // ends after that is kept but not played.
                        if (!isDestroyed()) {
                            playAudioMsg(chatMsgInfo);
                        }
                    }

                }
            }

            @Override
            public void onAdded(DownloadObserverInfo info) {

            }

            @Override
            public void onRemoved(DownloadObserverInfo info) {
            }

            @Override
            public void onProgress(DownloadObserverInfo info) {
            }
        });
    }

    private void initChatMsgInfoList() {
        // Measured before the data swap: if the last row was visible, the list follows new
        // messages; otherwise the scroll position is kept. E.g. with 20 items and item 19 visible,
        // it scrolls to the new last item.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvChatMsgList.getLayoutManager();
        boolean isAtBottom = false;
        if (layoutManager.findLastVisibleItemPosition() == chatMsgAdapter.getItemCount() - 1) {
            isAtBottom = true;
        }

        chatMsgInfoList = AppManager.getInstance().getChatModel().getChatMsgInfoList(this, groupId);

        chatMsgAdapter.setDataSet(chatMsgInfoList);
        chatMsgAdapter.notifyDataSetChanged();

        if (isAtBottom) {
            scrollToBottom();
        }
    }

    private void scrollToBottom() {
        // An empty list is skipped, since position -1 is not valid.
        if (chatMsgAdapter.getItemCount() > 0) {
            rvChatMsgList.scrollToPosition(chatMsgAdapter.getItemCount() - 1);
        }
    }

    /**
     * Shows the loading dialog while getting; on finishCode 10000 it scrolls to the current last
     * row, and the new message appears when the model's change event rebuilds the list.
     */
    private void requestSendMsg(String content, int time, int msgType, String audioFileName) {
        ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ChatActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        scrollToBottom();
                    } else {
                        RequestDialogUtil.show(ChatActivity.this, R.string.send_msg_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getChatModel().requestResSendChatMsg(this, rr, groupId, content, msgType, time, audioFileName);
    }

    /**
     * number is how many messages to fetch after lastMsgId; isShowLoading only controls the
     * dialog.
     */
    private void requestGetChatMsg(String lastMsgId, int number, boolean isShowLoading) {
        ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    if (isShowLoading == true) {
                        loadingDialog = LoadingDialogUtil.showDialog(ChatActivity.this, loadingDialog);
                    }
                } else if (rr.isFinished()) {
                    if (isShowLoading == true) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                    }
                    if (rr.finishCode == 10000) {
                        if (rr.respMap != null) {
                            // A positive "ungetcount" issues one more request for exactly that
                            // many, after the updated last id and with the dialog; e.g. ungetcount
                            // 15 requests 15 more.
                            int unGetCount = (int) rr.respMap.get("ungetcount");
                            if (unGetCount > 0) {
                                requestGetChatMsg(AppManager.getInstance().getChatModel().getLastMsgId(groupId), unGetCount, true);
                            }
                        }
                        // The group is marked read after every successful fetch, even when more
                        // messages are still to be fetched.
                        AppManager.getInstance().getDataBase().setGroupRead(groupId);
                    } else {
                        RequestDialogUtil.show(ChatActivity.this, R.string.get_msg_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getChatModel().requestResGetChatMsg(this, rr, groupId, lastMsgId, number);
    }

    /**
     * The result is not read here; the new token reaches cloudStorageToken through
     * imTokenChangeEvent.
     */
    private void requestGetImToken() {
        ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ChatActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(ChatActivity.this, R.string.get_im_token_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getChatModel().requestResGetIMToken(rr);
    }

    /**
     * Saves to the database only; the object is the one held in chatMsgInfoList, so the in-memory
     * row already sees the change.
     */
    private void updateChatMsg(ChatMsgInfo chatMsgInfo) {
        AppManager.getInstance().getDataBase().updateChatMsg(chatMsgInfo);
    }

    /**
     * One poll fetches up to 20 messages after the last stored id without a dialog; when it
     * finishes, with or without success, it reschedules itself if polling is still on.
     */
    private class RefreshChatMsgRunnable implements Runnable {
        @Override
        public void run() {
            String lastMsgId = AppManager.getInstance().getChatModel().getLastMsgId(groupId);
            final int number = 20;

            ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    if (rr.state == OurRequest.ResRequestState.Getting) {
                    } else if (rr.isFinished()) {
                        //结束后 开启下一个定时器
                        if (isRefreshChatMsgTimerOn) {
                            // Removing first keeps at most one post pending, even if
                            // startRefreshChatMsgTimer ran meanwhile.
                            handler.removeCallbacks(refreshChatMsgRunnable);
                            handler.postDelayed(refreshChatMsgRunnable, REFRESH_CHAT_MSG_TIMER_PERIOD);
                        }
                    }
                }
            });

            AppManager.getInstance().getChatModel().requestResGetChatMsg(ChatActivity.this, rr, groupId, lastMsgId, number);
        }
    }

    private void startRefreshChatMsgTimer() {
        // Clearing first keeps a repeated resume from queuing a second chain.
        stopRefreshChatMsgTimer();
        isRefreshChatMsgTimerOn = true;
        handler.postDelayed(refreshChatMsgRunnable, REFRESH_CHAT_MSG_TIMER_DELAY);
    }

    private void stopRefreshChatMsgTimer() {
        isRefreshChatMsgTimerOn = false;
        handler.removeCallbacks(refreshChatMsgRunnable);
    }

    /**
     * Fetches groups so refreshTitle can find this one later; on finish it only closes any loading
     * dialog.
     */
    private void requestGetGroup() {
        ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                    }
                }
            }
        });

        AppManager.getInstance().getChatModel().requestResGetGroups(rr);
    }

    private void requestPermission() {
        // The system prompt's answer arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_CODE_RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only a denial shows the prompt below; a grant does nothing more here, so recording
        // starts on the next press.
        if (requestCode == PERMISSION_CODE_RECORD_AUDIO) {
            // 请求被中断时 grantResults 为空
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 录音 means "audio recording" and is shown as the refused permission's name.
                String refusedPermissions = ("录音");
                // Both button handlers only write a log line.
                PermissionUtils.updateProgressDialog(ChatActivity.this, refusedPermissions, new View.OnClickListener() {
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
