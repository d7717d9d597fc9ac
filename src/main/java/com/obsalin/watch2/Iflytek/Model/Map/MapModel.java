/*
 * Holds the current watch's location track and electronic fence list, fetches and saves them over
 * HTTP, and reports the phone's own position to the server. Each requestRes method fills the
 * passed ResRequest with the current watch id, URL, method and a completion listener, then hands
 * it to the app's request manager. On finishCode 10000 the listener parses the reply and replaces
 * the matching list through its setter, which fires a PublishSubject signal so views can reread
 * the list. Phone positioning starts in LocationMyPosition, whose listener stores the fix in the
 * public fields and then calls requestResShareLocationToServer. Sharing is throttled by a last
 * send time and position kept in SharedPreferences, which this class writes only after the server
 * accepts a report.
 */
package com.obsalin.watch2.Iflytek.Model.Map;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Base.BaseModel;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PositionUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

public class MapModel extends BaseModel {
    private List<LocationInfo> locationInfoList;
    /**
     * Emits 0 as a bare "changed" signal; subscribers must call getLocationInfoList for the data.
     * As a PublishSubject it only reaches observers subscribed before the emission.
     */
    public PublishSubject<Integer> locationInfoListChangeEvent = PublishSubject.create();
    private List<ElectronicFenceInfo> electronicFenceInfoList;
    public PublishSubject<Integer> electronicFenceInfoListChangeEvent = PublishSubject.create();

    //手机定位
    public AMapLocationClient mLocationClient;
    public PublishSubject<Integer> phoneLocationInfoChangeEvent = PublishSubject.create();
    public AMapLocation currentLocation;
    /**
     * One listener instance is reused for every client that LocationMyPosition creates.
     */
    private MyLocationListener myListener= new MyLocationListener();
    /**
     * Initial coordinates used until the first successful fix overwrites them.
     */
    public double myLocationLatitude = 39.90403;
    public double myLocationLongitude = 116.407525;
    public int myLocationAccuracy;
    /**
     * Minimum gap of 5 minutes (300000 ms) between two shares to the server.
     */
    private static final long SHARE_LOCATION_TIME_DURATION = 5 * 60 * 1000;
    /**
     * Distance in meters below which a new position counts as unchanged and is not shared.
     */
    private static final int SHARE_LOCATION_DISTANCE = 50;


    /**
     * Stores the given list itself, not a copy, so later in-place edits (see requestResDelFence)
     * change what getters return.
     */
    public void setLocationInfoList(List<LocationInfo> modelList) {
        locationInfoList = modelList;
        locationInfoListChangeEvent.onNext(0);
    }

    public List<LocationInfo> getLocationInfoList() {
        return locationInfoList;
    }


    public void setElectronicFenceInfoList(List<ElectronicFenceInfo> modelList) {
        electronicFenceInfoList = modelList;
        electronicFenceInfoListChangeEvent.onNext(0);
    }

    public List<ElectronicFenceInfo> getElectronicFenceInfoList() {
        return electronicFenceInfoList;
    }

    /**
     * The id must be non-null once a fence list is loaded, because it is compared with id.equals.
     */
    public ElectronicFenceInfo getElectronicFenceInfo(String id) {
        // The id "-1" stands for a fence not yet saved: it gets defaults of range 400, repeat 1,
        // enabled, and type 2.
        if ("-1".equals(id)) { //新建电子围栏
            ElectronicFenceInfo electronicFenceInfo = new ElectronicFenceInfo();
            electronicFenceInfo.setId(id);
            electronicFenceInfo.setRange(400);
            electronicFenceInfo.setName("");
            electronicFenceInfo.setWeek("");
            electronicFenceInfo.setRepeat(1);
            electronicFenceInfo.setEnable(1);
            electronicFenceInfo.setType(2);
            electronicFenceInfo.setTriggerTime("");
            return electronicFenceInfo;
        }
        if (getElectronicFenceInfoList() != null) {
            for (ElectronicFenceInfo electronicFenceInfo : getElectronicFenceInfoList()) {
                if (id.equals(electronicFenceInfo.getId())) {
                    // Returns a new object built from the stored entry, so an edit screen can
                    // change it before saving.
                    return new ElectronicFenceInfo(electronicFenceInfo);
                }
            }
        }
        // Also reached when no list is loaded yet or no entry has this id.
        return null;
    }

    /**
     * Builds a one-line description of when a fence alerts: an action part chosen by type, plus a
     * weekday part for type 0 only.
     */
    public String getRemindWayString(Context context, ElectronicFenceInfo electronicFenceInfo) {
        // Index 0 holds day 1, so a week value n maps to numberList.get(n - 1).
        List<String> numberList = new ArrayList<>();
        numberList.add(context.getString(R.string.week_number_1));
        numberList.add(context.getString(R.string.week_number_2));
        numberList.add(context.getString(R.string.week_number_3));
        numberList.add(context.getString(R.string.week_number_4));
        numberList.add(context.getString(R.string.week_number_5));
        numberList.add(context.getString(R.string.week_number_6));
        numberList.add(context.getString(R.string.week_number_7));

        String remindWayString = "";
        // Types 0 and 1 put the trigger time before the enter or leave text; types 2 and 3 use a
        // fixed weekly text; any other type leaves the action part empty.
        if (electronicFenceInfo.getType() == 0) {
            remindWayString = remindWayString.concat(electronicFenceInfo.getTriggerTime() + context.getString(R.string.when_entered_area));
        } else if (electronicFenceInfo.getType() == 1) {
            remindWayString = remindWayString.concat(electronicFenceInfo.getTriggerTime() + context.getString(R.string.when_leave_area));
        } else if (electronicFenceInfo.getType() == 2) {
            remindWayString = remindWayString.concat(context.getString(R.string.weekly_custom_entered_area));
        } else if (electronicFenceInfo.getType() == 3) {
            remindWayString = remindWayString.concat(context.getString(R.string.weekly_custom_leaved_area));
        }

        if (electronicFenceInfo.getType() == 0) {
            String weekString = context.getString(R.string.in_week);
            String remindDayString = "";

            List<Integer> weekIntList = electronicFenceInfo.getWeekIntList();
            // With a null or empty week list, remindDayString stays as initialised and only a
            // space is appended.
            if ((weekIntList != null) && (!weekIntList.isEmpty())) {
                remindDayString = weekString;
                for (Integer number : weekIntList) {
                    // Values outside 1..7 are skipped rather than risking an index error. Example:
                    // week list [1, 9, 3] gives in_week + day 1 + and_other + day 3.
                    if ((number > 0) && (number <= 7)) {
                        // Checking for the bare prefix puts the separator before every day except
                        // the first one added.
                        if (!remindDayString.equals(weekString)) {
                            remindDayString = remindDayString.concat(context.getString(R.string.and_other));
                        }
                        remindDayString = remindDayString.concat(numberList.get(number - 1));
                    }
                }
            }

            remindWayString += " " + remindDayString;
        }

        return remindWayString;
    }

    /**
     * Fetches the watch's positions between start and end, which are passed through unchanged as
     * beginTime and endTime.
     */
    public void requestResGetWatchTrack(ResRequest rr, String start, String end) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        requestParams.put("beginTime", start);
        requestParams.put("endTime", end);

        rr.requestUrl = "https://watch-api.example/watch/getlocation";
        rr.requestParams = requestParams;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        // The listener is added to rr, so a caller can add its own handlers to the same request
        // before or after this call.
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // Runs before the success check on every state change.
                handleRequestSuccess(rr);

                // 10000 is the only finishCode this class treats as success; on any other code the
                // stored list is kept.
                if (rr.finishCode == 10000) {
                    List<LocationInfo> infoList = new ArrayList<>();

                    // Assumes respData is a JSON object; a missing or empty "list" still yields an
                    // empty list.
                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    JSONArray array = jsonObject.getJSONArray("list");
                    if ((array != null) && (!array.isEmpty())) {
                        for (int i = 0; i < array.size(); i++) {
                            LocationInfo locationInfo = new LocationInfo(array.getJSONObject(i));
                            infoList.add(locationInfo);
                        }
                    }

                    // Replaces the whole list and fires locationInfoListChangeEvent, even when the
                    // reply was empty.
                    setLocationInfoList(infoList);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Loads all fences of the current watch and replaces electronicFenceInfoList on success.
     */
    public void requestResGetFences(ResRequest rr) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());

        rr.requestUrl = "https://watch-api.example/watch/getfences";
        rr.requestParams = requestParams;
        rr.requestMethod = OurRequest.ResRequestMethod.Get;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);

                if (rr.finishCode == 10000) {
                    List<ElectronicFenceInfo> infoList = new ArrayList<>();

                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    JSONArray array = jsonObject.getJSONArray("list");
                    if ((array != null) && (!array.isEmpty())) {
                        for (int i = 0; i < array.size(); i++) {
                            ElectronicFenceInfo electronicFenceInfo = new ElectronicFenceInfo(array.getJSONObject(i));
                            infoList.add(electronicFenceInfo);
                        }
                    }

                    setElectronicFenceInfoList(infoList);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Asks the server to delete one fence, then removes it from the local list instead of
     * reloading.
     */
    public void requestResDelFence(ResRequest rr, String fenceId) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        requestParams.put("fenceid", fenceId);

        rr.requestUrl = "https://watch-api.example/watch/delfence";
        rr.requestParams = requestParams;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);

                // Without success, or when no local entry matches, the list stays the same and no
                // change event fires.
                if (rr.finishCode == 10000) {
                    if (electronicFenceInfoList != null && !electronicFenceInfoList.isEmpty()) {
                        for (ElectronicFenceInfo electronicFenceInfo : electronicFenceInfoList) {
                            if (electronicFenceInfo.getId().equals(fenceId)) {
                                // Returning right after removal stops the for-each loop from
                                // stepping on a list it just changed, which would throw
                                // ConcurrentModificationException.
                                electronicFenceInfoList.remove(electronicFenceInfo);
                                // Passes the same list back so the change event fires for the
                                // removal.
                                setElectronicFenceInfoList(electronicFenceInfoList);
                                return;
                            }
                        }
                    }
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }


    /**
     * Sends every field of one fence; the server replies with the full fence list, which replaces
     * the local one.
     */
    public void requestResSaveFence(ResRequest rr, ElectronicFenceInfo electronicFenceInfo) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());

        // A fence from getElectronicFenceInfo("-1") sends the id "-1" here.
        requestParams.put("fenceid", electronicFenceInfo.getId());
        requestParams.put("lat", electronicFenceInfo.getLat());
        requestParams.put("lon", electronicFenceInfo.getLon());
        requestParams.put("range", String.valueOf(electronicFenceInfo.getRange()));
        requestParams.put("type", String.valueOf(electronicFenceInfo.getType()));
        // Only types 0 and 1 carry a trigger time; it is converted with DateTimeUtils.getTime
        // using TRIGGERTIME_SDF.
        if ((electronicFenceInfo.getType() == 0) ||
                (electronicFenceInfo.getType() == 1)) {
            String triggertime = "";
            try {
                // If conversion throws, the exception is printed and the initial value of
                // triggertime is sent.
                triggertime = DateTimeUtils.getTime(electronicFenceInfo.getTriggerTime(), ElectronicFenceInfo.TRIGGERTIME_SDF);
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestParams.put("triggertime", triggertime);
        } else {
            // Weekly types 2 and 3 always send "0" as triggertime.
            requestParams.put("triggertime", String.valueOf(0));
        }
        requestParams.put("week", electronicFenceInfo.getWeek());
        requestParams.put("name", electronicFenceInfo.getName());
        requestParams.put("enable", String.valueOf(electronicFenceInfo.getEnable()));

        rr.requestUrl = "https://watch-api.example/watch/savefence";
        rr.requestParams = requestParams;
        rr.requestMethod = OurRequest.ResRequestMethod.Post;

        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                handleRequestSuccess(rr);

                if (rr.finishCode == 10000) {
                    List<ElectronicFenceInfo> infoList = new ArrayList<>();

                    JSONObject jsonObject = JSON.parseObject(rr.respData);
                    JSONArray array = jsonObject.getJSONArray("list");
                    if ((array != null) &&  (!array.isEmpty())) {
                        for (int i = 0; i < array.size(); i++) {
                            ElectronicFenceInfo electronicFenceInfo = new ElectronicFenceInfo(array.getJSONObject(i));
                            infoList.add(electronicFenceInfo);
                        }
                    }

                    // The reply's list replaces the local one and fires
                    // electronicFenceInfoListChangeEvent.
                    setElectronicFenceInfoList(infoList);
                }
            }
        });

        AppManager.getInstance().getOurRequestManager().request(rr);
    }

    /**
     * Each call destroys the previous client, then builds a new one in mLocationClient. The listener
     * stops whichever client is current at that moment.
     */
    public void LocationMyPosition(Context appContext) {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mLocationOption.setNeedAddress(true);//设置返回逆地理地址信息
        // A single fix per start; the 60000 ms interval set below is only used in continuous mode.
        mLocationOption.setOnceLocation(true);//设置单次定位
        mLocationOption.setWifiActiveScan(true);//设置强制刷新WIFI
        mLocationOption.setMockEnable(false);//不允许模拟位置
        mLocationOption.setInterval(60000);//设置定位间隔，单位毫秒

        // Stopping and destroying the old client first keeps only one client reporting to
        // myListener.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(appContext);
        mLocationClient.setLocationListener(myListener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }
    /**
     * Receives fixes for mLocationClient and forwards good ones to the server share.
     */
    public class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 marks a usable fix; on any other code the stored fields keep their
                // previous values and only a log line is written.
                if (amapLocation.getErrorCode() == 0) {
                    currentLocation = amapLocation;
                    myLocationLatitude = amapLocation.getLatitude();
                    myLocationLongitude = amapLocation.getLongitude();
                    // Accuracy is truncated to whole meters by the int cast.
                    myLocationAccuracy = (int) amapLocation.getAccuracy();
                    // A zero coordinate is not treated as a real fix, so nothing is shared and
                    // location keeps running.
                    if (myLocationLatitude != 0 && myLocationLongitude != 0) {
                        // Stops the client that is current now, which is the one
                        // LocationMyPosition created last.
                        mLocationClient.stopLocation();
                        // Each share gets a fresh request, so listeners never pile up on one
                        // ResRequest.
                        ResRequest rr = new ResRequest();
                        requestResShareLocationToServer(rr);
                    }
                } else {
                    //显示错误信息，ErrCode是错误码，errInfo是错误信息
                    Log.e("location AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    }

    /**
     * Reports the phone's latest position, nearby Wi-Fi networks and GSM cell data, but only after
     * more than 5 minutes since the last accepted share and at least 50 m away from it.
     */
    public void requestResShareLocationToServer(ResRequest rr) {
        // Before any share is recorded the stored time is 0, so this check passes on the first
        // call.
        if (System.currentTimeMillis() - getLastShareLocationTime() > SHARE_LOCATION_TIME_DURATION) {
            // 保存位置到服务器
            Map<String, Double> retMap = PositionUtils.gcj02ToGps84(myLocationLatitude, myLocationLongitude);
            // Coordinates from PositionUtils.gcj02ToGps84 are what get sent and later stored, so
            // the distance check compares like with like.
            final double latitude = retMap.get("lat");
            final double longitude = retMap.get("lon");

            // AMapUtils.calculateLineDistance returns meters; example: 30 m from the last share is
            // below 50, so the call ends here.
            boolean isDisSmall = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude),
                    getLastSharedLocation()) < SHARE_LOCATION_DISTANCE;

            // An early return leaves the saved time unchanged, so the next fix runs both checks
            // again.
            if (isDisSmall) {
                return;
            }

            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", String.valueOf(latitude));
            jsonObject.put("lon", String.valueOf(longitude));
            // Accuracy, like the coordinates, is sent as a string.
            jsonObject.put("accuracy", String.valueOf(myLocationAccuracy));

            List<PhoneWifiInfo> wifiInfoList = new ArrayList<>();
            android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) AppManager.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi scan results are only read when Wi-Fi is on; otherwise an empty "wifis" array
            // is sent.
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                List<ScanResult> wifiList = wifiManager.getScanResults();
                if (wifiList != null) {
                    wifiInfoList.clear();
                    for (int i = 0; i < wifiList.size(); i++) {
                        // Hidden networks with an empty SSID and entries with level -150 dBm or
                        // lower are skipped.
                        if (!TextUtils.isEmpty(wifiList.get(i).SSID)
                                && wifiList.get(i).level > -150) {
                            wifiInfoList.add(new PhoneWifiInfo(wifiList.get(i).BSSID,
                                    wifiList.get(i).SSID, wifiList.get(i).level));

                            // At most 20 networks are sent; the scan list is taken in its own
                            // order, not sorted by signal.
                            if (wifiInfoList.size() >= 20) {
                                break;
                            }
                        }
                    }
                }
            }
            // PhoneWifiInfo objects are added as-is and serialised by fastjson together with
            // jsonObject.
            JSONArray jsonArray =  new JSONArray();
            if(wifiInfoList.size() > 0) {
                for (PhoneWifiInfo wifi_item : wifiInfoList) {
                    jsonArray.add(wifi_item);
                }
            }
            jsonObject.put("wifis", jsonArray);

            // "-1" marks each cell value that could not be read and is sent unchanged in that
            // case.
            String mcc = "-1";//移动国家码
            String mnc = "-1";//运营商编码
            String cellID = "-1";//移动基站编号
            String lac = "-1";//移动运营商区域编码

            TelephonyManager mTelephonyMgr = ( TelephonyManager )AppManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String imsi = mTelephonyMgr.getSubscriberId();
            mTelephonyMgr.getDeviceId();
            // The first three IMSI digits are taken as MCC and the next two as MNC; a shorter or
            // null IMSI keeps "-1" for both.
            if (imsi != null && imsi.length() >= 5){
                mcc = imsi.substring(0,3) ;
                mnc = imsi.substring(3,5);
            }

            int nPhoneType = mTelephonyMgr.getPhoneType();
            CellLocation cellLocation = mTelephonyMgr.getCellLocation();
            // Cell id and LAC are only read on a GSM phone whose cell location is a
            // GsmCellLocation.
            if(null != cellLocation && nPhoneType == TelephonyManager.PHONE_TYPE_GSM && cellLocation instanceof GsmCellLocation)//当前使用的移动网络为 GSM ，并且位置可用
            {
                GsmCellLocation gsmCellLocation = (GsmCellLocation ) cellLocation;
                int nGSMCID = gsmCellLocation.getCid() ;
                // Ids of 0 or below and 0xFFFF are rejected, so cellid and lac stay "-1".
                if ( 0 < nGSMCID && 0xFFFF != nGSMCID ) {//获取的基站号符合要求
                    cellID = Integer.toString(nGSMCID);
                    lac = Integer.toString(gsmCellLocation.getLac()) ;
                }
            }

            jsonObject.put("mcc", mcc);
            jsonObject.put("mnc", mnc);
            jsonObject.put("cellid", cellID);
            jsonObject.put("lac", lac);

            // The whole report travels as one JSON string under the key json_string.
            rr.requestParams = new HashMap<>();
            rr.requestParams.put("json_string", jsonObject.toString());

            rr.requestUrl = "https://watch-api.example/user/share_location_to_server";
            rr.requestMethod = OurRequest.ResRequestMethod.PostWithJson;
            rr.handleBlockList.add(new OnRequestStateChangeListener() {
                @Override
                public void onRequestStateChange() {
                    handleRequestSuccess(rr);

                    // Time and position are saved only on success, so a failed send lets the next
                    // fix retry at once.
                    if (rr.finishCode == 10000) {
                        // 记录本次共享的位置和时间
                        saveLastSharedLocation(latitude, longitude);
                        setLastShareLocationTime(System.currentTimeMillis());
                    }
                }
            });

            AppManager.getInstance().getOurRequestManager().request(rr);


        }
    }

    /**
     * Stored as strings because SharedPreferenceUtil is used here only with string and long
     * values.
     */
    public void saveLastSharedLocation(double latitude, double longitude) {
        SharedPreferenceUtil.commitString("APP_SP_KEY_LAST_SHARE_LOCATION_LATITUDE", String.valueOf(latitude));
        SharedPreferenceUtil.commitString("APP_SP_KEY_LAST_SHARE_LOCATION_LONGITUDE", String.valueOf(longitude));
    }

    /**
     * Rebuilds the last shared point for the distance check in requestResShareLocationToServer.
     */
    public LatLng getLastSharedLocation() {
        String lat = SharedPreferenceUtil.getString("APP_SP_KEY_LAST_SHARE_LOCATION_LATITUDE", "");
        String lon = SharedPreferenceUtil.getString("APP_SP_KEY_LAST_SHARE_LOCATION_LONGITUDE", "");

        double latitude = 0;
        double longitude = 0;
        try {
            // The stored longitude goes into latitude and the stored latitude into longitude here.
            latitude = Double.parseDouble(lon);
            longitude = Double.parseDouble(lat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The two swaps cancel out: LatLng receives the stored latitude first and the stored
        // longitude second; if neither value parses, the result is (0, 0).
        LatLng latLng = new LatLng(longitude, latitude);
        return latLng;
    }

    /**
     * Time in milliseconds from System.currentTimeMillis, compared against
     * SHARE_LOCATION_TIME_DURATION.
     */
    public void setLastShareLocationTime(long time) {
        SharedPreferenceUtil.commitLong("APP_SP_KEY_LAST_SHARE_LOCATION_TIME", time);
    }

    /**
     * Returns 0 when no share has been recorded, which makes the 5-minute check pass.
     */
    public long getLastShareLocationTime() {
        long latitude = SharedPreferenceUtil.getLong("APP_SP_KEY_LAST_SHARE_LOCATION_TIME", 0);
        return latitude;
    }
}
