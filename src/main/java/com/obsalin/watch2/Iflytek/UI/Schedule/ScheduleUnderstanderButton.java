/*
 * A hold-to-talk button that records microphone audio to an AMR file while held. On release it
 * sends the file to SpeechUnderstander and turns the returned semantic slots into a ScheduleInfo.
 * ACTION_DOWN checks the record-audio permission and starts recording. ACTION_UP stops and
 * understands, while ACTION_CANCEL stops and discards the audio. mediaRecorder is non-null only
 * while a recording runs, which is how the up and cancel events know there is something to stop.
 * Outcomes are reported through the optional ScheduleUnderstandListener.
 */
package com.obsalin.watch2.Iflytek.UI.Schedule;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechUnderstander;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.Iflytek.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 按住说出日程的按钮：松开后把录音交给语义理解服务，把回答中的时间与内容变成一条日程
 */
public class ScheduleUnderstanderButton extends Button {

    /**
     * Callbacks for the outcome of one press; a cancel or a failed stop reports nothing.
     */
    public interface ScheduleUnderstandListener {
        void onUnderstandSuccess(ScheduleInfo scheduleInfo);

        void onUnderstandFail();

        void onNoPermission();

        void onError();
    }

    /**
     * Parses the joined date and time slots in the device's default locale and time zone.
     */
    private static final SimpleDateFormat DATETIME_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private ScheduleUnderstandListener listener;
    /**
     * Non-null only between a successful start and the following stop.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Always schedule.amr in the temp directory, so each recording overwrites the previous one.
     */
    private File audioFile;

    public ScheduleUnderstanderButton(Context context) {
        this(context, null);
    }

    public ScheduleUnderstanderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.record_hold_to_talk);
    }

    public void setScheduleUnderstandListener(ScheduleUnderstandListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without permission no recording starts, so the later up event finds
                // mediaRecorder null and does nothing.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) {
                        listener.onNoPermission();
                    }
                } else {
                    startRecord();
                }
                // Returning true keeps the following up and cancel events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Null when permission was missing or the start failed.
                if (mediaRecorder != null) {
                    // Only a real release leads to understanding; a cancel stops the recorder and
                    // drops the audio.
                    stopRecord(event.getAction() == MotionEvent.ACTION_UP);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecord() {
        File dir = new File(AppConst.Chat_Msg_TempPath);
        // Creates the temp directory if needed before its path is handed to the recorder.
        dir.mkdirs();
        audioFile = new File(dir, "schedule.amr");
        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, output format, encoder, output file, then
        // prepare and start.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The label switches to release-to-send only once recording is actually running.
            setText(R.string.record_release_to_send);
        } catch (Exception e) {
            // Any setup failure frees the recorder and leaves the field null, so the later up
            // event is ignored.
            mediaRecorder.release();
            mediaRecorder = null;
            if (listener != null) {
                listener.onError();
            }
        }
    }

    private void stopRecord(boolean understand) {
        try {
            // stop throws when no valid audio was captured, such as after a very short press; the
            // audio is then not understood.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            understand = false;
        }
        // The recorder is freed on both paths, so the next press builds a new one.
        mediaRecorder.release();
        mediaRecorder = null;
        setText(R.string.record_hold_to_talk);
        if (!understand) {
            return;
        }
        // A new understander is created for each recording and is given the whole file.
        SpeechUnderstander.createUnderstander(getContext()).understandAudio(audioFile, new SpeechUnderstander.Listener() {
            @Override
            public void onResult(String json) {
                // A null parse result, meaning no usable time or content, becomes onUnderstandFail
                // rather than onError.
                ScheduleInfo scheduleInfo = parseSchedule(json);
                if (listener != null) {
                    if (scheduleInfo != null) {
                        listener.onUnderstandSuccess(scheduleInfo);
                    } else {
                        listener.onUnderstandFail();
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                // The error code is dropped, so the listener only learns that an error happened.
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * The answer's semantic slots: {"semantic":{"slots":{"datetime":{"date":"2026-12-17",
     * "time":"08:00:00"},"content":"..."}}}. Null when it holds no time or no content.
     */
    static ScheduleInfo parseSchedule(String json) {
        try {
            // A missing semantic or slots object makes a getter return null and the next call
            // throw, which the catch turns into null.
            JSONObject slots = JSON.parseObject(json).getJSONObject("semantic").getJSONObject("slots");
            JSONObject datetime = slots.getJSONObject("datetime");
            String content = slots.getString("content");
            if (datetime == null || TextUtils.isEmpty(content)) {
                return null;
            }
            // The time slot may be absent; the schedule is then set at 09:00:00 on the given date.
            String time = datetime.getString("time");
            // getTime is in milliseconds, so dividing by 1000 truncates to whole seconds; for
            // example, 1999 ms becomes 1.
            long seconds = DATETIME_SDF.parse(datetime.getString("date") + " "
                    + (TextUtils.isEmpty(time) ? "09:00:00" : time)).getTime() / 1000;
            ScheduleInfo scheduleInfo = new ScheduleInfo();
            scheduleInfo.setContent(content);
            scheduleInfo.setDateTime(seconds);
            // Every understood schedule gets repeat 0.
            scheduleInfo.setRepeat(0);
            return scheduleInfo;
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }
}
