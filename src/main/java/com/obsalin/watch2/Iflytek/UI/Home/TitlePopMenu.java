/*
 * Shows the watch list as a dialog placed under an anchor view, sized to its content up to a
 * height cap. The caller uses one of the show overloads, which store the anchor, the width mode
 * and the arrow flag. onCreateView then builds the list with TitleAdapter, measures it, and sets
 * the window's size and position. Picking a watch closes the menu and makes that watch current in
 * the model. Picking the first row closes the menu and opens the QR-code capture screen, asking
 * for camera permission first where the platform requires it.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.Iflytek.UI.WatchManager.CaptureActivity;

public class TitlePopMenu extends DialogFragment {

    /**
     * These two values serve only as distinct tags and are compared by equality in onCreateView.
     */
    public static final int WIDTH_TYPE_WRAP_CONTENT = 10000;
    public static final int WIDTH_TYPE_MATCH_ANCHOR = 10001;

    /**
     * Set by show and read in onCreateView; a new instance starts with false, null and 0, which
     * hides the arrow and matches neither width mode.
     */
    private boolean hasArrow;
    private View anchor;
    private int widthType;

    public static TitlePopMenu newInstance() {
        return new TitlePopMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.popup_menu_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_menu, container, false);
        final LinearLayout llPopMenu = (LinearLayout) view.findViewById(R.id.ll_pop_menu);
        ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_pop_menu_arrow);
        RecyclerView rvMenu = (RecyclerView) view.findViewById(R.id.rv_pop_menu);

        if (!hasArrow) {
            ivArrow.setVisibility(View.GONE);
        }

        TitleAdapter.OnWatchClickListener onWatchClickListener = new TitleAdapter.OnWatchClickListener() {

            @Override
            public void onWatchClick(WatchInfo watchInfo) {

                // The menu is dismissed first, so it is gone before the capture screen, the hint
                // dialog or the list change follows.
                dismiss();

                //1.如果点击的是添加设备。则调用扫描二维码，添加设备。
                if (watchInfo == null) {

                    //检查扫描二维码的权限。
                    checkPermission();

                } else {

                    //2.如果点击的是已经绑定的手表，则改变里面的手表ID。
                    WatchInfo currentWatchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
                    if (currentWatchInfo != null) {
                        currentWatchInfo.getProductType();
                    }
                    // Only the model's current id changes here; the adapter reads it again on its
                    // next bind.
                    AppManager.getInstance().getWatchManagerModel().setCurrentWatchId(watchInfo.getId());
                }
            }
        };

        // The activity is given as the context, and the adapter uses it for Glide loads.
        TitleAdapter adapter = new TitleAdapter(getActivity(), onWatchClickListener);

        //区块集是固定大小的
        rvMenu.setHasFixedSize(true);

        //竖向列表
        rvMenu.setLayoutManager(new LinearLayoutManager(getContext()));

        //设置分割线
        rvMenu.addItemDecoration(new RecyclerViewListDecoration(getContext(), 1));
        rvMenu.setAdapter(adapter);

        // The content is measured with no limits, so it reports its natural size before the window
        // is sized.
        llPopMenu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = llPopMenu.getMeasuredHeight();
        int width = llPopMenu.getMeasuredWidth();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // Height is capped at the size_310 dimension: if that resolves to 400 px and the list
        // measures 520 px, the window is 400 px high.
        int maxHeight = sizeToPx(R.dimen.size_310);
        if (height > maxHeight) {
            params.height = maxHeight;
        } else {
            params.height = height;
        }

        // In WRAP_CONTENT mode the window takes the measured width; in any other mode it keeps its
        // style width unless the anchor rule below applies.
        if (widthType == WIDTH_TYPE_WRAP_CONTENT) {
            params.width = width;
        }

        // Without an anchor, the window keeps its default vertical position and width.
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // The menu's top is placed just under the anchor in screen coordinates; with the TOP
            // gravity set below, y counts down from the top of the screen.
            params.y = location[1] + anchor.getHeight();
            if (widthType == WIDTH_TYPE_MATCH_ANCHOR) {
                params.width = anchor.getWidth();
            }
        }

        window.setAttributes(params);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    public void show(FragmentManager manager, String tag, View anchor) {
        // Short form: a window as wide as its content, with the arrow shown.
        show(manager, tag, anchor, TitlePopMenu.WIDTH_TYPE_WRAP_CONTENT, true);
    }

    public void show(FragmentManager manager, String tag, View anchor, int widthType, boolean hasArrow) {
        // The fields are assigned after super.show, which only commits a fragment transaction; the
        // view is created later, when they are already set.
        super.show(manager, tag);
        this.anchor = anchor;
        this.widthType = widthType;
        this.hasArrow = hasArrow;
    }

    private int sizeToPx(int id) {
        float dimension = getActivity().getResources().getDimension(id);
        // The fractional pixel value is truncated, e.g. 310.7 px becomes 310.
        return (int) dimension;
    }


    private void checkPermission() {
        // The cast requires the host to be MainActivity, which makes the permission request.
        final MainActivity mainActivity = (MainActivity) getActivity();
        // Below API 23, camera permission is granted at install, so the capture screen opens
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            //已获得权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
            } else {
                //未获得权限
                //是否要弹出框提示
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
                    new ConfirmDialog.Builder(getActivity())
                            .setTitle(R.string.hint)
                            .setMessage(R.string.tour_permission_hint)
                            .setPositiveButton(R.string.got_it,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mainActivity.requestCameraPermission();
                                            dialog.dismiss();
                                        }
                                    })
                            .show();
                } else {
                    // If no hint is due, for example on the first request, the system request is
                    // made straight away.
                    mainActivity.requestCameraPermission();
                }
            }
        } else {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivity(intent);
        }
    }


}
