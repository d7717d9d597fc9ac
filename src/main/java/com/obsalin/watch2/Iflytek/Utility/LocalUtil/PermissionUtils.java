/*
 * Checks camera, microphone and contacts access and publishes each result through static flag
 * pairs: a *GetState flag says a result is ready, and the matching *Permission flag holds it.
 * Camera and microphone are probed directly: the code opens the camera, or finds a working
 * AudioRecord setup and records into a temp file. Contacts and the audio-plus-camera case use
 * runtime requests, so the activity must forward onRequestPermissionsResult to
 * requestPermissionsResult, which sets the flags. mContext keeps the last activity passed in. A
 * confirm dialog can also send the user to a permission settings screen.
 */
package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Result of the latest camera check; it is only meaningful once mVideoGetState is true.
     */
    public static boolean mVideoPermission = false;
    /**
     * Cleared when a camera check starts and set once a result is stored. It is volatile because a
     * background thread writes it while other threads poll it.
     */
    public static volatile boolean mVideoGetState = false;
    /**
     * Result of the latest microphone check; it is only meaningful once mAudioGetState is true.
     */
    public static boolean mAudioPermission = false;
    /**
     * Cleared when an audio check starts and set once a result is stored. Background threads write
     * it, so it is volatile.
     */
    public static volatile boolean mAudioGetState = false;

    private static final String LOG_TAG = "PermissionUtils";

    /**
     * Request codes from here to VIDEO_CONFERENCE are passed to requestPermissions and matched
     * again in requestPermissionsResult.
     */
    public static final int CAMERA_ASK_PERMISSIONS = 101;

    public static final int AUDIO_WRITEEXTERNAL_ASK_PERMISSIONS = 102;

    public static final int AUDIO_ASK_PERMISSIONS = 103;

    public static final int WRITEEXTERNAL_ASK_PERMISSIONS = 104;

    public static final int CONTACTS_ASK_PERMISSIONS = 105;

    public static final int VIDEO_CONFERENCE = 106;

    /**
     * Outcome codes returned by handleCameraAndAudioPermission.
     */
    public static final int PERMISSION_REFUSE_ONLY_AUDIO = 0;

    public static final int PERMISSION_REFUSE_ONLY_CAMERA = 1;

    public static final int PERMISSION_ERFUSE_AUDIO_AND_CAMER = 2;

    public static final int PERMISSION_ALL_GRANT = 3;

    /**
     * The activity from the most recent public call. It is used for permission checks and
     * requests, and for the contacts retry after a grant.
     */
    private static Activity mContext;

    /**
     * Minimum recorder buffer size, as getMinBufferSize reports it for the configuration that was
     * chosen.
     */
    private static int recBufSize;

    private static AudioRecord mAudioRecord;

    private static final String AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";
    private static final String CAMERA_PERMISSION = "android.permission.CAMERA";

    /**
     * Temp file from createFileDirTemp; the audio result depends on whether recording left it
     * non-empty.
     */
    private static File mAudioFile;

    /**
     * Clears all four flags, so a caller that waits for a fresh check does not read an earlier
     * result.
     */
    public static void reset() {

        mVideoPermission = false;
        mVideoGetState = false;
        mAudioPermission = false;
        mAudioGetState = false;
    }

    /**
     * Runs the contacts check on a new thread. If a request is issued there, the grant arrives in
     * requestPermissionsResult, which calls this method again.
     */
    public static void readContactsPermission(Activity mpublicactivity) {

        mContext = mpublicactivity;
        Thread mThread = new Thread() {

            @Override
            public void run() {
                super.run();

                // 未授权时申请读取联系人权限
                isVersion23Contacts();
            }
        };

        mThread.start();
    }

    /**
     * Clears mVideoGetState, then probes the camera on a new thread. Callers poll mVideoGetState
     * until it is true and then read mVideoPermission.
     */
    public static void videoPermission(Activity mPublicActivity) {

        mContext = mPublicActivity;
        mVideoGetState = false;
        Thread mThread = new Thread() {

            @Override
            public void run() {
                super.run();

                // isVersion23Camera returns 1, so the probe always runs.
                int mNeedState = isVersion23Camera();
                if (mNeedState > 0) {
                    isCameraCanUse();
                }
            }
        };

        mThread.start();
    }

    /**
     * Unlike videoPermission, this searches for a recorder on the calling thread. Recording runs
     * on the thread started by recordInLocal, so mAudioGetState may only become true later.
     */
    public static void audioRecorderPermission(Activity mPublicActivity) {

        mContext = mPublicActivity;
        mAudioGetState = false;
        int mNeedState = isVersion23AudioRecorder();
        if (mNeedState > 0) {
            // need get
            createAudioRecord();
        }
    }

    // create a audio recorder
    private static void createAudioRecord() {

        // 音频获取源
        int audioSource = MediaRecorder.AudioSource.MIC;

        // 依次尝试采样率、数据格式和声道的组合，直到录音器初始化成功
        int sampleRateInHz = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // Loops nest as rate, then format, then channel. The first attempt is 44100 Hz, 16-bit,
        // mono; the next is 44100 Hz, 16-bit, stereo.
        int sampleRateInHzArr[] = new int[]{44100, 8000, 11025, 16000, 22050,
                32000, 47250, 48000};
        short channelConfigArr[] = new short[]{AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.CHANNEL_IN_STEREO};
        short audioFormatArr[] = new short[]{AudioFormat.ENCODING_PCM_16BIT,
                AudioFormat.ENCODING_PCM_8BIT};
        for (int rate : sampleRateInHzArr) {
            for (short audioFormatEle : audioFormatArr) {
                for (short channelConfigEle : channelConfigArr) {
                    try {
                        recBufSize = AudioRecord.getMinBufferSize(rate,
                                channelConfigEle, audioFormatEle);
                        // getMinBufferSize returns a negative error code for an unsupported
                        // combination, and such combinations are skipped.
                        if (recBufSize >= 0) {
                            sampleRateInHz = rate;
                            audioFormat = audioFormatEle;
                            channelConfig = channelConfigEle;
                            // The recorder gets twice the minimum size; for example, a minimum of
                            // 3584 gives 7168.
                            mAudioRecord = new AudioRecord(audioSource,
                                    sampleRateInHz, channelConfig, audioFormat,
                                    recBufSize * 2);
                            // On success the recording is handed off and the method returns
                            // without touching the flags, because recordInLocal's thread sets
                            // them. On failure the recorder is released and the next combination
                            // is tried.
                            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                                recordInLocal(mAudioRecord, recBufSize);
                            } else {
                                mAudioRecord.release();
                                mAudioRecord = null;
                                continue;
                            }
                            return;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        // Reached only when every combination was unsupported, failed to initialise or threw, so
        // audio is reported as unavailable.
        mAudioPermission = false;
        mAudioGetState = true;
    }

    private static void recordInLocal(AudioRecord instance, int buffersize) {

        // Final locals let the anonymous thread capture the arguments; they shadow the static
        // fields with the same names.
        final AudioRecord mAudioRecord = instance;
        final int recBufSize = buffersize;

        Thread mThread = new Thread() {

            @Override
            public void run() {
                super.run();
                DataOutputStream dos = null;
                try {

                    // 在本地建立一个文件用以记录音频数据。
                    createFileDirTemp();

                    dos = new DataOutputStream(new BufferedOutputStream(
                            new FileOutputStream(mAudioFile)));

                    // 定义一个缓存数组
                    short[] buffer = new short[recBufSize];

                    // 开启录制
                    mAudioRecord.startRecording();

                    // Ten reads are made. read returns the count of shorts read or a negative
                    // error, and a count of zero or less writes nothing, so a microphone that
                    // yields no data leaves the file empty.
                    for (int index = 0; index < 10; index++) {

                        int bufferReadResult = mAudioRecord.read(buffer, 0,
                                buffer.length);
                        for (int i = 0; i < bufferReadResult; i++) {
                            dos.writeShort(buffer[i]);
                        }
                    }
                    // 停止录制
                    mAudioRecord.stop();
                    // The stream is closed before the length check so that buffered bytes are
                    // flushed to the file first.
                    dos.close();
                    mAudioRecord.release();
                    // Any exception before this point is reported below as a negative result.
                    mAudioPermission = mAudioFile.length() > 0 ? true : false;
                    mAudioGetState = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // The recorder is released on the failure path as well, so the microphone is
                    // not left held.
                    mAudioRecord.release();
                    mAudioPermission = false;
                    mAudioGetState = true;
                }
            }
        };

        mThread.start();
    }

    /**
     * Makes data/files under external storage and creates a new, uniquely named recording*.pcm
     * file there. On IOException, mAudioFile keeps its previous value.
     */
    protected static void createFileDirTemp() {
        String filesFolder = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/data/files/";
        File f = new File(filesFolder);
        f.mkdirs();
        try {
            mAudioFile = File.createTempFile("recording", ".pcm", f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1, so audioRecorderPermission always runs the recorder probe.
     */
    private static int isVersion23AudioRecorder() {

        return 1;
    }

    /**
     * Returns 0 when a request has just been issued, with the answer arriving later in
     * requestPermissionsResult. Returns 1 when READ_CONTACTS is already held, or below API 23,
     * where permissions are granted at install.
     */
    private static int isVersion23Contacts() {

        int mNeedGetState = 0;

        if (Build.VERSION.SDK_INT >= 23) {

            int mContactState = 0;

            // Relies on mContext, which readContactsPermission sets before starting the thread.
            mContactState = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_CONTACTS);

            if (mContactState != PackageManager.PERMISSION_GRANTED) {

                // need call back
                String[] mTag = {Manifest.permission.READ_CONTACTS};
                ActivityCompat.requestPermissions(mContext, mTag,
                        CONTACTS_ASK_PERMISSIONS);
                mNeedGetState = 0;

                return mNeedGetState;
            }
        }

        mNeedGetState = 1;
        return mNeedGetState;
    }

    /**
     * Returns 1, so videoPermission always goes on to the camera probe.
     */
    private static int isVersion23Camera() {

        return 1;
    }

    /**
     * The camera counts as usable only if Camera.open returns one and its parameters can be read;
     * a null or an exception marks it unusable. Any opened camera is released either way, and this
     * runs on the caller's thread.
     */
    public static void isCameraCanUse() {

        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            mCamera.getParameters();
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera == null) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        // The result is written before the volatile ready flag, so a thread that sees
        // mVideoGetState true also sees this value.
        mVideoPermission = canUse;
        mVideoGetState = true;
    }

    /**
     * Call this from the activity's onRequestPermissionsResult. An empty grantResults leaves every
     * flag as it was.
     */
    public static void requestPermissionsResult(int requestCode,
                                                String[] permissions, int[] grantResults) {

        if (grantResults.length == 0) {

            return;
        }
        switch (requestCode) {

            case CAMERA_ASK_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mVideoGetState = true;
                    mVideoPermission = true;
                } else {

                    mVideoGetState = true;
                    mVideoPermission = false;
                }
                break;
            // Two results are read, and audio counts as granted only if both entries are granted.
            case AUDIO_WRITEEXTERNAL_ASK_PERMISSIONS:
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                    mAudioGetState = true;
                    mAudioPermission = true;
                } else {

                    mAudioGetState = true;
                    mAudioPermission = false;
                }
                break;
            case AUDIO_ASK_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mAudioGetState = true;
                    mAudioPermission = true;
                } else {

                    mAudioGetState = true;
                    mAudioPermission = false;
                }
                break;
            // The result of this request is stored in the audio flags.
            case WRITEEXTERNAL_ASK_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mAudioGetState = true;
                    mAudioPermission = true;
                } else {
                    mAudioGetState = true;
                    mAudioPermission = false;
                }
                break;
            // On grant, the contacts flow runs again; isVersion23Contacts now finds the permission
            // held and issues no request.
            case CONTACTS_ASK_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    readContactsPermission(mContext);
                }
                break;
            // With two entries, index 0 is audio and index 1 is camera, which is the order
            // videoConference adds them in. A single entry is matched by its permission name.
            case VIDEO_CONFERENCE:

                if (permissions.length == 2) {
                    mAudioGetState = true;
                    mAudioPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED ? true : false;

                    mVideoGetState = true;
                    mVideoPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED ? true : false;

                } else if (permissions.length == 1) {
                    if (TextUtils.equals(permissions[0], AUDIO_PERMISSION)) {
                        mAudioGetState = true;
                        mAudioPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED ? true : false;
                    } else if (TextUtils.equals(permissions[0], Manifest.permission.CAMERA)) {
                        mVideoGetState = true;
                        mVideoPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED ? true : false;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 申请视频权限
     *
     * @param mPublicActivity
     */
    public static void videoConference(Activity mPublicActivity) {
        // Below API 23 no flag is set here. Otherwise permissions already held get their flags set
        // at once, and only the missing ones are requested under VIDEO_CONFERENCE.
        mContext = mPublicActivity;
        mAudioGetState = false;
        mVideoGetState = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int audioState = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.RECORD_AUDIO);
            int videoState = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA);
            List<String> permissionList = new ArrayList<>();
            if (audioState != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            } else {
                mAudioGetState = true;
                mAudioPermission = true;
            }
            if (videoState != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            } else {
                mVideoGetState = true;
                mVideoPermission = true;
            }

            ActivityCompat.requestPermissions(mContext, permissionList.toArray(new String[0]),
                    VIDEO_CONFERENCE);
        }

    }

    /**
     * Finds camera and record-audio in permissions by name, then maps their results to an outcome
     * code. For example, {CAMERA, RECORD_AUDIO} with {GRANTED, DENIED} gives
     * PERMISSION_REFUSE_ONLY_AUDIO.
     */
    public static int handleCameraAndAudioPermission(int[] grantResults, String[] permissions) {
        int result = PERMISSION_ALL_GRANT;

        int indexCamera = -1;
        int indexRecord = -1;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (TextUtils.equals(CAMERA_PERMISSION, permission)) {
                indexCamera = i;
            } else if (TextUtils.equals(AUDIO_PERMISSION, permission)) {
                indexRecord = i;
            }
        }

        // With two results, every granted and denied pair maps to one of the four codes.
        if (grantResults.length == 2) {
            if ((grantResults[indexCamera] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[indexRecord] == PackageManager.PERMISSION_GRANTED)) {
                result = PERMISSION_ALL_GRANT;
            } else if ((grantResults[indexCamera] == PackageManager.PERMISSION_GRANTED)
                    && (grantResults[indexRecord] != PackageManager.PERMISSION_GRANTED)) {
                result = PERMISSION_REFUSE_ONLY_AUDIO;
            } else if ((grantResults[indexCamera] != PackageManager.PERMISSION_GRANTED)
                    && (grantResults[indexRecord] == PackageManager.PERMISSION_GRANTED)) {
                result = PERMISSION_REFUSE_ONLY_CAMERA;
            } else if ((grantResults[indexCamera] != PackageManager.PERMISSION_GRANTED)
                    && (grantResults[indexRecord] != PackageManager.PERMISSION_GRANTED)) {
                result = PERMISSION_ERFUSE_AUDIO_AND_CAMER;
            }
        } else {
            // With one result, camera is used if it was found, otherwise record-audio. For
            // example, {RECORD_AUDIO} denied gives PERMISSION_REFUSE_ONLY_AUDIO.
            if (indexCamera != -1) {
                if (grantResults[indexCamera] == PackageManager.PERMISSION_GRANTED) {
                    result = PERMISSION_ALL_GRANT;
                } else {
                    result = PERMISSION_REFUSE_ONLY_CAMERA;
                }
            } else {
                if (grantResults[indexRecord] == PackageManager.PERMISSION_GRANTED) {
                    result = PERMISSION_ALL_GRANT;
                } else {
                    result = PERMISSION_REFUSE_ONLY_AUDIO;
                }
            }
        }

        return result;
    }

    /**
     * 拒绝权限后提示用户，可跳转到系统权限设置页面
     *
     * @param msg                     填入提示文案中的权限说明
     * @param onClickNegativeListener 点击取消后的回调，可为空
     * @param onClickPositiveListener 点击前往设置后的回调，可为空
     */
    public static void updateProgressDialog(Context context, String msg, View.OnClickListener onClickNegativeListener,
                                            final View.OnClickListener onClickPositiveListener) {
        // The resource string is a format template, and msg fills its placeholder.
        String tips = context.getString(R.string.enable_permission_dialog_region);
        tips = String.format(tips, msg);
        new ConfirmDialog.Builder(context)
                .setTitle(R.string.enable_permission_dialog_title)
                .setMessage(tips)
                .setPositiveButton(R.string.enable_permission_dialog_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens settings before dismissing the dialog, then calls the optional
                        // listener with a null View, as the negative button also does.
                        PermissionUtils.goToPermissionSettings(context);
                        dialog.dismiss();
                        if (onClickPositiveListener != null) {
                            onClickPositiveListener.onClick(null);
                        }
                    }
                })
                .setNegativeButton(R.string.enable_permission_dialog_nogo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onClickNegativeListener != null) {
                            onClickNegativeListener.onClick(null);
                        }
                    }
                }).show();

    }

    /**
     * Picks a settings screen from the lower-cased Build.MANUFACTURER. Two values get vendor
     * screens; all others get the standard app-details page for this package, and a failed launch
     * there is ignored.
     */
    private static void goToPermissionSettings(Context context) {
        String brand = Build.MANUFACTURER;
        brand = brand.toLowerCase();
        if (TextUtils.equals(brand, "huawei")) {
            goHuaweiSetting(context);
        } else if (TextUtils.equals(brand, "hisense")) {
            goHisenseSetting(context);
        } else {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Tries a vendor permission manager component first. If no such activity exists, it starts
     * another settings component instead; other exceptions show a short toast asking the user to
     * change settings by hand.
     */
    private static void goHuaweiSetting(Context context) {
        try {
            Intent intent = new Intent("com.example.activity");
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 找不到手机管家时改用系统设置中的权限管理页面
            Intent intent = new Intent("com.example.activity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem");//权限管理页面
            intent.setComponent(comp);
            context.startActivity(intent);
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(context, "进入设置页面失败，请手动设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches a vendor security app component; any failure shows a long toast asking the user to
     * set permissions by hand.
     */
    public static void goHisenseSetting(Context context) {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.android.hmct.safe", "com.android.hmct.safe.MobileSafeMainActivity");//海信权限管理
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "进入设置页面失败，请手动设置", Toast.LENGTH_LONG).show();
        }
    }

}
