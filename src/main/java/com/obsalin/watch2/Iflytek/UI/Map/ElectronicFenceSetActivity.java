/*
 * Lets the user create or edit one electronic fence on an AMap map and then save or delete it.
 * onCreate resolves the fence id from saved state or the intent, loads the matching
 * ElectronicFenceInfo from the map model, and must call initAMap before initView because initView
 * draws on aMap. Map taps, the range seekbar and the remind-way screen all change that one shared
 * ElectronicFenceInfo in place, and the circle and marker are redrawn to match. Save and delete go
 * through the map model with a ResRequest whose listener shows a loading dialog and closes the
 * activity when finishCode is 10000.
 */
package com.obsalin.watch2.Iflytek.UI.Map;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PositionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElectronicFenceSetActivity extends BaseActivity
        implements AMap.OnMapClickListener {

    /**
     * The seekbar works in offsets from this value: progress 0 means 100 m, and progress 200 means
     * 300 m.
     */
    private static final int RANGE_MIN = 100;
    /**
     * This is the number of seekbar units spread across the track width when placing the range
     * label; it does not clamp the range.
     */
    private static final int RANGE = 400;

    private AMap aMap;
    private MapView mapView;
    private UiSettings uiSettings;

    /**
     * This one object is edited by map taps, the seekbar, the name field and the remind-way
     * result, and it is sent as-is on save.
     */
    private ElectronicFenceInfo electronicFenceInfo;
    private Circle circle;

    private SeekBar sbFenceRange;//范围滚动条
    private TextView tvFenceRange;//范围
    private RelativeLayout rlFenceRange;//范围滚动条所在的RlativeLayout
    private EditText etFenceName;//电子围栏名称
    private TextView tvFenceRemindWay;//电子围栏提醒方式
    private ImageView ivDeleteFence;//删除电子围栏按钮

    /**
     * The value "-1" selects create mode in initView; any other id selects edit mode.
     */
    private String electronicFenceId;

    private Marker marker;
    private LoadingDialog loadingDialog;

    private BitmapDescriptor bmdLocationMarker;
    private BitmapDescriptor bitmapDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_fence_set_activity);

        // On recreation the id comes from the bundle written in onSaveInstanceState, so the same
        // fence is reloaded even if the intent has changed.
        if (savedInstanceState != null) {
            electronicFenceId = savedInstanceState.getString("INTENT_KEY_ELECTRONICFENCE_ID");
        }else{
            electronicFenceId = getIntent().getStringExtra("INTENT_KEY_ELECTRONICFENCE_ID");
        }

        electronicFenceInfo = AppManager.getInstance().getMapModel().getElectronicFenceInfo(electronicFenceId);
        if (mapView == null) {
            mapView = (MapView) findViewById(R.id.mv_electronic_fence_amap);
        }
        // MapView needs the activity lifecycle forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy below do the same.
        mapView.onCreate(savedInstanceState);
        initAMap();
        initView();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("INTENT_KEY_ELECTRONICFENCE_ID", electronicFenceId);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        // This frees the marker icon built in initView once the map that used it is destroyed.
        bmdLocationMarker.recycle();
    }


    private void initAMap() {
        // The guard keeps one AMap and UiSettings pair even if this runs again, but the zoom,
        // control position and click listener below are applied every time.
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }
        // 放大镜
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 4));
        // 设置缩放控件显示位置
        uiSettings.setZoomPosition(2);
        // 不支持转动
        uiSettings.setRotateGesturesEnabled(false);
        // This routes taps to onMapClick, which is the only way the fence center is moved.
        aMap.setOnMapClickListener(this);
    }

    private void initView() {
        sbFenceRange = (SeekBar) findViewById(R.id.sb_fence_range);
        tvFenceRange = (TextView) this.findViewById(R.id.tv_fence_range);
        rlFenceRange = (RelativeLayout) this.findViewById(R.id.rl_fence_range);
        etFenceName = (EditText) this.findViewById(R.id.et_fence_name);
        tvFenceRemindWay = (TextView) this.findViewById(R.id.tv_fence_remind_way);
        ivDeleteFence = (ImageView) this.findViewById(R.id.iv_delete_fence);
        bmdLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker));
        // For a new fence, the user's current location becomes the initial center before the
        // circle and marker are drawn from the info object.
        if (electronicFenceId.equals("-1")) {//没有电子围栏id，新建电子围栏
            this.setToolbarTitle(R.string.add_electronic_fence);
            ivDeleteFence.setVisibility(View.GONE);

            // The latitude and longitude are stored in the info object as strings taken from the
            // "lat" and "lon" entries of the converted map.
            Map<String, Double> retMap = PositionUtils.gcj02ToGps84(AppManager.getInstance().getMapModel().myLocationLatitude,
                    AppManager.getInstance().getMapModel().myLocationLongitude);
            electronicFenceInfo.setLat(String.valueOf(retMap.get("lat")));
            electronicFenceInfo.setLon(String.valueOf(retMap.get("lon")));
        } else {//已有电子围栏id，编辑电子围栏
            this.setToolbarTitle(R.string.edit_electronic_fence);
            ivDeleteFence.setVisibility(View.VISIBLE);
        }

        //画圆
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(electronicFenceInfo.getConverterLatLon(this)));
        circle = aMap.addCircle(new CircleOptions()
                .center(electronicFenceInfo.getConverterLatLon(this))
                .radius(electronicFenceInfo.getRange())
                .fillColor(getResources().getColor(R.color.blue_800096ff_50))
                .strokeWidth(0));

        // An anchor of (0.5, 0.9) places the point near the bottom center of the icon, so the pin
        // tip rather than its middle sits on the fence center.
        MarkerOptions ooA = new MarkerOptions().anchor(0.5f, 0.9f).position(electronicFenceInfo.getConverterLatLon(this)).icon(bmdLocationMarker);
        marker = aMap.addMarker(ooA);

        ImageView ivToolbarNextStep = (ImageView) this.findViewById(R.id.iv_toolbar_next_step);
        ivToolbarNextStep.setVisibility(View.VISIBLE);
        ivToolbarNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in order: an empty name is rejected, then a name longer than 20
                // characters, and only then is the range checked.
                String fenceName = etFenceName.getText().toString();
                if (TextUtils.isEmpty(fenceName)) {
                    RequestDialogUtil.showCheck(ElectronicFenceSetActivity.this, R.string.fence_name_cannot_be_empty);
                } else if (fenceName.length() > 20) {
                    RequestDialogUtil.showCheck(ElectronicFenceSetActivity.this, R.string.fence_name_cannot_over_20);
                } else {
                    electronicFenceInfo.setName(fenceName);
                    // A range of 300 m or less needs an extra confirmation before saving;
                    // cancelling leaves the screen open and unchanged.
                    if (electronicFenceInfo.getRange() <= 300) {
                        new ConfirmDialog.Builder(ElectronicFenceSetActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage(getString(R.string.electronic_fence_range_too_small))
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        requestSaveFence();
                                    }
                                })
                                .show();
                    } else {
                        requestSaveFence();
                    }
                }
            }
        });

        sbFenceRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//用于接收progress改变
                // The label shows the real radius in metres, for example progress 150 shows 250
                // plus the metre string.
                tvFenceRange.setText(progress + RANGE_MIN + getString(R.string.metre));
                // This gives the pixel offset per seekbar unit for sliding the label. With a track
                // 820 px wide and a 20 px inset, step is 800 / 400 = 2, so progress 200 shifts the
                // label 400 px right.
                double step = sbFenceRange.getWidth() - getResources().getDimensionPixelSize(R.dimen.size_20);
                step = step / RANGE;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlFenceRange.getLayoutParams();
                layoutParams.setMargins((int) (progress * step), 0, 0, 0);
                rlFenceRange.setLayoutParams(layoutParams);
                // Each change updates the model and the drawn circle at once, so the circle
                // follows the drag live.
                electronicFenceInfo.setRange(progress + RANGE_MIN);
                changeRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//开始拖动时调用此方法

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//结束拖动时调用此方法

            }
        });

        etFenceName.setText(electronicFenceInfo.getName());
        etFenceName.setSelection(etFenceName.length());
        tvFenceRemindWay.setText(getElectronicFenceRemindWayString(electronicFenceInfo));
        // Setting progress is deferred until layout because the margin calculation in
        // onProgressChanged reads the seekbar width, which is zero before layout.
        ViewTreeObserver vto = sbFenceRange.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the stored range is applied only once
                // rather than on every later layout pass.
                sbFenceRange.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                sbFenceRange.setProgress(electronicFenceInfo.getRange() - RANGE_MIN);
            }
        });
    }

    /**
     * This reapplies the name and reminder text from the info object after onActivityResult has
     * changed it.
     */
    private void refreshView() {
        etFenceName.setText(electronicFenceInfo.getName());
        tvFenceRemindWay.setText(getElectronicFenceRemindWayString(electronicFenceInfo));
    }

    // 获取屏幕中心经纬度
    private LatLng getCenterLocation() {
        int left = mapView.getLeft();
        int top = mapView.getTop();
        int right = mapView.getRight();
        int bottom = mapView.getBottom();

        // 获得屏幕中心点X坐标
        int x = (int) (mapView.getX() + (right - left) / 2);
        // 获得屏幕中心点Y坐标
        int y = (int) (mapView.getY() + (bottom - top) / 2);

        Projection projection = aMap.getProjection();
        return projection.fromScreenLocation(new Point(x, y));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The circle and marker take the tapped map coordinate directly, but the model stores the
        // PositionUtils result, so display and stored values are not the same numbers.
        circle.setCenter(latLng);
        Map<String, Double> retMap = PositionUtils.gcj02ToGps84(latLng.latitude, latLng.longitude);
        electronicFenceInfo.setLat(String.valueOf(retMap.get("lat")));
        electronicFenceInfo.setLon(String.valueOf(retMap.get("lon")));

        // The camera pans over one second to the new center; a null callback means nothing runs
        // when the animation ends.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 1000, null);
        marker.setPosition(latLng);
    }

    private void changeRange() {
        circle.setRadius(electronicFenceInfo.getRange());
    }

    public void onClickLlRemindWay(View view) {
        // The typed name is saved into the info object first, because refreshView resets the name
        // field from the object after the remind-way screen returns.
        electronicFenceInfo.setName(etFenceName.getText().toString());
        Intent intent = new Intent(this, ElectronicFenceSetRemindWayActivity.class);
        intent.putExtra("INTENT_KEY_ELECTRONICFENCE_INFO", electronicFenceInfo);
        // Request code 12 is the only one onActivityResult handles.
        ElectronicFenceSetActivity.this.startActivityForResult(intent, 12);
    }

    public void onClickIvDeleteFence(View view) {
        new ConfirmDialog.Builder(ElectronicFenceSetActivity.this)
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.confirm_delete) + getString(R.string.electronic_fence) + "?")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestDeleteFence();
                    }
                })
                .show();
    }

    /**
     * resultCode is not checked: any return that carries data is applied. Only trigger time, type
     * and week are copied back, so name, center and range stay as edited here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case 12:
                    ElectronicFenceInfo editFence = (ElectronicFenceInfo) data.getSerializableExtra("INTENT_KEY_ELECTRONICFENCE_INFO");
                    electronicFenceInfo.setTriggerTime(editFence.getTriggerTime());
                    electronicFenceInfo.setType(editFence.getType());
                    electronicFenceInfo.setWeek(editFence.getWeek());
                    break;
                default:
                    break;
            }
            // This runs for any request code whenever data is non-null.
            refreshView();
        }
    }

    private void requestDeleteFence() {
        // This local holder lets the anonymous listener reach the ResRequest created after the
        // holder; the final reference stays fixed while its field is filled in.
        class _OurRequestInstance {
            ResRequest rr;
        }

        final _OurRequestInstance ins = new _OurRequestInstance();
        ins.rr = new ResRequest();
        ins.rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                // The listener runs on every request state change. Getting shows the loading
                // dialog, reusing the field so that one dialog instance is passed back in, and a
                // finished state closes it.
                if (ins.rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ElectronicFenceSetActivity.this, loadingDialog);
                } else if (ins.rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // finishCode 10000 closes the screen. Any other code keeps it open and passes
                    // the code to RequestDialogUtil to show to the user.
                    if (ins.rr.finishCode == 10000) {//请求执行成功
                        ElectronicFenceSetActivity.this.finish();
                    } else {//请求执行失败
                        RequestDialogUtil.show(ElectronicFenceSetActivity.this, R.string.hint, ins.rr.finishCode);
                    }
                }
            }
        });

        // Deletion is sent by the id from onCreate, not by the info object.
        AppManager.getInstance().getMapModel().requestResDelFence(ins.rr, electronicFenceId);
    }

    /**
     * This mirrors requestDeleteFence, but sends the whole edited info object, including name,
     * center, range and reminder settings.
     */
    private void requestSaveFence() {
        class _OurRequestInstance {
            ResRequest rr;
        }

        final _OurRequestInstance ins = new _OurRequestInstance();
        ins.rr = new ResRequest();
        ins.rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (ins.rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ElectronicFenceSetActivity.this, loadingDialog);
                } else if (ins.rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (ins.rr.finishCode == 10000) {//请求执行成功
                        ElectronicFenceSetActivity.this.finish();
                    } else {//请求执行失败
                        RequestDialogUtil.show(ElectronicFenceSetActivity.this, R.string.hint, ins.rr.finishCode);
                    }
                }
            }
        });
        AppManager.getInstance().getMapModel().requestResSaveFence(ins.rr, electronicFenceInfo);
    }

    /**
     * 根据电子围栏信息获取电子围栏提醒方式字符串显示
     */
    private String getElectronicFenceRemindWayString(ElectronicFenceInfo electronicFenceInfo) {
        // These seven strings are the day labels; week value n picks entry n-1.
        List<String> numberList = new ArrayList<>();
        numberList.add(getString(R.string.one));
        numberList.add(getString(R.string.two));
        numberList.add(getString(R.string.three));
        numberList.add(getString(R.string.four));
        numberList.add(getString(R.string.five));
        numberList.add(getString(R.string.six));
        numberList.add(getString(R.string.seven));

        String remindWay = "";
        // Types 0 and 1 put the trigger time before their text, types 2 and 3 use fixed text, and
        // any other type leaves the string empty.
        if (electronicFenceInfo.getType() == 0) {//多少时间不在此区域
            remindWay = remindWay.concat(electronicFenceInfo.getTriggerTime() + getString(R.string.electronic_fence_not_enter));
        } else if (electronicFenceInfo.getType() == 1) {//多少时间不离开此区域
            remindWay = remindWay.concat(electronicFenceInfo.getTriggerTime() + getString(R.string.electronic_fence_not_leave));
        } else if (electronicFenceInfo.getType() == 2) {//进入此区域
            remindWay = remindWay.concat(getString(R.string.electronic_fence_enter));
        } else if (electronicFenceInfo.getType() == 3) {//离开此区域
            remindWay = remindWay.concat(getString(R.string.electronic_fence_leave));
        }
        // Weekdays are listed only for type 0. For week values [1, 3], the result is the prefix,
        // then day one, the pause mark, and day three.
        if (electronicFenceInfo.getType() == 0) {//多少时间不在此区域
            String weekPrefix = getString(R.string.electronic_fence_week);
            String week = "";

            List<Integer> weekIntList = electronicFenceInfo.getWeekIntList();
            if (weekIntList != null && !weekIntList.isEmpty()) {
                week = weekPrefix;
                for (Integer integer : weekIntList) {
                    // Values outside 1 to 7 are skipped. The separator is added only once week has
                    // grown past the bare prefix, so there is none before the first day.
                    if (integer > 0 && integer <= 7) {
                        if (!week.equals(weekPrefix)) {
                            week = week.concat(getString(R.string.pause_mark));
                        }
                        week = week.concat(numberList.get(integer - 1));
                    }
                }
            }
            // With an empty or null week list, week stays empty and the result ends in a single
            // trailing space.
            remindWay = remindWay + " " + week;
        }
        return remindWay;
    }
}
