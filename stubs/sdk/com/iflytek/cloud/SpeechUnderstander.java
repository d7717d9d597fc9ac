// Stand-in for the speech SDK's understander (the speech-understanding service is a server that
// can't be had here). It takes the recorded audio as the SDK does, but having no service to send it
// to, it answers every request with an error, on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class SpeechUnderstander {

    public static final int ERROR_NO_SERVICE = 20001;

    public interface Listener {
        /** json: the service's semantic answer. */
        void onResult(String json);

        void onError(int errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechUnderstander createUnderstander(Context context) {
        return new SpeechUnderstander();
    }

    public void understandAudio(File audio, final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_SERVICE);
            }
        });
    }
}
