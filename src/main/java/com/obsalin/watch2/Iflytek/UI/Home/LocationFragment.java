/*
 * Shows the selected watch's last reported position on an AMap map, with a marker, a
 * reverse-geocoded address line, and buttons to switch map type, open an external map app, open
 * the fence and track screens, call the watch, or refresh. One Handler drives a periodic status
 * request through requestGetCurrentState, and that request's completion listener schedules the
 * next one. Model change events call refreshView, which redraws the marker and starts reverse
 * geocoding. A successful reply that reports an LBS fix schedules a GPS-seeking mode, which loops
 * the refresh animation and alternates the address line with a hint until a GPS fix arrives or 60
 * s pass. Visibility and lifecycle callbacks start and stop the polling, and clearRefreshMode is
 * their shared teardown.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstError;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Msg.MsgLocationInfo;
import com.obsalin.watch2.Iflytek.Model.WatchConfigAndStatus.WatchStatusInfo;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseFragment;
import com.obsalin.watch2.Iflytek.UI.Map.ElectronicFenceActivity;
import com.obsalin.watch2.Iflytek.UI.Map.TrackActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PositionUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SharedPreferenceUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Handles clicks on every icon button, and receives reverse-geocode results in onRegeocodeSearched
 * because it is registered as the GeocodeSearch listener in initAMap.
 */
public class LocationFragment extends BaseFragment implements View.OnClickListener,GeocodeSearch.OnGeocodeSearchListener{
    
    private AMap aMap; // 高德地图对象
    private UiSettings uiSettings;
    private GeocodeSearch geocoderSearch;
    private Marker marker;
    private TextureMapView mapView;
    private MarkerOptions markerOptions;
    private TextView tvAddress,tvChangeAddress;
    private ImageView ivMapTypeIcon; // 切换地图样式的图标
    /**
     * Holds this class's own MAP_TYPE_NORMAL or MAP_TYPE_SATELLITE, not AMap's constants. The
     * map-type button reads it to decide which way to toggle.
     */
    private int currentMapType;
    private ImageView ivGpsIcon;
    private ImageView ivElectronicFenceIcon;
    private ImageView ivTrackIcon;
    private ImageView ivCallIcon; // 呼叫手表的按钮
    private ImageView ivRefreshIcon; // 刷新定位信息
    private ImageView ivRefreshIconFast;
    private ImageView ivLocationType;
    /**
     * The converted position of the last drawn status. It stays null until refreshView has drawn a
     * status, and the GPS button checks for that.
     */
    private LatLng latLng;
    /**
     * The label appended to the address line. Only the GPS, LBS and BEIDOU cases in refreshView
     * set it, so any other non-zero type keeps the previous label.
     */
    private String locationType;
    private static final int MAP_TYPE_NORMAL  = 1;
    private static final int MAP_TYPE_SATELLITE = 2;

    /**
     * While true, the next refreshView shows only the "getting location" placeholder and clears
     * the flag. The call after that draws the real status.
     */
    private boolean isFirstVisible;
    /**
     * The descriptor of the most recent watch marker. It is kept in a field so that onDestroyView
     * can recycle it.
     */
    private BitmapDescriptor markerIcon;
    private LocationAnim locationAnim;
    /**
     * The status read by the last non-placeholder refreshView, and null before that.
     * clearRefreshMode, stopGetGPSLocation and onRegeocodeSearched all read this shared copy.
     */
    private WatchStatusInfo watchStatusInfo;
    /**
     * Set from the formatted address of a successful reverse geocode. It is used as the place
     * label in the external map URI.
     */
    private String addressName;
    /**
     * The full address line last shown. RefreshTvAddressRunnable alternates it with the GPS hint.
     */
    private String addressInfo;
    /**
     * One handler carries the poll runnable, the delayed GPS-mode start, the hint-marker runnables
     * and the address alternation. That is why clearRefreshMode can cancel all of them with a
     * single call.
     */
    private Handler handler = new Handler(); // 获取手表当前状态的轮询 Handler
    private RefreshCurrentStateRunnable refreshCurrentStateRunnable = new RefreshCurrentStateRunnable();
    /**
     * Maps a watch id to its in-flight status request. It stops a second request for the same
     * watch while one is still Getting, and an entry is removed once its request finishes.
     */
    private HashMap<String, ResRequest> getCurrentStateMap = new HashMap<>();
    private boolean isInGetGPSLocationMode = false; // 是否处于获取GPS定位模式
    private boolean hasTryToGetGpsLocation = false; // 是否尝试过获取GPS定位，防止重复尝试
    private long startGetGPSLocationModeTime = 0L;  // 上次开始获取GPS定位模式的时间
    private static final int CONSTANT_LBS_LOCATION_TIMES_MAX = 3;
    private static final int CONSTANT_LBS_LOCATION_TIMES_DEFAULT = 0;

    /**
     * Default poll delay of 180000 ms (3 min). It is static, and refreshView overwrites it from
     * shared preferences on every call, so all instances see the last value read.
     */
    private static long REFRESH_CURRENT_STATE_TIMER_PERIOD = 1000 * 60 * 3;
    /**
     * Also 180000 ms. startGetGPSLocation copies it into REFRESH_LOCATION_PERIOD while the
     * fragment tries to get a GPS fix.
     */
    private static long REFRESH_CURRENT_STATE_TIMER_PERIOD_FAST = 1000 * 60 * 3;
    /**
     * The position drawn by the previous refreshView. In GPS mode it lets a repeated poll at the
     * same spot skip another reverse geocode.
     */
    private LatLng preLatLng;

    // 获取当前状态缓存 10 分钟
    private static final long GET_CURRENT_STATE_CACHE_TIMEOUT = 1000 * 60 * 10;

    /**
     * Binds the views, builds the animation helper and the map, then subscribes to three model
     * events. All three subscriptions share this fragment's toString() key, so onDestroyView
     * removes them together.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_location_fragment, container,false);
        // onDestroyView nulls mapView, so each newly inflated view normally looks its map up again
        // here.
        if(mapView == null) {
            mapView = (TextureMapView) view.findViewById(R.id.tmv_location_amap);
        }
        // The map view's lifecycle has to be forwarded, starting with onCreate, before initAMap
        // calls getMap. onResume, onPause and onDestroy are forwarded below.
        mapView.onCreate(savedInstanceState);
        currentMapType = MAP_TYPE_NORMAL;
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvChangeAddress = (TextView) view.findViewById(R.id.tv_change_address);
        ivMapTypeIcon = (ImageView) view.findViewById(R.id.iv_map_type_icon);
        ivGpsIcon = (ImageView) view.findViewById(R.id.iv_gps_icon);
        ivElectronicFenceIcon = (ImageView) view.findViewById(R.id.iv_electronic_fence_icon);
        ivTrackIcon = (ImageView) view.findViewById(R.id.iv_track_icon);
        ivCallIcon = (ImageView) view.findViewById(R.id.iv_call_icon);
        ivRefreshIcon = (ImageView) view.findViewById(R.id.iv_refresh_icon_slow);
        ivLocationType = (ImageView) view.findViewById(R.id.iv_location_info_type);

        ivRefreshIconFast = (ImageView) view.findViewById(R.id.iv_refresh_icon_fast);

        ivMapTypeIcon.setOnClickListener(this);
        ivGpsIcon.setOnClickListener(this);
        ivElectronicFenceIcon.setOnClickListener(this);
        ivTrackIcon.setOnClickListener(this);
        ivCallIcon.setOnClickListener(this);
        ivRefreshIcon.setOnClickListener(this);

        // 初始化刷新动画对象
        locationAnim = new LocationAnim();

        initAMap();

        // 手表状态信息更新回调
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfoChangeEvent().subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Status updates usually arrive with isFirstVisible already false, so this
                        // draws the new marker and address.
                        refreshView();
                    }
                });
        SubscriptionUtility.add(toString(),subscription);

        // 监听当前手表id的变化
        subscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent().subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // On a watch switch, polling and any GPS mode for the old watch stop
                        // first. The placeholder is then shown, and a fetch runs only while the
                        // page is visible; that fetch also schedules the next poll.
                        clearRefreshMode();
                        isFirstVisible = true;
                        refreshView();
                        if(getUserVisibleHint()) {
                            requestGetCurrentState(GET_CURRENT_STATE_CACHE_TIMEOUT,false);
                        }
                    }
                });
        SubscriptionUtility.add(toString(),subscription);

        // 监听手表列表的变化
        subscription = AppManager.getInstance().getWatchManagerModel().getWatchInfoListChangedEvent().subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Drops request entries for watches that are no longer in the list.
                        refreshGetCurrentStateMap();
                    }
                });
        SubscriptionUtility.add(toString(), subscription);

        // 初始化获取手表当前状态的请求容器
        refreshGetCurrentStateMap();
        return view;
    }
    
    /**
     * On resume the map is resumed. If the page is visible, it shows the placeholder and restarts
     * polling from an immediate request.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if(getUserVisibleHint()) {
            isFirstVisible = true;
            refreshView();
            startRefreshCurrentStateTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * A page that is not visible was already cleared by setUserVisibleHint(false), so only the
     * visible page needs clearing here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(getUserVisibleHint()) {
            clearRefreshMode();
        }
    }

    /**
     * Unsubscribes before the map is nulled, because the event callbacks call refreshView, which
     * uses aMap. The polling and animation teardown runs last.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscriptionUtility.remove(toString());
        if(markerIcon != null) {
            markerIcon.recycle();
        }
        marker = null;
        aMap = null;
        markerOptions = null;
        mapView.onDestroy();
        mapView = null;
        geocoderSearch = null;
        clearRefreshMode();
    }

    /**
     * getMap runs only when aMap is null. The camera zooms two levels below the maximum and
     * centres on the watch's last status if the model has one, otherwise on the phone location
     * stored in the map model.
     */
    private void initAMap(){
        if(aMap == null){
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }
        // For example, a maximum zoom of 20 gives an initial zoom of 18.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()-2)); // 设置地图默认的缩放程度
        WatchStatusInfo latelyLocation = AppManager.getInstance().getWatchConfigAndStatusModel().
                getCurrentWatchStatusInfo();
        LatLng centerLatLng = new LatLng(AppManager.getInstance().getMapModel().
                myLocationLatitude, AppManager.getInstance().getMapModel().myLocationLongitude);
        if(latelyLocation != null) {
            centerLatLng = latelyLocation.getConverterLatLon(getActivity());
        }
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(centerLatLng));
        uiSettings.setZoomPosition(1);
        uiSettings.setRotateGesturesEnabled(false);
        // A new GeocodeSearch is created per view and reports to this fragment. getAddress needs
        // it to exist, so getAddress must not run before this.
        geocoderSearch = new GeocodeSearch(getActivity());// 注册搜索地址的监听
        geocoderSearch.setOnGeocodeSearchListener(this);
    }
    
    /**
     * Shows either the placeholder (first visible pass) or the current status: a marker plus a
     * reverse-geocoded address. It also refreshes the poll period and the track icon's visibility.
     */
    private void refreshView(){
        // The preference is re-read on every redraw, so a changed value takes effect at the next
        // poll. The current value is the fallback.
        REFRESH_CURRENT_STATE_TIMER_PERIOD = SharedPreferenceUtil.getLong(
                "APP_SP_KEY_REFRESH_CURRENT_STATE_TIMER_PERIOD",REFRESH_CURRENT_STATE_TIMER_PERIOD);
        // The first pass after becoming visible only resets the screen; the status itself is drawn
        // by the refresh after that.
        if(isFirstVisible) {
            isFirstVisible = false;
            if(AppManager.getInstance().getWatchSkinModel().isShowTrack
                    (getActivity())) {
                ivTrackIcon.setVisibility(View.VISIBLE);
            } else {
                ivTrackIcon.setVisibility(View.GONE);
            }
            clearOverlay();
            ivLocationType.setVisibility(View.GONE);
            tvAddress.setText(getString(R.string.get_location));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 2));
        } else {
            watchStatusInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfo();
            // With no cached status the overlays are cleared and the "no location" hint is shown.
            // The return skips the marker and geocoding.
            if(watchStatusInfo == null) {
                clearOverlay();
                ivLocationType.setVisibility(View.GONE);
                tvAddress.setText(getString(R.string.no_location_info_hint));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 2));
                return;
            }
            switch (watchStatusInfo.getLocationType()){
                // Type 0 shows the same hint without changing zoom. The return also leaves latLng
                // and preLatLng at their previous values.
                case 0:
                    clearOverlay();
                    ivLocationType.setVisibility(View.GONE);
                    tvAddress.setText(getString(R.string.no_location_info_hint));
                    return;
                case MsgLocationInfo.LOCATION_TYPE_GPS:
                    locationType = getActivity().getString(R.string.location_type_gps);
                    break;
                case MsgLocationInfo.LOCATION_TYPE_LBS:
                    locationType = getActivity().getString(R.string.location_type_lbs);
                    break;
                case MsgLocationInfo.LOCATION_TYPE_BEIDOU:
                    locationType = getActivity().getString(R.string.location_type_beidou);
                    break;
            }
            // The marker needs watchStatusInfo set above, because addMarkerToMap reads its
            // accuracy.
            latLng = watchStatusInfo.getConverterLatLon(getActivity());
            addMarkerToMap(latLng);
            // GPS mode polls repeatedly, so it geocodes only when the position moved, on the first
            // draw, or when no address is known yet. Outside GPS mode every redraw geocodes.
            if(isInGetGPSLocationMode) {
                if(preLatLng == null || !latLng.equals(preLatLng)
                        || TextUtils.isEmpty(addressName)) {
                    getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
                    Log.d("refreshLocation", "getAddress");
                }
            } else {
                getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
                Log.d("refreshLocation", "getAddress");
            }
            preLatLng = latLng;
        }
    }

    /**
     * Resets hasTryToGetGpsLocation so that a later LBS reply can enter GPS mode again.
     */
    private void clearRefreshMode() {
        hasTryToGetGpsLocation = false;
        // GPS mode and the address timer are stopped only once a status has been loaded.
        // removeCallbacksAndMessages also drops any pending GPS-mode start and hint-marker
        // runnables, but not LocationAnim, which has its own handler.
        if(watchStatusInfo != null) {
            stopGetGPSLocation(watchStatusInfo.getWatchId());
            stopRefreshTvAddressTimer();
        }
        stopRefreshCurrentStateTimer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes every overlay, including any no-GPS hint marker, then recentres and adds a marker
     * whose icon is a rendered view showing the accuracy.
     */
    private void addMarkerToMap(LatLng latLng) {
        clearOverlay();
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

        View vv = getActivity().getLayoutInflater().inflate(R.layout.location_marker_view, null);
        TextView tvLocationAccuracy = (TextView) vv.findViewById(R.id.tv_location_accuracy);
        // The accuracy comes from the watchStatusInfo field, so refreshView must set that field
        // before calling here.
        tvLocationAccuracy.setText(String.format(getString(R.string.location_accuracy),
                watchStatusInfo.getAccuracy()));

        markerIcon = BitmapDescriptorFactory.fromView(vv);
        markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(markerIcon)
                .anchor(0.5f,0.6f)
                .draggable(false); // 设置手表位置为不可拖拽
        marker =  aMap.addMarker(markerOptions);

        // The bounce is skipped in GPS mode, so the marker does not jump on every repeated poll at
        // the same position.
        if(getUserVisibleHint() && !isInGetGPSLocationMode)
            jumpPoint(marker,latLng);
    }

    /**
     * Drops the marker onto latLng from a point 100 screen pixels above it, with a bounce, over
     * about 1500 ms. A new frame is posted every 16 ms.
     */
    public void jumpPoint(final Marker marker, final LatLng latLng) {
        // A local handler, so clearRefreshMode, which clears only the field handler, does not
        // cancel a bounce in progress.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        // The offset is made in screen pixels and converted back, so the drop height stays 100 px
        // at any zoom level.
        Point startPoint = proj.toScreenLocation(latLng);
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // When elapsed is 0, t is 0 and the marker sits at startLatLng. When elapsed nears
                // 1500 ms, t reaches 1 and the marker rests on latLng.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // A straight blend between the two points. For example, t = 0.5 places the marker
                // midway.
                double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_electronic_fence_icon: {
                // In power-save mode a hint appears first, and the fence screen opens only from
                // that dialog's button.
                if(isShowPowerSaveModeHint()) {
                    String message = String.format(getActivity().getString(R.string.powersave_mode_on_hint),
                            getActivity().getString(R.string.electronic_fence));
                    new ConfirmDialog.Builder(getActivity()).setTitle(R.string.hint)
                            .setMessage(message)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intentElectronicFence = new Intent(getActivity(), ElectronicFenceActivity.class);
                            startActivity(intentElectronicFence);
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    Intent intentElectronicFence = new Intent(getActivity(), ElectronicFenceActivity.class);
                    startActivity(intentElectronicFence);
                }
                break;

            }
            case R.id.iv_map_type_icon: {
                // The icon is switched to show the type that the next tap will select.
                if(currentMapType == MAP_TYPE_NORMAL) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ivMapTypeIcon.setImageResource(R.drawable.map_type_nromal_icon);
                    currentMapType = MAP_TYPE_SATELLITE;
                } else if (currentMapType == MAP_TYPE_SATELLITE) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ivMapTypeIcon.setImageResource(R.drawable.map_type_satellite_icon);
                    currentMapType = MAP_TYPE_NORMAL;
                }
                break;
            }
            case R.id.iv_gps_icon: {
                if(latLng != null) {
                    // Map coordinates are converted from GCJ-02 to WGS-84 before the geo URI is
                    // built from the location_uri format, with lat, lon and the address label.
                    Map<String, Double> retMap = PositionUtils.gcj02ToGps84(latLng.latitude, latLng.longitude);
                    String locationUri = String.format(getActivity().getString(R.string.location_uri),
                            String.valueOf(retMap.get("lat")), String.valueOf(retMap.get("lon")), addressName);
                    Uri mUri = Uri.parse(locationUri);
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                        startActivity(mIntent);
                    }catch (ActivityNotFoundException e) {
                        new ConfirmDialog.Builder(getActivity())
                                .setTitle(R.string.please_install_map_app)
                                .setMessage(R.string.please_install_map_app_hint)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else {
                    // A null latLng means no status has been drawn yet in this view.
                    new ConfirmDialog.Builder(getActivity()).setTitle(R.string.hint)
                            .setMessage(R.string.no_location_info_hint).setNegativeButton(
                            R.string.got_it,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
            }
            case R.id.iv_track_icon: {
                // Same power-save gate as the fence button, but for the track screen.
                if(isShowPowerSaveModeHint()) {
                    String message = String.format(getActivity().getString(R.string.powersave_mode_on_hint),
                            getActivity().getString(R.string.track));
                    new ConfirmDialog.Builder(getActivity()).setTitle(R.string.hint)
                            .setMessage(message)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intentTrack = new Intent(getActivity(), TrackActivity.class);
                            startActivity(intentTrack);
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    Intent intentTrack = new Intent(getActivity(), TrackActivity.class);
                    startActivity(intentTrack);
                }
                break;
            }
            case R.id.iv_refresh_icon_slow: {
                // A manual refresh ignores the cache (timeout 0) and shows a dialog on failure. It
                // also allows GPS mode to be attempted again.
                hasTryToGetGpsLocation = false; // 手动获取位置时重置获取GPS定位的标志
                requestGetCurrentState(0L,true);
                break;
            }
            case R.id.iv_call_icon: {
                // Collects up to three non-empty numbers: the watch number, the family short
                // number and the second number. Empty fields are skipped.
                WatchInfo currentWatchInfo =  AppManager.getInstance().
                        getWatchManagerModel().getCurrentWatchInfo();
                if(currentWatchInfo != null) {
                    List<RecyclerViewItem> list = new ArrayList<>();
                    if (!TextUtils.isEmpty(currentWatchInfo.getWatchPhoneNum())) {
                        RecyclerViewItem item = new RecyclerViewItem();
                        item.setTitle(getString(R.string.phone_number));
                        item.setContent(currentWatchInfo.getWatchPhoneNum());
                        list.add(item);
                    }
                    if (!TextUtils.isEmpty(currentWatchInfo.getShortPhoneNum())) {
                        RecyclerViewItem item = new RecyclerViewItem();
                        item.setTitle(getString(R.string.family_short_number));
                        item.setContent(currentWatchInfo.getShortPhoneNum());
                        list.add(item);
                    }
                    if (!TextUtils.isEmpty(currentWatchInfo.getSecondPhoneNum())) {
                        RecyclerViewItem item = new RecyclerViewItem();
                        item.setTitle(getString(R.string.one_card_multi_phone_number));
                        item.setContent(currentWatchInfo.getSecondPhoneNum());
                        list.add(item);
                    }

                    // No number asks the host activity to prompt for one. One number is dialled
                    // directly. Two or three numbers open a picker.
                    if (list.size() == 0) {
                        ((MainActivity) getActivity()).showUpdateWatchPhoneHint(currentWatchInfo.getId());
                    } else if (list.size() == 1) {
                        final String phoneNumber = list.get(0).getContent().toString();
                        Uri uri = Uri.parse("tel:" + list.get(0).getContent());
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        // From API 23 the CALL_PHONE permission is checked at run time. Older
                        // versions were granted it at install, so they call directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                // When Android says a rationale should be shown, a hint dialog
                                // comes before the request. The number is passed along so the
                                // activity can place the call once permission is granted.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                        Manifest.permission.CALL_PHONE)) {
                                    new ConfirmDialog.Builder(getActivity()).setTitle(R.string.hint)
                                            .setMessage(R.string.tour_permission_hint)
                                            .setPositiveButton(R.string.got_it,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (getActivity() instanceof MainActivity) {
                                                                ((MainActivity) getActivity()).
                                                                        requestCallPhonePermission(phoneNumber);
                                                            }
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                } else {
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).requestCallPhonePermission(phoneNumber);
                                    }
                                }
                            } else {
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                    } else if (list.size() <= 3) {
                        new SelectPhoneDialog(getActivity(), list).show();
                    }
                }
                break;
            }
        }
    }

    // 删除所有的标记
    private void clearOverlay(){
        aMap.clear();
    }
    
    /**
     * Rebuilds the request map so it keeps only the watches still in the list. For example,
     * entries {A, B} with list [A, C] leave {A}. A null list leaves the map empty.
     */
    private void refreshGetCurrentStateMap() {
        List<WatchInfo> watchInfoList =  AppManager.getInstance().getWatchManagerModel().getWatchInfoList();
        HashMap<String, ResRequest> hashMap = new HashMap<>();
        if (watchInfoList != null) {
            for (WatchInfo watchInfo : watchInfoList) {
                String watchId = watchInfo.getId();
                if (getCurrentStateMap.containsKey(watchId)) {
                    hashMap.put(watchId, getCurrentStateMap.get(watchId));
                }
            }
        }
        getCurrentStateMap = hashMap;
    }

    /**
     * Removing the pending poll first means at most one poll is queued. Each early return queues
     * the next poll after REFRESH_LOCATION_PERIOD. The network path queues it only when the
     * request finishes.
     */
    public void requestGetCurrentState(Long cacheTimeOut,final boolean showRequestDialog){
        // 防止重复获取，手动获取和定时获取都需要按这个规则来
        handler.removeCallbacks(refreshCurrentStateRunnable);
        // Polling continues but sends nothing while the page is detached, the screen is off, or no
        // watch is selected.
        if(getActivity() == null) {
            handler.postDelayed(refreshCurrentStateRunnable,REFRESH_LOCATION_PERIOD);
            return;
        }
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        if(!powerManager.isScreenOn()) {
            handler.postDelayed(refreshCurrentStateRunnable,REFRESH_LOCATION_PERIOD);
            return;
        }
        final String watchId =  AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        if(TextUtils.isEmpty(watchId)) {
            handler.postDelayed(refreshCurrentStateRunnable,REFRESH_LOCATION_PERIOD);
            return;
        }
        if(getCurrentStateMap.containsKey(watchId)) {
            ResRequest resRequest = getCurrentStateMap.get(watchId);
            // A request for this watch is still running, so the animation restarts but no second
            // request is sent. Any other state means the entry is stale, so it is removed and a
            // fresh request follows.
            if(resRequest != null && resRequest.state == OurRequest.ResRequestState.Getting) {
                locationAnim.restart();
                handler.postDelayed(refreshCurrentStateRunnable,REFRESH_LOCATION_PERIOD);
                return;
            } else {
                getCurrentStateMap.remove(watchId);
            }
        }
        Log.d("refreshLocation", "refreshLocation");
        final ResRequest rr = new ResRequest();
        // The request is registered before it is sent, so a timer tick that arrives meanwhile
        // finds it Getting.
        getCurrentStateMap.put(watchId,rr);
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // While fetching, the animation restarts unless GPS mode is already looping it.
                // The placeholder replaces only empty text or the "no location" hint, so a shown
                // address is kept.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    if(!isInGetGPSLocationMode) {
                        locationAnim.restart();
                    }
                    if(TextUtils.isEmpty(tvAddress.getText().toString()) || tvAddress.getText().toString()
                            .equals(getString(R.string.no_location_info_hint))) {
                        tvAddress.setText(R.string.get_location);
                    }
                } else if (rr.isFinished()) {
                    // Outside GPS mode the animation speeds to its end. Inside GPS mode, the mode
                    // ends once 60 s have passed since it began; for example, a finish 70 s after
                    // the start ends it.
                    if(!isInGetGPSLocationMode) {
                        locationAnim.stop(watchId); // 剩余的帧加速播放完
                    } else {
                        if((System.currentTimeMillis() - startGetGPSLocationModeTime) > 1000 * 60) { // 获取GPS定位模式超过60s 就停止
                            stopGetGPSLocation(watchId);
                        }
                    }
                    // Any code other than 10000 or 10008 counts as failure. Outside GPS mode,
                    // "failed" replaces only the placeholder, a dialog appears for a manual
                    // refresh or code 10002, and the poll period returns to the default.
                    if (rr.finishCode != 10000 && rr.finishCode != 10008) {
                        if(!isInGetGPSLocationMode) {
                            if (getActivity() != null &&
                                    tvAddress.getText().toString().equals(getString(R.string.get_location))) {
                                tvAddress.setText(R.string.get_location_failed);
                            }
                            if (showRequestDialog || (rr.finishCode == 10002)) {
                                RequestDialogUtil.show(getActivity(), R.string.get_current_state_fail, rr.finishCode);
                            }
                            REFRESH_LOCATION_PERIOD = REFRESH_CURRENT_STATE_TIMER_PERIOD; // 如果获取位置失败，就要恢复默认周期
                        }
                    } else {
                        // With code 10000, an LBS fix starts GPS mode and a GPS fix ends it; a
                        // BEIDOU fix changes neither. Code 10008 only resets the poll period.
                        if (rr.respMap.containsKey("watch_currentstate")) {
                            WatchStatusInfo watchStatusInfo = (WatchStatusInfo)
                                    rr.respMap.get("watch_currentstate");
                            if(rr.finishCode == 10000) {
                                if(watchStatusInfo.getLocationType() == MsgLocationInfo.LOCATION_TYPE_LBS) {
                                    if(!isInGetGPSLocationMode) {
                                        startGetGPSLocation();
                                    }
                                } else if(watchStatusInfo.getLocationType() == MsgLocationInfo.LOCATION_TYPE_GPS){
                                    if(isInGetGPSLocationMode) {
                                        stopGetGPSLocation(watchId);
                                    }
                                }
                            } else {
                                REFRESH_LOCATION_PERIOD = REFRESH_CURRENT_STATE_TIMER_PERIOD; // 恢复默认周期
                            }
                        }
                    }
                    // The finished entry is removed so the next call sends a new request.
                    if (getCurrentStateMap.containsKey(watchId)) {
                        getCurrentStateMap.remove(watchId);
                    }
                    Log.d("refreshLocation", "refreshLocation finish" + rr.finishCode);
                    // The next poll uses REFRESH_LOCATION_PERIOD as it stands after the changes
                    // above.
                    handler.
                            postDelayed(refreshCurrentStateRunnable,REFRESH_LOCATION_PERIOD);
                }
            }
        });
        // The model sends the request. The listener attached above drives every screen update for
        // it.
        AppManager.getInstance().getWatchConfigAndStatusModel().
                requestResGetCurrentState(rr);
    }

    /**
     * Switches the poll delay to the fast value, then enters GPS mode after that delay: it sets
     * the flags and start time, loops the animation, and starts alternating the address. The
     * runnable is on the field handler, so clearRefreshMode cancels it if it has not run yet.
     */
    private void startGetGPSLocation() {
        if (!hasTryToGetGpsLocation) {
            REFRESH_LOCATION_PERIOD = REFRESH_CURRENT_STATE_TIMER_PERIOD_FAST;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInGetGPSLocationMode = true;
                    hasTryToGetGpsLocation = true;
                    startGetGPSLocationModeTime = System.currentTimeMillis();
                    locationAnim.restart();
                    startRefreshTvAddressTimer();
                }
            },REFRESH_LOCATION_PERIOD);
            Log.d("refreshLocation", "startGetGPSLocation");
        }
    }

    /**
     * Only acts while in GPS mode. It leaves the mode, speeds the animation to its end and
     * restores the plain address line. The poll period is reset on every call, whether or not the
     * fragment was in GPS mode.
     */
    private void stopGetGPSLocation(String watchId) {
        if(isInGetGPSLocationMode) {
            isInGetGPSLocationMode = false;
            locationAnim.stop(watchId);
            stopRefreshTvAddressTimer();
            // If the last status is still LBS, a no-GPS hint marker appears 1.5 s later and is
            // removed after 3 s.
            if(watchStatusInfo.getLocationType() == MsgLocationInfo.LOCATION_TYPE_LBS) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getGpsTime is compared in seconds. For example, with now = 1000 and
                        // gpsTime = 800 the age is 200 ≤ 300, so the hint shows; with gpsTime =
                        // 600 the age is 400, so it does not.
                        if((System.currentTimeMillis() / 1000)
                                - watchStatusInfo.getGpsTime() <= 300 // 如果时间是最近5分钟，需要显示信息
                                && watchStatusInfo.getLocationType() == MsgLocationInfo.LOCATION_TYPE_LBS) {

                            View noGpsHint = getActivity().getLayoutInflater().
                                    inflate(R.layout.location_marker_view_with_no_gps_hint, null);
                            BitmapDescriptor bb1 = BitmapDescriptorFactory.fromView(noGpsHint);
                            MarkerOptions markerOptions1 = new MarkerOptions()
                                    .position(latLng)
                                    .anchor(0.25f, 0.73f)
                                    .icon(bb1)
                                    .draggable(false); // 设置手表位置为不可拖拽
                            final Marker marker1 = aMap.addMarker(markerOptions1);
                            // Removal goes through the field handler, so clearRefreshMode can drop
                            // it, and a later aMap.clear also removes the marker.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    marker1.remove();
                                }
                            },3000);
                        }
                    }
                },1500);
            }
        }
        REFRESH_LOCATION_PERIOD = REFRESH_CURRENT_STATE_TIMER_PERIOD; // 停止后恢复周期
        Log.d("refreshLocation", "stopGetGPSLocation");
    }

    // 坐标转文字地址
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
        tvAddress.setText(getActivity().getString(R.string.parsing_address));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {  // 高德地图的错误码，1000表示的是请求成功
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress();
                // getGpsTime is in seconds and is formatted with DEFAULTFORMATLONG.
                // watchStatusInfo here is the field that refreshView set before starting the
                // query.
                String gpsTime = DateTimeUtils.getDate(String.valueOf(watchStatusInfo.getGpsTime()),
                        DateTimeUtils.DEFAULTFORMATLONG);
                addressInfo = "";
                // For example, with now = 10000 and gpsTime = 9600 the age is 400 > 300, so the
                // stale prefix is added.
                if((System.currentTimeMillis() / 1000)
                        - watchStatusInfo.getGpsTime() > SHOW_NO_NEW_LOCATION_INFO_TIME) {
                    addressInfo = getActivity().getString(R.string.no_latest_location_info) + gpsTime + " "
                            + addressName + locationType;
                } else {
                    addressInfo = gpsTime + " "
                            + addressName + locationType;
                }
                tvAddress.setText(addressInfo);
            } else {
                // Success code 1000 with no formatted address shows "[1000]" followed by the
                // mapped message.
                String hint = String.format("[%1$s]", String.valueOf(rCode))
                                + AppConstError.errorStringAMap(getActivity(), rCode);
                tvAddress.setText(hint);
            }
        } else {
            String hint = String.format("[%1$s]", String.valueOf(rCode))
                    + AppConstError.errorStringAMap(getActivity(), rCode);
            tvAddress.setText(hint); // 获取位置失败!
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 1000 && result != null && result.getGeocodeAddressList() != null
                && result.getGeocodeAddressList().size() > 0) {
        }
    }

    // 设置 fragment 是否可见的状态
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()) {  // 可见
            isFirstVisible = true;
            refreshView();
            startRefreshCurrentStateTimer();
        } else { // 不可见
            clearRefreshMode();
        }
    }

    /**
     * Removing the runnable before posting it keeps a single queued poll. The first request then
     * runs on the next loop turn, without the period delay.
     */
    private void startRefreshCurrentStateTimer() {
        stopRefreshCurrentStateTimer();
        handler.post(refreshCurrentStateRunnable);
    }

    private void stopRefreshCurrentStateTimer() {
        handler.removeCallbacks(refreshCurrentStateRunnable);
    }

    /**
     * A single reused instance, so removeCallbacks can find the queued poll.
     */
    private class RefreshCurrentStateRunnable implements Runnable {
        @Override
        public void run() {
            requestGetCurrentState(GET_CURRENT_STATE_CACHE_TIMEOUT,false);
        }
    }
    
    /**
     * Every 5000 ms it swaps tvChangeAddress between the GPS hint and addressInfo. For example,
     * when the hint is showing and an address exists, the next tick shows the address and the tick
     * after that shows the hint again. With an empty addressInfo the hint stays.
     */
    private class RefreshTvAddressRunnable implements Runnable {
        @Override
        public void run() {
            // The hint string is loaded on first use, from inside the runnable, while the fragment
            // is attached.
            if(TextUtils.isEmpty(getGPSLocationHint)) {
                getGPSLocationHint = getString(R.string.get_gps_location_hint);
            }
            String text = tvChangeAddress.getText().toString();
            if(TextUtils.equals(text,getGPSLocationHint) && !TextUtils.isEmpty(addressInfo)) {
                tvChangeAddress.setText(addressInfo);
            } else {
                tvChangeAddress.setText(getGPSLocationHint);
            }
            handler.postDelayed(refreshTvAddressRunnable, REFRESH_TV_ADDRESS_PERIOD);
        }
    }

    /**
     * Hides the normal address line and shows the alternating one. Stopping first prevents two
     * loops being queued.
     */
    private void startRefreshTvAddressTimer() {
        stopRefreshTvAddressTimer();
        tvAddress.setVisibility(View.GONE);
        tvChangeAddress.setVisibility(View.VISIBLE);
        handler.post(refreshTvAddressRunnable);
    }

    /**
     * Reverses startRefreshTvAddressTimer and cancels the next swap.
     */
    private void stopRefreshTvAddressTimer() {
        handler.removeCallbacks(refreshTvAddressRunnable);
        tvChangeAddress.setVisibility(View.GONE);
        tvAddress.setVisibility(View.VISIBLE);
    }
    

    /**
     * Steps ivRefreshIcon through the frames array, one frame per realDuration, with a looping
     * AnimationDrawable overlay on ivRefreshIconFast. restart begins again at normal pace. stop
     * shortens the remaining frames to about 1 s. At the end both icons reset, and in GPS mode the
     * animation restarts.
     */
    public class LocationAnim {
        private int index = 0;
        private int realDuration;

        /**
         * The network-timeout preference (default 150000 ms) is spread across the frames. For
         * example, 150000 / 100 - 1 = 1499 ms per frame, so a full run lasts about as long as the
         * timeout. frames is already set, because this object is built in onCreateView, after the
         * fragment's field initializers.
         */
        private int wantDuration = ((int) SharedPreferenceUtil.getLong(
                "APP_SP_KEY_NETWORK_TIMEOUT", 150000L)
                / frames.length) - 1;
        private Handler handler = new Handler();
        private AnimRunnable animRunnable = new AnimRunnable();
        private Bitmap bitmap = null;
        private BitmapFactory.Options bitmapOptions;
        private boolean isRunning = false;
        /**
         * Captures the ImageView bound when the animation object was built. If the reference is
         * cleared, the next tick ends the animation.
         */
        private SoftReference<ImageView> softReferenceImageView = new SoftReference<>(ivRefreshIcon);

        private class AnimRunnable implements Runnable {
            @Override
            public void run() {
                ImageView imageView = softReferenceImageView.get();
                // Once index reaches the last position (99), the off icon is shown instead and the
                // run ends. In GPS mode it starts over.
                if (index == (frames.length - 1) || imageView == null) {
                    // 最后一帧或控件已回收时结束动画
                    isRunning = false;
                    ivRefreshIcon.setImageResource(R.drawable.map_refresh_icon_off);
                    if(fastRefreshAnimDrawable != null) {
                        fastRefreshAnimDrawable.stop();
                        ivRefreshIconFast.setVisibility(View.GONE);
                    }
                    if(isInGetGPSLocationMode) {
                        restart();
                    }
                    return;
                }
                isRunning = true;
                // The next tick is queued before drawing, so ticks continue while the icon is
                // hidden; the frame index only advances while the icon is shown.
                handler.postDelayed(this, realDuration);

                if (imageView.isShown()) {
                    int resId = frames[index];
                    index++;

                    // Decoding into the preallocated bitmap through inBitmap reuses memory. If
                    // decoding throws or returns null, this frame uses setImageResource and the
                    // reusable bitmap is released, so every later frame takes the setImageResource
                    // path.
                    if (bitmap != null) {
                        Bitmap tempBitmap = null;
                        try {
                            tempBitmap = BitmapFactory.decodeResource(imageView.getResources(), resId, bitmapOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                       if (tempBitmap != null) {
                          imageView.setImageBitmap(tempBitmap);
                       } else {
                           imageView.setImageResource(resId);
                           bitmap.recycle();
                           bitmap = null;
                       }
                    } else {
                        imageView.setImageResource(resId);
                    }
                }
            }
        }

        /**
         * Sets the off icon and a software layer. On API 11 and above it allocates a mutable
         * bitmap with the off icon's size and config, to be reused by every decode.
         */
        public LocationAnim() {
            ivRefreshIcon.setImageResource(R.drawable.map_refresh_icon_off);
            ivRefreshIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Bitmap bmp = ((BitmapDrawable) ivRefreshIcon.getDrawable()).getBitmap();
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                Bitmap.Config config = bmp.getConfig();
                bitmap = Bitmap.createBitmap(width, height, config);

                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inBitmap = bitmap;
                bitmapOptions.inMutable = true;
                bitmapOptions.inSampleSize = 1;
            }
        }

        /**
         * Does nothing while a run is active. Otherwise it posts the first tick at once and starts
         * the fast overlay. isRunning becomes true only when that first tick runs.
         */
        public synchronized void start() {
            if(!isRunning) {
                handler.post(animRunnable);
                ivRefreshIconFast.setImageResource(R.drawable.location_refresh_fast_anim);
                ivRefreshIconFast.setVisibility(View.VISIBLE);
                fastRefreshAnimDrawable = (AnimationDrawable) ivRefreshIconFast.getDrawable();
                fastRefreshAnimDrawable.start();
            }
        }

        /**
         * Resets the frame and the pace. If a run is already active, start does nothing and that
         * run continues from frame 0.
         */
        public synchronized void restart(){
            index = 0;
            realDuration = wantDuration;
            start();
        }

        /**
         * Only a request for the currently selected watch may hurry the animation, so a late reply
         * for a previous watch does not. For example, at index 60 the pace becomes 1000 / 40 = 25
         * ms, so the last 40 frames take about 1 s.
         */
        public synchronized void stop(String watchId) {
            String currentId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if(watchId.equals(currentId)) {
                realDuration = 1000 / (frames.length - index); // 剩余的帧1秒走完
            }
        }
    }

    /**
     * The age in seconds beyond which onRegeocodeSearched marks the address line as not the
     * latest.
     */
    private static final long SHOW_NO_NEW_LOCATION_INFO_TIME = 300L;
    /**
     * Set by LocationAnim.start, and stopped, with its view hidden, when a run ends.
     */
    private AnimationDrawable fastRefreshAnimDrawable;
    /**
     * The refresh frames in display order. Their count sets both the per-frame pace and the last
     * index.
     */
    private int[] frames = new int[] { R.drawable.location_refresh_0001,
            R.drawable.location_refresh_0002, R.drawable.location_refresh_0003,
            R.drawable.location_refresh_0004, R.drawable.location_refresh_0005,
            R.drawable.location_refresh_0006, R.drawable.location_refresh_0007,
            R.drawable.location_refresh_0008, R.drawable.location_refresh_0009,
            R.drawable.location_refresh_0010, R.drawable.location_refresh_0011,
            R.drawable.location_refresh_0012, R.drawable.location_refresh_0013,
            R.drawable.location_refresh_0014, R.drawable.location_refresh_0015,
            R.drawable.location_refresh_0016, R.drawable.location_refresh_0017,
            R.drawable.location_refresh_0018, R.drawable.location_refresh_0019,
            R.drawable.location_refresh_0020, R.drawable.location_refresh_0021,
            R.drawable.location_refresh_0022, R.drawable.location_refresh_0023,
            R.drawable.location_refresh_0024, R.drawable.location_refresh_0025,
            R.drawable.location_refresh_0026, R.drawable.location_refresh_0027,
            R.drawable.location_refresh_0028, R.drawable.location_refresh_0029,
            R.drawable.location_refresh_0030, R.drawable.location_refresh_0031,
            R.drawable.location_refresh_0032, R.drawable.location_refresh_0033,
            R.drawable.location_refresh_0034, R.drawable.location_refresh_0035,
            R.drawable.location_refresh_0036, R.drawable.location_refresh_0037,
            R.drawable.location_refresh_0038, R.drawable.location_refresh_0039,
            R.drawable.location_refresh_0040, R.drawable.location_refresh_0041,
            R.drawable.location_refresh_0042, R.drawable.location_refresh_0043,
            R.drawable.location_refresh_0044, R.drawable.location_refresh_0045,
            R.drawable.location_refresh_0046, R.drawable.location_refresh_0047,
            R.drawable.location_refresh_0048, R.drawable.location_refresh_0049,
            R.drawable.location_refresh_0050, R.drawable.location_refresh_0051,
            R.drawable.location_refresh_0052, R.drawable.location_refresh_0053,
            R.drawable.location_refresh_0054, R.drawable.location_refresh_0055,
            R.drawable.location_refresh_0056, R.drawable.location_refresh_0057,
            R.drawable.location_refresh_0058, R.drawable.location_refresh_0059,
            R.drawable.location_refresh_0060, R.drawable.location_refresh_0061,
            R.drawable.location_refresh_0062, R.drawable.location_refresh_0063,
            R.drawable.location_refresh_0064, R.drawable.location_refresh_0065,
            R.drawable.location_refresh_0066, R.drawable.location_refresh_0067,
            R.drawable.location_refresh_0068, R.drawable.location_refresh_0069,
            R.drawable.location_refresh_0070, R.drawable.location_refresh_0071,
            R.drawable.location_refresh_0072, R.drawable.location_refresh_0073,
            R.drawable.location_refresh_0074, R.drawable.location_refresh_0075,
            R.drawable.location_refresh_0076, R.drawable.location_refresh_0077,
            R.drawable.location_refresh_0078, R.drawable.location_refresh_0079,
            R.drawable.location_refresh_0080, R.drawable.location_refresh_0081,
            R.drawable.location_refresh_0082, R.drawable.location_refresh_0083,
            R.drawable.location_refresh_0084, R.drawable.location_refresh_0085,
            R.drawable.location_refresh_0086, R.drawable.location_refresh_0087,
            R.drawable.location_refresh_0088, R.drawable.location_refresh_0089,
            R.drawable.location_refresh_0090, R.drawable.location_refresh_0091,
            R.drawable.location_refresh_0092, R.drawable.location_refresh_0093,
            R.drawable.location_refresh_0094, R.drawable.location_refresh_0095,
            R.drawable.location_refresh_0096, R.drawable.location_refresh_0097,
            R.drawable.location_refresh_0098, R.drawable.location_refresh_0099,
            R.drawable.location_refresh_0100 };

    /**
     * The current poll delay, taken from the static default when the fragment is created.
     * startGetGPSLocation switches it to the fast value, and failures, code 10008 and
     * stopGetGPSLocation reset it.
     */
    private long REFRESH_LOCATION_PERIOD = REFRESH_CURRENT_STATE_TIMER_PERIOD;
    private String getGPSLocationHint = "";
    private long REFRESH_TV_ADDRESS_PERIOD = 5000;
    /**
     * A single instance, so stopRefreshTvAddressTimer can remove the queued swap.
     */
    private RefreshTvAddressRunnable refreshTvAddressRunnable = new RefreshTvAddressRunnable();

    /**
     * True only when the current watch config exists and its power-save mode equals 1. A missing
     * config gives false.
     */
    private boolean isShowPowerSaveModeHint() {
        boolean isShow = false;
        if(AppManager.getInstance().getWatchConfigAndStatusModel()
                .getCurrentWatchConfigInfo() != null) {
            isShow = AppManager.getInstance().getWatchConfigAndStatusModel()
                    .getCurrentWatchConfigInfo().getPowerSaveMode() == 1;
        }
        return isShow;
    }
}
