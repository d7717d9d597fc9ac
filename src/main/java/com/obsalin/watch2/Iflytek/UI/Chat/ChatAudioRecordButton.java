/*
 * Press-and-hold voice recorder button. On press, onTouchEvent checks the microphone permission
 * and then calls startRecord. Each move marks the gesture as cancelled when the finger leaves a
 * band around the button, and release or cancel calls finishRecord. mediaRecorder, fileName,
 * startTime and isWantToCancel are shared by these steps, and a non-null mediaRecorder means a
 * recording is running. The listeners hear the result: a file name with its length in seconds, a
 * too-short result, a setup failure, or missing permission.
 */
package com.obsalin.watch2.Iflytek.UI.Chat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.R;

import java.io.File;
import java.util.UUID;

/**
 * 按住录音的按钮：按下开始把语音录成 AppConst.Chat_Msg_TempPath 下的 .amr 文件，松开发送，
 * 上滑到按钮外松开则取消
 */
public class ChatAudioRecordButton extends Button {

    /**
     * onFail is called when the recorder cannot be set up, and onNoPermission when RECORD_AUDIO is
     * not granted at the moment of the press.
     */
    public interface AudioFinishRecorderListener {
        /**
         * fileName is under AppConst.Chat_Msg_TempPath; "" when the recording was too short.
         */
        void onFinish(float seconds, String fileName);

        void onFail();

        void onNoPermission();
    }

    /**
     * Receives true when a recording starts and false when it ends, is cancelled or fails to
     * start.
     */
    public interface OnFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }

    // 短于此时长的录音不发送
    private static final long MIN_RECORD_MILLIS = 600;

    private AudioFinishRecorderListener audioFinishRecorderListener;
    private OnFocusChangeListener onFocusChangeListener;
    /**
     * Set only by a startRecord that succeeds and cleared by releaseRecorder, so move and up
     * events do nothing while it is null.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Only the name is kept here; the path is rebuilt against AppConst.Chat_Msg_TempPath in both
     * startRecord and finishRecord.
     */
    private String fileName;
    /**
     * Measured with elapsedRealtime, so changes to the wall clock do not affect the length.
     */
    private long startTime;
    private boolean isWantToCancel;

    public ChatAudioRecordButton(Context context) {
        this(context, null);
    }

    public ChatAudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.record_hold_to_talk);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.audioFinishRecorderListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.onFocusChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without permission the press is still consumed, but nothing is recorded, so the
                // following move and up events are ignored.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (audioFinishRecorderListener != null) {
                        audioFinishRecorderListener.onNoPermission();
                    }
                    return true;
                }
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(true);
                }
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mediaRecorder != null) {
                    // getY is relative to the button's top, so the safe band runs from one button
                    // height above it to two heights below its top. With a 100 px button, y = -120
                    // cancels and y = 150 still sends; each move works the flag out again, so
                    // sliding back clears it.
                    isWantToCancel = event.getY() < -getHeight() || event.getY() > getHeight() * 2;
                    setText(isWantToCancel ? R.string.record_release_to_cancel : R.string.record_release_to_send);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mediaRecorder != null) {
                    // ACTION_CANCEL, when the system takes away the gesture, always throws the
                    // recording away.
                    finishRecord(isWantToCancel || event.getAction() == MotionEvent.ACTION_CANCEL);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecord() {
        File dir = new File(AppConst.Chat_Msg_TempPath);
        dir.mkdirs();
        // A new random name for each recording keeps one recording from overwriting another.
        fileName = UUID.randomUUID().toString() + ".amr";
        isWantToCancel = false;
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start. A call out of order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(new File(dir, fileName).getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // startTime is set only after start succeeds.
            startTime = SystemClock.elapsedRealtime();
            setText(R.string.record_release_to_send);
        } catch (Exception e) {
            releaseRecorder();
            if (onFocusChangeListener != null) {
                onFocusChangeListener.onFocusChange(false);
            }
            if (audioFinishRecorderListener != null) {
                audioFinishRecorderListener.onFail();
            }
        }
    }

    private void finishRecord(boolean cancel) {
        // The length is taken before stop, which can take time of its own.
        long millis = SystemClock.elapsedRealtime() - startTime;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded; the file is then empty and onFinish says so.
        }
        // Releases the recorder even when stop threw, and sets it to null so that later touches
        // start clean.
        releaseRecorder();
        setText(R.string.record_hold_to_talk);
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(false);
        }
        File file = new File(AppConst.Chat_Msg_TempPath, fileName);
        // A cancelled recording is deleted and no finish callback is made; focus has already been
        // reported as false.
        if (cancel) {
            file.delete();
            return;
        }
        if (audioFinishRecorderListener != null) {
            // A recording of 450 ms is deleted and reported as onFinish(0, ""), while 2300 ms
            // gives onFinish(2.3f, fileName).
            if (millis < MIN_RECORD_MILLIS) {
                file.delete();
                audioFinishRecorderListener.onFinish(0, "");
            } else {
                audioFinishRecorderListener.onFinish(millis / 1000f, fileName);
            }
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
