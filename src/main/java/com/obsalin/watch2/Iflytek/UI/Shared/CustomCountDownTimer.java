/*
 * Runs a countdown on a button, by default 60 seconds in 1-second steps. While it runs, the button
 * shows the remaining whole seconds and is disabled. When it finishes, the button is re-enabled
 * and given the SMS-code label.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.os.CountDownTimer;
import android.widget.Button;

import com.obsalin.watch2.Iflytek.R;

public class CustomCountDownTimer extends CountDownTimer
{
    private static final int TIME_LENGTH = 60000;
    private static final int INTERVAL = 1000;

    private Button button;

    public CustomCountDownTimer(Button button) {
        super(TIME_LENGTH, INTERVAL);
        this.button = button;
    }

    public CustomCountDownTimer(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    /**
     * Turns off clicks, enabled state and focus before starting, so the button cannot be tapped
     * again mid-countdown. A plain start() leaves the button enabled.
     */
    public void startWithButtonDisabled() {
        button.setClickable(false);
        button.setEnabled(false);
        button.setFocusable(false);
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down: with 59,400 ms left the button shows "59".
        button.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        button.setClickable(true);
        button.setEnabled(true);
        button.setFocusable(true);
        button.setText(R.string.smscode);
    }
}
