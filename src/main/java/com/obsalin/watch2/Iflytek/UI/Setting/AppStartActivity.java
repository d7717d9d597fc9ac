/*
 * Runs the launch sequence: runtime permissions, the push service, the version check, an optional
 * update, then routing to login or the main screen. On API 23 and up, checkPermissions asks for
 * phone state, storage and fine location. onRequestPermissionsResult then either shows a dialog
 * naming the refused permissions, whose buttons finish the activity, or continues to
 * onPermissionGranted. That method starts PushManager, requests version info after 200 ms and
 * constructs product data on an AsyncTask. Version info reaches checkUpdate through the
 * subscription made in onCreate. checkUpdate either offers an MD5-checked download handed to the
 * package installer, or calls checkToken, which opens login or MainActivity and finishes this
 * screen.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.iflytek.pushclient.PushManager;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Shared.AppVersionInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.User.UserLoginActivity;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.MD5;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PermissionUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;
import com.obsalin.watch2.Iflytek.productmanager.ProductHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Subscription;
import rx.functions.Action1;

public class AppStartActivity extends BaseActivity {

    /**
     * Shared by requestPermissions and the switch in onRequestPermissionsResult; results carrying
     * any other request code are ignored there.
     */
    private static final int PERMISSION_CODE_PUSH = 201;//集有推送组件权限
    /**
     * Set by checkUpdate and read by the download thread and installAPK for the URL, file name and
     * MD5, so checkUpdate must run before downLoadAPKFile.
     */
    private AppVersionInfo appVersionInfo;//获取apk返回信息
    private ProgressDialog pBar;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the download thread run on the main thread, where the dialog and activity calls are made.
     */
    private Handler handlerUpdate = new Handler();
    /**
     * Set only when the user chooses to update now. When this screen resumes after the installer,
     * onResume sees the flag and moves on to checkToken.
     */
    private boolean hasCheckedUpdate = false;//是否检查过更新标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_start_activity);

        // The subscription is made before any version request starts. Keying it by toString() ties
        // it to this instance so onDestroy can remove it.
        Subscription subscription = AppManager.getInstance().getConfigState().appVersionInfoChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer i) {
                checkUpdate();
            }
        });
        SubscriptionUtility.add(toString(), subscription);

        //6.0以上需申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        } else {
            onPermissionGranted();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        //有检查过更新，直接进行登录检查
        if (hasCheckedUpdate) {
            checkToken();
        }
    }

    //检查是否有需要系统权限申请
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissions() {
        Log.d("test","checkPermissions");
        Log.d("test","READ_PHONE_STATE : " + ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE));
        Log.d("test","WRITE_EXTERNAL_STORAGE : " + ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        Log.d("test","ACCESS_FINE_LOCATION : " + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION));
        Log.d("test","ACCESS_COARSE_LOCATION : " + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION));

        //检查是否已经给了权限
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            onPermissionGranted();
        } else {
            //要提示用户为应用打开权限，可以弹窗
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    ) {
                new ConfirmDialog.Builder(this)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.tour_permission_hint)
                        .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions();
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                requestPermissions();
            }
        }
    }

    //申请系统权限
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions() {
        // Only fine location is requested here, although checkPermissions also accepts coarse
        // location.
        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, PERMISSION_CODE_PUSH);

    }

    //权限申请结果返回
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        Log.d("test","onRequestPermissionsResult");
        // These space-separated strings of permissions and results feed only the debug log.
        String logPermissions = "";
        for (String permission : permissions) {
            logPermissions += " " + permission;
        }

        String logGrantResuts = "";
        for (int grantResult : grantResults) {
            logGrantResuts += " " + grantResult;
        }

        Log.d("test","permissions:" + logPermissions);
        Log.d("test","grantResults:" + logGrantResuts);

        boolean permissionAllGranted = true;
        String refusedPermissions = "";
        switch (requestCode) {
            case PERMISSION_CODE_PUSH:
                // An empty array, which the platform delivers when the request is interrupted,
                // skips the loop. permissionAllGranted then stays true and startup continues.
                if (permissions.length >= 1) {

                    for (int i = 0; i < permissions.length; i++) {
                        // Each refused permission appends its label plus the separator 、 and
                        // clears permissionAllGranted. A refused permission outside the three
                        // cases clears the flag without adding a label.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            switch (permissions[i]) {
                                case android.Manifest.permission.READ_PHONE_STATE:
                                    refusedPermissions += "电话、";
                                    break;
                                case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                    refusedPermissions += "存储、";
                                    break;
                                case Manifest.permission.ACCESS_FINE_LOCATION:
                                    refusedPermissions += "位置、";
                                    break;
                            }
                            permissionAllGranted = false;
                        }


                    }
                }



                // If there are refusals but none produced a label, neither the dialog nor
                // onPermissionGranted runs.
                if (!permissionAllGranted) {
                    if (!TextUtils.isEmpty(refusedPermissions)) {
                        // Cuts the trailing separator: refusing storage and location builds
                        // 存储、位置、, which becomes 存储、位置.
                        if (refusedPermissions.endsWith("、")) {
                            refusedPermissions = refusedPermissions.substring(0, refusedPermissions.length() - 1);
                        }

                        // Both dialog buttons log and finish this activity, so startup ends here
                        // after a labelled refusal.
                        PermissionUtils.updateProgressDialog(this, refusedPermissions, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("test","!permissionAllGranted " + " return");
                                        finish();

                                    }

                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("test","!permissionAllGranted " + " return");
                                        finish();

                                    }

                                });
                    }

                } else {
                    onPermissionGranted();
                }
        }
    }

    //具有所有系统权限，进行初始化
    private void onPermissionGranted() {

        PushManager.startWork(this, "YOUR_PUSH_APP_ID");

        //异步调接口延时
        new Handler().postDelayed(new Runnable() {
            public void run() {
                requestVersionInfo();
            }
        }, 200);


        // Product loading runs alongside the version check, and checkToken does not wait for it
        // before navigating away.
        new ReadProjectCateFileAsyc().execute();
    }


    //检查最新的版本信息
    private void checkUpdate() {
        // A null value means no version info is held, so the prompt is skipped and checkToken
        // runs.
        appVersionInfo = AppManager.getInstance().getConfigState().getAppVersionInfo();
        if (appVersionInfo == null) {
            checkToken();
        } else {
            //有更新
            if (appVersionInfo.getVersionCode() > AppManager.getInstance().getConfigState().getVersionCode(this)) {
                //提示升级
                String newVersionName = getString(R.string.latest_version) + appVersionInfo.getVersionName();
                // An update is offered only when the server versionCode is strictly greater than
                // the installed one, for example 12 against 11; an equal or lower code goes to
                // checkToken. "Later" continues to checkToken, while "now" starts the download and
                // sets hasCheckedUpdate.
                new ConfirmDialog.Builder(this)
                        .setTitle(R.string.new_version_available)
                        .setMessage(newVersionName)
                        .setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkToken();
                            }
                        })
                        .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                downLoadAPKFile();
                                // The flag is set after the download thread is started; it is what
                                // lets onResume route onward once the installer hands control
                                // back.
                                hasCheckedUpdate = true;
                            }
                        })

                        .show();
            } else {
                //安装包的版本号不高于当前版本号  表示没有更新，不进行提示了
                checkToken();
            }
        }
    }

    //检查是否需要登录
    private void checkToken() {
        // An empty or null token leads to UserLoginActivity, and any other token leads to
        // MainActivity. Both paths then finish this screen, so pressing back does not return here.
        String token = AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken();
        if (TextUtils.isEmpty(token)) {
            Intent intentLogin = new Intent(this, UserLoginActivity.class);
            startActivity(intentLogin);
        } else {
            Intent intentLogin = new Intent(this, MainActivity.class);
            startActivity(intentLogin);
        }
        finish();
    }

    //下載apk文件
    private void downLoadAPKFile() {
        // 设置ProgressDialog 标题
        pBar = new ProgressDialog(this);
        // The spinner shows no progress figure; the copy loop below never updates it.
        pBar.setTitle(getString(R.string.downloading));
        pBar.setMessage(getString(R.string.please_wait));
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.show();

        // Network and file work run on a plain thread. Results return to the main thread only
        // through finishDownload or onDownloadFailed, which post to handlerUpdate.
        new Thread() {
            public void run() {
                try {
                    // Without mounted external storage nothing is downloaded, and startup
                    // continues through onDownloadFailed.
                    if (Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED)) {
                        URL url = new URL(appVersionInfo.getUrl());

                        // 下载函数
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        // 获取文件大小
                        conn.connect();
                        conn.getContentLength();

                        // 创建输入流
                        InputStream is = conn.getInputStream();

                        // The directory is created when missing. If it neither exists nor can be
                        // made, the stream is closed and the failure path runs.
                        File apkFileDic = new File(AppConst.APK_PATH);

                        if (apkFileDic.exists() || apkFileDic.mkdirs()) {
                            // The name is the package name plus the version name plus ".apk".
                            // installAPK rebuilds the same path, so the two must stay in step.
                            File apkFile = new File(apkFileDic, appVersionInfo.getPackageName() + appVersionInfo.getVersionName() + ".apk");
                            //如果文件已经存在，校验
                            if (apkFile.exists() && appVersionInfo.getMd5().equals(MD5.getFileMd5(apkFile))) {
                                is.close();
                                conn.disconnect();
                                finishDownload();
                            } else {
                                //新文件
                                if (apkFile.exists()) {
                                    // A file with the wrong MD5 is removed before the new copy is
                                    // written.
                                    apkFile.delete();
                                }
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(apkFile);
                                    int count = 0;
                                    // 缓存
                                    byte buf[] = new byte[1024];
                                    // 写入到文件中
                                    do {
                                        // read returns up to 1024 bytes, or -1 at the end of the
                                        // stream; any value of 0 or less ends the loop.
                                        int numread = is.read(buf);
                                        count += numread;
                                        if (numread > 0) {
                                            // 写入文件
                                            fos.write(buf, 0, numread);
                                        } else
                                            break;
                                    } while (true);
                                } finally {
                                    // fos stays null if opening the file threw, hence the check.
                                    // The input stream is closed on every exit from the copy.
                                    if (fos != null) {
                                        fos.close();
                                    }
                                    is.close();
                                }
                                // The finished file is checked against the expected MD5. A
                                // mismatch deletes the file and falls back to checkToken instead
                                // of installing.
                                if (appVersionInfo.getMd5().equals(MD5.getFileMd5(apkFile))) {
                                    finishDownload();
                                } else {
                                    apkFile.delete();
                                    onDownloadFailed();
                                }

                            }
                        } else {
                            is.close();
                            onDownloadFailed();
                        }
                    } else {
                        onDownloadFailed();
                    }

                } catch (IOException e) {
                    // Any I/O error, including a malformed URL or a dropped connection, ends in
                    // onDownloadFailed, so startup still reaches login or the main screen.
                    e.printStackTrace();
                    onDownloadFailed();
                }

            }
        }.start();
    }

    /**
     * Runs on the main thread: it hides the progress dialog and continues startup as if no update
     * had been offered.
     */
    private void onDownloadFailed() {
        handlerUpdate.post(new Runnable() {
            public void run() {
                pBar.cancel();
                checkToken();
            }
        });
    }

    /**
     * Posted so the dialog is closed and the installer started on the main thread.
     */
    private void finishDownload() {
        handlerUpdate.post(new Runnable() {
            public void run() {
                pBar.cancel();
                installAPK();
            }
        });
    }

    //安装apk文件
    private void installAPK() {

        // ACTION_VIEW with the package-archive MIME type opens the system installer in a new task.
        // This activity is not finished, so onResume continues via hasCheckedUpdate when the user
        // comes back.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(AppConst.APK_PATH, appVersionInfo.getPackageName() + appVersionInfo.getVersionName() + ".apk")),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Only failures are handled here: a finished request whose finishCode is not 10000 goes
     * straight to checkToken. Otherwise the flow waits for appVersionInfoChangeEvent to call
     * checkUpdate.
     */
    private void requestVersionInfo() {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // The listener fires on every state change; the Getting state is skipped and only
                // a finished request is acted on.
                if (rr.state != OurRequest.ResRequestState.Getting) {
                    if (rr.isFinished()) {
                        //处理回复
                        if (rr.finishCode != 10000) {
                            checkToken();
                        }
                    }
                }
            }
        });
        AppManager.getInstance().getConfigState().requestResGetVersion(rr);
    }

    //异步读取产品文件
    class ReadProjectCateFileAsyc extends AsyncTask<Void, Void, Void> {
        /**
         * Constructs a ProductHelper off the main thread and keeps no reference to it, so any
         * loading it does happens in its constructor.
         */
        @Override
        protected Void doInBackground(Void... params) {
            new ProductHelper(AppStartActivity.this);
            return null;
        }
    }
}
