/*
 * Shows the installed version, its last update time and the latest server version, and lets the
 * user download and install a newer build. onCreate binds the three text views, fills them through
 * initView and starts a version request. Every appVersionInfoChangeEvent re-runs initView, which
 * refreshes appVersionInfo and the latest-version field. The update button compares versionCode
 * values. It either starts a background download, checked by MD5 and opened in the package
 * installer, or shows a dialog saying there is no new version.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Shared.AppVersionInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.MD5;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Subscription;
import rx.functions.Action1;

public class AppVersionActivity extends BaseActivity {

    /**
     * Refreshed by each initView call and read by the button and the download thread. It stays
     * null until the config state holds version info.
     */
    private AppVersionInfo appVersionInfo;
    private TextView tvCurrentVersion;
    private TextView tvLatestVersion;
    private TextView tvUpdateTime;
    private LoadingDialog loadingDialog;
    /**
     * Bound to the main thread at construction; finishDownload posts through it so the installer
     * starts from the UI thread.
     */
    private Handler handlerUpdate = new Handler();
    private ProgressDialog pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_version_activity);
        setToolbarTitle(R.string.app_version);

        tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        tvLatestVersion = (TextView) findViewById(R.id.tv_latest_version);
        tvUpdateTime = (TextView) findViewById(R.id.tv_update_time);

        // Shows whatever the config state already holds before the request below returns.
        initView();
        // 检查最新版本
        requestGetVersion();

        // Every version-info change re-runs initView. The subscription is keyed by toString() and
        // removed in onDestroy.
        Subscription subscription = AppManager.getInstance().getConfigState().appVersionInfoChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer i) {
                initView();
            }
        });

        SubscriptionUtility.add(toString(), subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(toString());
    }

    //更新版本点击事件
    public void onClickBtnUpdateVersion(View view) {
        //有更新
        if (appVersionInfo != null && appVersionInfo.getVersionCode() > AppManager.getInstance().getConfigState().getVersionCode(this)) {
            //下载新版本
            downLoadAPKFile();
        } else {
            //弹窗提示已是最新版本
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.no_new_version)
                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        // Also reached when no version info has arrived yet, since a null
                        // appVersionInfo fails the check. A server versionCode equal to or lower
                        // than the installed one counts as no update; only a strictly greater one,
                        // such as 12 against 11, downloads.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Each view is set only when its value is non-empty, so an empty value leaves the previous
     * text in place.
     */
    private void initView() {
        appVersionInfo = AppManager.getInstance().getConfigState().getAppVersionInfo();
        if (!TextUtils.isEmpty(AppManager.getInstance().getConfigState().getVersionName(this))) {
            tvCurrentVersion.setText(AppManager.getInstance().getConfigState().getVersionName(this));
        }

        if (!TextUtils.isEmpty(AppManager.getInstance().getConfigState().getLastUpdateTime(this))) {
            // The update_time resource is a format string whose placeholder takes the last update
            // time.
            String updateTime = String.format(getString(R.string.update_time),
                    AppManager.getInstance().getConfigState().getLastUpdateTime(this));
            tvUpdateTime.setText(updateTime);
        }

        if (appVersionInfo != null && !TextUtils.isEmpty(appVersionInfo.getVersionName())) {
            tvLatestVersion.setText(appVersionInfo.getVersionName());
        }
    }

    //请求最新版本信息
    private void requestGetVersion() {
        // The listener is added before the request is handed to the config state. While the state
        // is Getting it shows a loading dialog; once finished it closes the dialog, and any
        // finishCode other than 10000 shows an error dialog with that code.
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    // The returned dialog is stored so closeDialog later closes the same instance.
                    loadingDialog = LoadingDialogUtil.showDialog(AppVersionActivity.this, loadingDialog);
                } else {
                    if (rr.isFinished()) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        //处理回复
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(AppVersionActivity.this, R.string.get_version_info_fail, rr.finishCode);
                        }
                    }
                }
            }
        });
        AppManager.getInstance().getConfigState().requestResGetVersion(rr);
    }

    /**
     * Downloads on a plain thread to a file named package name plus version name. Failures only
     * cancel the progress dialog and leave the user on this screen.
     */
    private void downLoadAPKFile() {
        // 设置ProgressDialog 标题
        pBar = new ProgressDialog(this);
        pBar.setTitle(getString(R.string.downloading));
        pBar.setMessage(getString(R.string.please_wait));
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Touching outside does not dismiss the dialog while the thread runs.
        pBar.setCanceledOnTouchOutside(false);
        pBar.show();

        new Thread() {
            public void run() {
                try {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // Uses appVersionInfo from the last initView call; the button checked it
                        // was non-null before starting.
                        URL url = new URL(appVersionInfo.getUrl());

                        // 下载函数
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        // 获取文件大小
                        conn.connect();
                        conn.getContentLength();

                        // 创建输入流
                        InputStream is = conn.getInputStream();

                        File apkFileDic = new File(AppConst.APK_PATH);

                        if (apkFileDic.exists() || apkFileDic.mkdirs()) {
                            // installAPK rebuilds exactly this path, so both names must change
                            // together.
                            File apkFile = new File(apkFileDic, appVersionInfo.getPackageName() + appVersionInfo.getVersionName());
                            //如果文件已经存在，校验
                            if (apkFile.exists() && appVersionInfo.getMd5().equals(MD5.getFileMd5(apkFile))) {
                                is.close();
                                conn.disconnect();
                                finishDownload();
                            } else {
                                //新文件
                                if (apkFile.exists()) {
                                    apkFile.delete();
                                }
                                // The output stream is opened before the try, so it is never null
                                // in the finally. The nested finally closes the input stream even
                                // if closing the file throws.
                                FileOutputStream fos = new FileOutputStream(apkFile);
                                try {
                                    int count = 0;
                                    // 缓存
                                    byte buf[] = new byte[1024];
                                    // 写入到文件中
                                    do {
                                        // read returns up to 1024 bytes, or -1 at the end of the
                                        // stream; 0 or less stops the copy.
                                        int numread = is.read(buf);
                                        count += numread;
                                        if (numread > 0) {
                                            // 写入文件
                                            fos.write(buf, 0, numread);
                                        } else
                                            break;
                                    } while (true);
                                } finally {
                                    try {
                                        fos.close();
                                    } finally {
                                        is.close();
                                    }
                                }
                                // A file whose MD5 does not match is deleted and the dialog
                                // hidden, so nothing is installed.
                                if (appVersionInfo.getMd5().equals(MD5.getFileMd5(apkFile))) {
                                    finishDownload();
                                } else {
                                    apkFile.delete();
                                    pBar.cancel();
                                }

                            }
                        } else {
                            // The directory is missing and could not be created, so the stream is
                            // closed and the dialog dismissed.
                            is.close();
                            pBar.cancel();
                        }
                    } else {
                        pBar.cancel();
                    }

                } catch (IOException e) {
                    // Any I/O error, including a malformed URL, only dismisses the progress
                    // dialog.
                    e.printStackTrace();
                    pBar.cancel();
                }

            }
        }.start();
    }

    /**
     * Posted to the main thread so the dialog closes and the installer starts from the UI thread.
     */
    private void finishDownload() {
        handlerUpdate.post(new Runnable() {
            public void run() {
                pBar.cancel();
                installAPK();
            }
        });
    }

    private void installAPK() {

        // ACTION_VIEW with the package-archive MIME type opens the system installer in a new task,
        // and this screen stays open behind it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(AppConst.APK_PATH, appVersionInfo.getPackageName() + appVersionInfo.getVersionName())),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
