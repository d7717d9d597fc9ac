/*
 * Edits the watch's Wi-Fi settings: the on/off switch, the network SSID and password, and a list
 * of networks fetched through the watch config model. The wifiInfo field is the network that gets
 * sent: refreshUI sets it from the cached config, a tap on a list row replaces it with a new
 * WifiInfo built from that row, and requestSetWifi copies the password field into it just before
 * the request. Each config-change event re-runs refreshUI, which can overwrite both the fields and
 * wifiInfo. Each request shows the shared loading dialog while in progress and a failure dialog
 * for any finish code other than 10000.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WifiInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SetWifiActivity extends BaseActivity {
    // region 内部类
    protected interface OnWifiInfoClickListener {
        void onWifiInfoClick(WifiInfo wifiInfo);
    }
    // endregion

    // region Loading Dialog 控制
    private LoadingDialog loadingDialog;
    // endregion

    // region UI
    private EditText etWifiSsid;
    private EditText etWifiPassword;
    private ImageView ivWifiSwitch;
    private ImageView ivScanPhoneWifi;
    private ImageView ivScanWatchWifi;
    // endregion

    // region 数据
    private List<WifiInfo> wifiInfoList = new ArrayList<>();
    /**
     * Network that requestSetWifi sends; null until the config has one or a row is tapped.
     */
    private WifiInfo wifiInfo;
    private SetWifiAdapter adapter;
    /**
     * Scan source choices; onClickBtnScanWifiHotspot only checks that at least one is selected,
     * and the fetch itself takes no source argument.
     */
    private boolean scanPhoneWifi = true;
    private boolean scanWatchWifi = false;
    // endregion

    // region 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_set_wifi_activity);
    
        setToolbarTitle(R.string.wifi_setting);

        etWifiSsid = (EditText) findViewById(R.id.et_wifi_ssid);
        etWifiPassword = (EditText) findViewById(R.id.et_wifi_password);
        ivWifiSwitch = (ImageView) findViewById(R.id.iv_wifi_switch);
        ivScanPhoneWifi = (ImageView) findViewById(R.id.iv_scan_phone_wifi);
        ivScanWatchWifi = (ImageView) findViewById(R.id.iv_scan_watch_wifi);
        ivScanPhoneWifi.setSelected(scanPhoneWifi);
        ivScanWatchWifi.setSelected(scanWatchWifi);

        RecyclerView rvWifiList = (RecyclerView) findViewById(R.id.rv_wifi_list);
        // The adapter stays null if the layout has no such RecyclerView.
        if (null != rvWifiList) {
            rvWifiList.setLayoutManager(new LinearLayoutManager(this));
            rvWifiList.setHasFixedSize(true);
            rvWifiList.addItemDecoration(new RecyclerViewListDecoration(this, 1));

            adapter = new SetWifiAdapter(wifiInfoList, new OnWifiInfoClickListener() {
                @Override
                public void onWifiInfoClick(WifiInfo wifiInfo) {
                    // A new object is stored, so the password set later in requestSetWifi goes
                    // onto it and not onto the row's list entry; the password field is cleared for
                    // the newly chosen network.
                    SetWifiActivity.this.wifiInfo = new WifiInfo(wifiInfo);

                    etWifiSsid.setText(wifiInfo.getSsid());
                    etWifiSsid.setSelection(etWifiSsid.length());
                    etWifiPassword.setText("");
                }
            });
            rvWifiList.setAdapter(adapter);
        }

        // 订阅事件
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshUI();
            }
        });
        // Stored under this activity's toString() so onDestroy removes the same subscription.
        SubscriptionUtility.add(toString(), subscription);

        refreshUI();

        requestGetSets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SubscriptionUtility.remove(toString());
    }
    // endregion

    // region UI
    private void refreshUI() {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (null != watchConfigInfo) {
            // When the config has no current network, wifiInfo becomes null and the method returns
            // with the fields and switch icon untouched.
            wifiInfo = watchConfigInfo.getCurrentWifiInfo();
            if (null == wifiInfo) {
                return;
            }

            // The switch icon is selected only when the config's wifi enable value is 1; nothing
            // else in this class sets it.
            ivWifiSwitch.setSelected(1 == watchConfigInfo.getWifiEnable());

            etWifiSsid.setText(wifiInfo.getSsid());
            etWifiSsid.setSelection(etWifiSsid.length());
            etWifiPassword.setText(wifiInfo.getPwd());
            etWifiPassword.setSelection(etWifiPassword.length());
        }
    }

    public void onClickIvWifiSwitch(View view) {
        // The new state is the opposite of the icon: selected sends 0, otherwise the network list
        // is fetched as well and 1 is sent; the icon changes only when a later config update
        // reaches refreshUI.
        int wifiSwitch = 1;
        if (ivWifiSwitch.isSelected()) {
            wifiSwitch = 0;
        } else if (!ivWifiSwitch.isSelected()) {
            requestGetWifis();
        }

        requestSetWifi(wifiSwitch);
    }

    public void onClickBtnSetWifiToWatch(View view) {
        // Sending needs a chosen network with a non-empty SSID; text typed into the SSID field
        // alone is not used, since only wifiInfo is sent.
        if (null != wifiInfo && !TextUtils.isEmpty(wifiInfo.getSsid())) {
            requestSetWifi(1);
        } else {
            RequestDialogUtil.showCheck(SetWifiActivity.this, R.string.wifi_ssid_null_hint);
        }
    }

    public void onClickBtnScanWifiHotspot(View view) {
        // Refuses to scan when both sources are off; any other combination runs the same fetch.
        if (!scanWatchWifi && !scanPhoneWifi) {
            RequestDialogUtil.showCheck(SetWifiActivity.this, R.string.scan_wifi_not_choose_type_hint);
        } else {
            requestGetWifis();
        }
    }

    /**
     * Flag and icon selection are flipped together so they stay in step.
     */
    public void onClickLlScanPhoneWifi(View view) {
        scanPhoneWifi = !scanPhoneWifi;
        ivScanPhoneWifi.setSelected(scanPhoneWifi);
    }

    public void onClickLlScanWatchWifi(View view) {
        scanWatchWifi = !scanWatchWifi;
        ivScanWatchWifi.setSelected(scanWatchWifi);
    }
    // endregion

    // region 数据请求
    private void requestGetSets() {
        // Settings are fetched only with a current watch id; a finish code other than 10000 shows
        // the get-settings failure dialog.
        String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        if (!TextUtils.isEmpty(currentWatchId)) {
            final ResRequest rr = new ResRequest();
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    if (rr.state == OurRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(SetWifiActivity.this, loadingDialog);
                    } else if (rr.isFinished()) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(SetWifiActivity.this, R.string.get_sets_fail, rr.finishCode);
                        }
                    }
                }
            });

            AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
        }
    }

    /**
     * enable is passed through unchanged, 1 or 0 as chosen by the callers.
     */
    private void requestSetWifi(final int enable) {
        final ResRequest rr = new ResRequest();

        // Copies the password field into wifiInfo just before sending. With no network from the
        // config or the list there is nothing to send.
        if (null == wifiInfo) {
            return;
        }
        wifiInfo.setPwd(etWifiPassword.getText().toString());

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(SetWifiActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    // Success leaves the screen open and the switch icon as it was; only failures
                    // are reported.
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(SetWifiActivity.this, R.string.set_wifi_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getWatchConfigAndStatusModel().requestResPostSetWifi(rr, enable, wifiInfo);
    }

    private void requestGetWifis() {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(SetWifiActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    if (rr.finishCode == 10000) {
                        // On success the list is replaced with the response's "wifiInfoList" entry
                        // and handed to the adapter, which needs the explicit notify because
                        // setDataSet does not refresh rows.
                        wifiInfoList = (List<WifiInfo>) rr.respMap.get("wifiInfoList");

                        adapter.setDataSet(wifiInfoList);
                        adapter.notifyDataSetChanged();
                    } else {
                        RequestDialogUtil.show(SetWifiActivity.this, R.string.scan_wifi_fail, rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetWifis(rr);
    }
    // endregion

    // region 获取手机WIFI数据
    /**
     * 获取手机WiFi列表
     */
    private void getPhoneWifiList() {
        // Starts a phone Wi-Fi scan and logs each result's SSID, signal level and band; it returns
        // nothing and does not touch wifiInfoList. getScanResults returns results the system
        // already holds, not ones from the scan just started.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //开始搜索wifi
        wifiManager.startScan();
        //拿到所有wifi
        List<ScanResult> wifiList = wifiManager.getScanResults();

        if (wifiList != null && wifiList.size() > 0) {
            for (ScanResult scanResult : wifiList) {

                Log.d("wifiList", scanResult.SSID + "信号：" + scanResult.level);

                int frequency = scanResult.frequency;

                //2.4G or 5G
                if (frequency > 2400 && frequency < 2500) {
                    Log.d("wifiList", "2.4G");
                } else if (frequency > 4900 && frequency < 5900) {
                    Log.d("wifiList", "5G");
                } else {
                    Log.d("wifiList", "not ");
                }
            }
        }
    }
    // endregion
}
