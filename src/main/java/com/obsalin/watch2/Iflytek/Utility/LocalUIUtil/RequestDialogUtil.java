/*
 * Shows modal hint and error dialogs through ConfirmDialog on a given Activity, each with a single
 * "got it" button. Every public method returns without showing anything when the activity is null
 * or finishing. The error variant looks up a message for a numeric state through AppConstError and
 * appends the state in brackets. When that dialog's button is pressed, it runs the caller's
 * listener and dismisses the dialog. For two specific state values it then either clears user data
 * and opens the login screen, or requests the watch list and returns to MainActivity.
 */
package com.obsalin.watch2.Iflytek.Utility.LocalUIUtil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstError;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.User.UserLoginActivity;

public class RequestDialogUtil {
    /**
     * Shows text given as a string resource id under the hint title; the button only dismisses the
     * dialog.
     */
    public static void showCheck(Activity activity, int message) {
        if(activity==null || activity.isFinishing()) {
            return;
        }
        new ConfirmDialog.Builder(activity)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same as the resource-id overload, but the message is literal text.
     */
    public static void showCheck(Activity activity, String message) {
        if(activity==null || activity.isFinishing()) {
            return;
        }
        new ConfirmDialog.Builder(activity)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Form with no extra click listener: after its own guard it delegates to the four-argument
     * show, which repeats the guard.
     */
    public static void show(Activity activity, int title, int state) {
        if(activity==null || activity.isFinishing()) {
            return;
        }
        show(activity, title, state, null);
    }

    /**
     * The message is the text AppConstError gives for the state, followed by the state in
     * brackets, so state 10002 shows that text plus "[10002]".
     */
    public static void show(final Activity activity, int title, final int state, final DialogInterface.OnClickListener listener) {
        if(activity==null || activity.isFinishing()) {
            return;
        }
        String errorMsg = AppConstError.errorString(activity, state);
        new ConfirmDialog.Builder(activity)
                .setTitle(title)
                .setMessage(errorMsg + String.format("[%1$s]", String.valueOf(state)))
                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs before the dismiss and before any navigation
                        // below, so it sees the dialog still open.
                        if(listener != null) {
                            listener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                        // For state 10002, stored notifications and user info are cleared except
                        // the phone number, ActivityCollector.removeAll is called, and only then
                        // is the login screen started from the dialog's activity.
                        if(state == 10002) {
                            AppManager.getInstance().getUserModel().clearNotificationsAndUserInfoExceptPhone();
                            ActivityCollector.removeAll();

                            Intent intentLogin = new Intent(activity, UserLoginActivity.class);
                            activity.startActivity(intentLogin);
                        }else if(state == 10009){
                            // The watch list request is sent without waiting for its result.
                            // MainActivity is then started with CLEAR_TOP and SINGLE_TOP, so
                            // activities above an existing MainActivity are finished and that
                            // instance is reused rather than a new one being created.
                            requestGetWatchInfoList();//获取手表列表

                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(intent);
                        }
                    }
                })
                .show();
    }

    /**
     * Builds a ResRequest, attaches a state-change listener to its handleBlockList and hands it to
     * the watch manager model to run.
     */
    private static void requestGetWatchInfoList() {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                } else if (rr.isFinished()) {
                }
            }
        });
        AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr);
    }

}
