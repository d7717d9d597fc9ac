/*
 * Shows and hides one reusable LoadingDialog. showDialog builds a new non-cancelable dialog only
 * when it is given null, and otherwise shows the one passed in again, so callers keep the returned
 * instance and pass it back next time; closeDialog dismisses it.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

import android.app.Activity;

public class LoadingDialogUtil {

    public static LoadingDialog showDialog(Activity context, LoadingDialog loadingDialog) {
        return showDialog(context, loadingDialog, null, null);
    }

    public static LoadingDialog showDialog(Activity context, LoadingDialog loadingDialog, String message) {
        return showDialog(context, loadingDialog, null, message);
    }

    public static LoadingDialog showDialog(Activity context, LoadingDialog loadingDialog, int[] frameResIds,
            String message) {
        // The frames and message are used only when a dialog is created here; a dialog that
        // already exists is shown again unchanged.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, frameResIds, message);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    public static void closeDialog(LoadingDialog loadingDialog) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
