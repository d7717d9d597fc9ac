/*
 * Lets the user choose a head image, either one of sixteen bundled faces shown in a four-column
 * grid or a custom photo taken with the camera or picked from the gallery. A custom photo passes
 * through a chain of activity results: capture (request 15) or gallery pick (16) leads to the
 * system crop screen (17), whose bitmap is PNG-encoded and uploaded. If the upload succeeds, the
 * server's url is returned to the caller and the activity finishes. Tapping a bundled face only
 * updates headImageUrl, which the toolbar confirm button returns. The camera path checks the
 * CAMERA permission on API 23 and above, and imageUri is kept in the saved instance state so a
 * capture result can still be cropped after the activity is recreated.
 */
package com.obsalin.watch2.Iflytek.UI.User;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
import com.obsalin.watch2.Iflytek.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialog;
import com.obsalin.watch2.Iflytek.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewGridDecoration;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.Iflytek.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.Iflytek.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserSelectHeadImageActivity extends BaseActivity {

    /**
     * Passed to LoadingDialogUtil.showDialog and replaced by its return value, so repeated
     * "Getting" states reuse one dialog, which closeDialog later dismisses.
     */
    private LoadingDialog loadingDialog;

    /**
     * Starts as the caller's extra, is overwritten by grid taps and is returned by the confirm
     * button; a successful custom upload returns the server url directly instead of going through
     * this field.
     */
    private String headImageUrl;
    /**
     * Built from ARRAY_SYSTEM_FACES in the same order; the click handler uses a grid position to
     * index AppConstUI.SYSTEM_HEADIMAGE_URL, so entry i here pairs with URL i there.
     */
    private List<RecyclerViewItem> systemHeadImageList;

    /**
     * Matched in onRequestPermissionsResult; results for any other request code are ignored.
     */
    private static final int PERMISSION_CODE_CAMERA = 208;
    /**
     * File URI the camera app writes the photo to; set just before capture and read when result 15
     * arrives, which may be after the activity was destroyed and rebuilt while the camera was in
     * front.
     */
    private Uri imageUri;

    /**
     * Drawables in grid order, four per row in the four-column layout.
     */
    private static final int[] ARRAY_SYSTEM_FACES = {R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04,
                                                    R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08,
                                                    R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12,
                                                    R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the URI here means a pending camera result can still find the photo file after
        // recreation.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        setContentView(R.layout.modify_headimage_activity);
        setToolbarTitle(R.string.headimage);

        // The button is null-checked because the layout may not contain it; a click returns
        // whatever headImageUrl holds, which is the caller's own value (or null) if nothing was
        // tapped.
        ImageView ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_next_step);
        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_KEY_HEAD_IMAGE_URL", headImageUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // Read before initView, because initView uses it to preselect the matching grid cell.
        headImageUrl = getIntent().getStringExtra("INTENT_KEY_HEAD_IMAGE_URL");

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so backing out of the camera, gallery or crop screen
        // changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照返回，图片保存在imageUri中
                case 15:
                    // The camera returns no URI of its own here; the photo is at imageUri, and
                    // size 100 asks for a 100 by 100 crop.
                    startPhotoZoom(imageUri, 100);
                    break;
                case 16:   // 从相册中选取返回
                    // The gallery picker returns the chosen image's content URI in the result
                    // intent.
                    final Uri uri = data.getData();
                    startPhotoZoom(uri, 100);
                    break;
                case 17:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap bitmap = bundle.getParcelable("data");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            if (bitmap != null) {
                                // PNG is lossless, so the quality value of 100 has no effect on
                                // the output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] bytesIcon = baos.toByteArray();

                                // Only reached when the crop screen put a bitmap under "data",
                                // which startPhotoZoom requests through "return-data".
                                requestUploadImg(bytesIcon);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Launches the system crop screen for uri with a 1:1 aspect ratio and a size by size output,
     * for example 100 by 100 pixels, and asks for the bitmap in the result extras instead of a
     * file; its result arrives as request 17.
     */
    private void startPhotoZoom(Uri uri, int size) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);   // 关闭人脸识别
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 17);
    }

    /**
     * Labels the two custom-image rows, wires their clicks, and builds the face grid with the
     * current selection highlighted.
     */
    private void initView() {
        TextView tvSystemHeadImage = (TextView)findViewById(R.id.tv_system_headimage);
        TextView tvCustomHeadImage = (TextView)findViewById(R.id.tv_custom_headimage);

        tvSystemHeadImage.setText(R.string.system_headimage);
        tvCustomHeadImage.setText(R.string.custom_headimage);

        RelativeLayout llTakePicture = (RelativeLayout)findViewById(R.id.ll_take_picture);
        RelativeLayout llChooseFromAlbum = (RelativeLayout)findViewById(R.id.ll_choose_from_album);

        ImageView ivTakePictureIcon = (ImageView) llTakePicture.findViewById(R.id.iv_item_icon);
        TextView tvTakePicture = (TextView) llTakePicture.findViewById(R.id.tv_item_title);
        ivTakePictureIcon.setImageResource(R.drawable.camera_icon);
        tvTakePicture.setText(R.string.take_picture);

        ImageView ivChooseFromAlbumIcon = (ImageView) llChooseFromAlbum.findViewById(R.id.iv_item_icon);
        TextView tvChooseFromAlbum = (TextView) llChooseFromAlbum.findViewById(R.id.tv_item_title);
        ivChooseFromAlbumIcon.setImageResource(R.drawable.album_icon);
        tvChooseFromAlbum.setText(R.string.choose_from_album);

        llTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera row goes through the permission check first; the gallery row below
                // needs no runtime permission in this code.
                checkPermission();
            }
        });

        llChooseFromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建一个相册的Intent
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, 16);
            }
        });

        // Must run before the adapter is created, since the adapter is given this list.
        initSystemHeadImageList();

        //设置RecyclerView
        RecyclerView rvSystemHeadImage = (RecyclerView)findViewById(R.id.rv_headimage_system);
        rvSystemHeadImage.setHasFixedSize(true);
        rvSystemHeadImage.setLayoutManager(new GridLayoutManager(this, 4));
        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, systemHeadImageList, 0,
                                                                    R.layout.system_headimage_item);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A tap only records the URL and moves the highlight; the screen stays open until
                // the confirm button is pressed.
                headImageUrl = AppConstUI.SYSTEM_HEADIMAGE_URL[position];
                adapter.setSelectedPosition(position);
            }
        });
        rvSystemHeadImage.setAdapter(adapter);
        // Adds spacing taken from the size_8 dimension between grid cells.
        rvSystemHeadImage.addItemDecoration(new RecyclerViewGridDecoration(this, 0, (int)getResources().getDimension(R.dimen.size_8)));

        //设置选中头像
        if (!TextUtils.isEmpty(headImageUrl)) {
            for (int i=0; i<AppConstUI.SYSTEM_HEADIMAGE_URL.length; i++) {
                if (headImageUrl.equals(AppConstUI.SYSTEM_HEADIMAGE_URL[i])) {
                    adapter.setSelectedPosition(i);
                    break;
                }
            }
        }
    }

    private void initSystemHeadImageList() {
        systemHeadImageList = new ArrayList<>();

        for (int id : ARRAY_SYSTEM_FACES) {
            RecyclerViewItem item = new RecyclerViewItem();
            item.setIconResId(id);

            systemHeadImageList.add(item);
        }
    }

    /**
     * Uploads the cropped PNG bytes; the listener runs on every state change, showing the loading
     * dialog while in Getting and closing it once finished, then returns respMap's "url" as the
     * result on finishCode 10000, otherwise shows an error dialog and keeps the screen open.
     */
    private void requestUploadImg(byte[] headImageBytes) {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting)
                    loadingDialog = LoadingDialogUtil.showDialog(UserSelectHeadImageActivity.this, loadingDialog);
                else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);

                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_HEAD_IMAGE_URL", (String)rr.respMap.get("url"));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else
                        RequestDialogUtil.show(UserSelectHeadImageActivity.this, R.string.upload_custom_head_image_fail, rr.finishCode);
                }
            }
        });
        // The listener is added before the request is handed to the user model, so it is in place
        // before any state change.
        AppManager.getInstance().getUserModel().requestResUploadImg(rr, headImageBytes);
    }

    /**
     * Produces "IMG_" plus the date and time to the second and ".png", so two captures within the
     * same second get the same name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date) + ".png";
    }

    /**
     * Below API 23, permissions are granted at install time, so capture starts at once; otherwise
     * a rationale dialog is shown first when the system asks for one, and its button leads to the
     * same permission request.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(UserSelectHeadImageActivity.this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                onCameraPermissionGranted();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(UserSelectHeadImageActivity.this,
                        Manifest.permission.CAMERA)) {
                    new ConfirmDialog.Builder(UserSelectHeadImageActivity.this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.tour_permission_hint)
                            .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCameraPermission();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    requestCameraPermission();
                }
            }
        } else
            onCameraPermissionGranted();
    }

    /**
     * Creates the image cache directory if needed; if it is missing and cannot be created, an
     * error is shown and no capture starts, and imageUri is left unchanged.
     */
    private void onCameraPermissionGranted() {
        File cacheDic = new File(AppConst.IMAGE_CACHE_PATH);
        if (!cacheDic.exists() && !cacheDic.mkdirs()) {
            RequestDialogUtil.showCheck(this, R.string.image_cache_dictionary_create_failed);
        } else {
            File tempFile = new File(AppConst.IMAGE_CACHE_PATH, getPhotoFileName());
            // Set before launching the camera, because result 15 reads this field to find the
            // photo.
            imageUri = Uri.fromFile(tempFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定照片保存路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 15);
        }
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CODE_CAMERA) {
            // An empty grantResults array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                onCameraPermissionGranted();
            else {
                // The refusal dialog is given a label for the camera permission; both of its
                // button handlers only write a log line.
                String refusedPermissions = "相机";
                PermissionUtils.updateProgressDialog(this, refusedPermissions, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("test", "!permissionAllGranted  return");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("test", "!permissionAllGranted  return");
                    }
                });
            }
        }
    }
}
