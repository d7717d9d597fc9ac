/*
 * Shows a watch's locations for one day as markers joined by a line on an AMap view. Each day
 * change sets dayBegin, shows the date and asks the map model for that day's track. The request's
 * state drives a loading dialog and a failure dialog. Drawing happens only when the model's
 * location-list change event fires. The MapView is passed the activity's create, resume, pause and
 * destroy calls, as the AMap SDK needs.
 */
package com.obsalin.watch2.Iflytek.UI.Map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Map.LocationInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.SubscriptionUtility;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 当前手表一天的轨迹：按时间连线并标出各位置，可切换前一天、后一天
 */
public class TrackActivity extends BaseActivity {

    /**
     * 86400 seconds; dayBegin and the request bounds are in seconds, not milliseconds.
     */
    private static final long ONE_DAY_SECONDS = 24 * 60 * 60;

    private MapView mapView;
    private AMap aMap;
    private TextView tvDate;
    private TextView tvEmptyHint;
    private LoadingDialog loadingDialog;
    // 所显示那天零点的秒数
    private long dayBegin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_activity);
        setToolbarTitle(R.string.track);

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
        mapView = (MapView) findViewById(R.id.mv_track);
        // MapView needs the saved state passed to its own onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // Drawing follows this event and not the request: requestGetTrack only fetches.
        Subscription subscription = AppManager.getInstance().getMapModel().locationInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                drawTrack();
            }
        });
        SubscriptionUtility.add(this.toString(), subscription);

        dayBegin = DateTimeUtils.getTodayFirstTimeStamp();
        requestGetTrack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
        mapView.onDestroy();
    }

    // 前一天
    public void onClickIvPrevDay(View view) {
        // Moves back 86400 seconds, with no lower limit.
        dayBegin -= ONE_DAY_SECONDS;
        requestGetTrack();
    }

    // 后一天，不超过今天
    public void onClickIvNextDay(View view) {
        // Allowed only while the next day's start is not after today's start, so the view stops at
        // today.
        if (dayBegin + ONE_DAY_SECONDS <= DateTimeUtils.getTodayFirstTimeStamp()) {
            dayBegin += ONE_DAY_SECONDS;
            requestGetTrack();
        }
    }

    private void drawTrack() {
        // Clears the old markers and line first, so switching days never lays two tracks over each
        // other.
        aMap.clear();
        List<LocationInfo> list = AppManager.getInstance().getMapModel().getLocationInfoList();
        tvEmptyHint.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        if (list.isEmpty()) {
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions().width(8).color(getResources().getColor(R.color.blue_2f7ffd));
        for (LocationInfo locationInfo : list) {
            // Points are added in list order, so the line follows the model's ordering of the
            // locations.
            LatLng latLng = locationInfo.getConverterLatLon(this);
            polylineOptions.add(latLng);
            aMap.addMarker(new MarkerOptions().position(latLng)
                    .title(locationInfo.getTime()));
        }
        aMap.addPolyline(polylineOptions);
        // Centers the camera on the last location in the list without changing the zoom.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(list.get(list.size() - 1).getConverterLatLon(this)));
    }

    private void requestGetTrack() {
        tvDate.setText(DateTimeUtils.getDate(dayBegin, DateTimeUtils.DEFAULTFORMATSHORT));
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // Getting shows the dialog, reusing any earlier one. Any finished state closes it,
                // and a finish code other than 10000 also shows a failure dialog with that code.
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(TrackActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(TrackActivity.this, R.string.get_track_fail, rr.finishCode);
                    }
                }
            }
        });
        // Both ends are included: for dayBegin D the range runs from D to D + 86399, the last
        // second before the next day starts.
        AppManager.getInstance().getMapModel().requestResGetWatchTrack(rr, String.valueOf(dayBegin),
                String.valueOf(dayBegin + ONE_DAY_SECONDS - 1));
    }
}
