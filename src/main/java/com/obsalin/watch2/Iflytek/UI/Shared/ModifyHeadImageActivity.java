/*
 * Lets the user change a head image, either a watch's (type 1) or the current user's (type 0), by
 * picking one of sixteen built-in faces, taking a photo or choosing one from the album. A built-in
 * pick only stores its URL in headImage until the toolbar confirm sends it. A photo goes through
 * the system crop screen (request codes 15 and 16 both lead to 17); the returned bitmap is
 * PNG-encoded and uploaded, and the server URL then feeds a second request that saves it to the
 * watch or to the user. imageUri carries the camera file across the camera round trip and across
 * recreation, and every request reuses one loadingDialog.
 */
package com.obsalin.watch2.Iflytek.UI.Shared;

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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConst;
import com.obsalin.watch2.Iflytek.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.Framework.ResRequest;
import com.obsalin.watch2.Iflytek.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OnRequestStateChangeListener;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequest;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Base.BaseActivity;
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

public class ModifyHeadImageActivity extends BaseActivity {

    /**
     * File URI the camera writes to. It is set before the camera starts and read when the camera
     * result comes back, which may be after the activity has been recreated.
     */
    private Uri imageUri;

    /**
     * 1 for a watch, 0 for the current user; read again after an upload to choose which save
     * request follows.
     */
    private int type;
    /**
     * URL to save on confirm. It starts as the current image and is replaced by each built-in
     * pick.
     */
    private String headImage;
    private List<RecyclerViewItem> systemHeadImageList;
    private WatchInfo watchInfo;

    private LoadingDialog loadingDialog;

    /**
     * Order matters: a grid position indexes both this array and AppConstUI.SYSTEM_HEADIMAGE_URL,
     * so the two must list the same faces in the same order.
     */
    private static final int[] ARRAY_SYSTEM_FACES = new int[] { R.drawable.face_01, R.drawable.face_02,
            R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06, R.drawable.face_07,
            R.drawable.face_08, R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12,
            R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16 };

    /**
     * Identifies the camera permission callback in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODE_CAMERA = 207;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here because onActivityResult runs after onCreate on a recreated activity and
        // needs the camera file URI.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("STATE_KEY_IMAGE_URI");
        }
        setContentView(R.layout.modify_headimage_activity);
        setToolbarTitle(R.string.headimage);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_next_step);
        ivConfirm.setVisibility(View.VISIBLE);
        // 1: modify watch info, 0: modify user info
        type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 1);
        switch (type) {
            case 1:
                if (savedInstanceState != null) {
                    watchInfo = (WatchInfo) savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
                } else {
                    watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
                }
                if (watchInfo == null) {
                    return;
                }
                headImage = watchInfo.getHeadImageUrl();

                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The watch record takes the chosen URL only when confirm is tapped, so
                        // earlier picks are not sent.
                        watchInfo.setHeadImageUrl(headImage);
                        requestModifyWatchInfo(watchInfo);
                    }
                });
                break;
            case 0:
                // User mode starts from the logged-in user's current image, read from the user
                // model instead of the intent.
                headImage = AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage();
                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // User mode sends only the URL; on success the screen closes without
                        // setting a result.
                        requestModifyHeadImage(headImage);
                    }
                });
                break;
            default:
                break;
        }

        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 结果码为确定时候
        if (resultCode == RESULT_OK) {

            // Cancelled results are ignored. Codes 15 and 16 both open the crop screen at 100
            // pixels square, and its result comes back as 17.
            switch (requestCode) {
                case 15: // 调用相机拍照
                    // The camera result carries no image; the photo is read back from imageUri,
                    // where EXTRA_OUTPUT told the camera to write it.
                    startPhotoZoom(imageUri, 100);
                    break;
                case 16: // 直接从相册获取
                    // The album result carries the URI of the picked image in its data.
                    startPhotoZoom(intent.getData(), 100);
                    break;

                case 17: // 裁剪结果
                    if (intent != null) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            // The cropped bitmap arrives in the data extra because return-data was
                            // requested. Nothing is uploaded if the intent, its extras or the
                            // bitmap is missing.
                            Bitmap bitmap = bundle.getParcelable("data");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            if (bitmap != null) {
                                // The bitmap is PNG-encoded in memory and the bytes are uploaded
                                // directly, so no crop file is written.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] bytesIcon = baos.toByteArray();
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending camera photo URI is kept so a recreated screen can still crop it.
        if (imageUri != null) {
            outState.putParcelable("STATE_KEY_IMAGE_URI", imageUri);
        }
        // Watch info is saved only in watch mode. User mode rereads its image from the user model.
        if (watchInfo != null) {
            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    /**
     * Launches the system crop action on the given image, asking for a square of size by size
     * pixels that is returned as a bitmap in the result. For example, size 100 yields a 100 by 100
     * bitmap.
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 17);
    }

    private void initView() {
        TextView tvSystemHeadImage = (TextView) findViewById(R.id.tv_system_headimage);
        TextView tvCustomHeadImage = (TextView) findViewById(R.id.tv_custom_headimage);

        tvSystemHeadImage.setText(R.string.system_headimage);
        tvCustomHeadImage.setText(R.string.custom_headimage);

        RelativeLayout llTakePicture = (RelativeLayout) findViewById(R.id.ll_take_picture);
        RelativeLayout llChooseFromAlbum = (RelativeLayout) findViewById(R.id.ll_choose_from_album);
        ImageView ivTakePictureIcon = (ImageView) llTakePicture.findViewById(R.id.iv_item_icon);
        TextView tvTakePicture = (TextView) llTakePicture.findViewById(R.id.tv_item_title);
        ivTakePictureIcon.setImageResource(R.drawable.camera_icon);
        tvTakePicture.setText(R.string.take_picture);
        ImageView ivChooseFromAlbumIcon = (ImageView) llChooseFromAlbum.findViewById(R.id.iv_item_icon);
        TextView tvChooseFromAlbum = (TextView) llChooseFromAlbum.findViewById(R.id.tv_item_title);
        ivChooseFromAlbumIcon.setImageResource(R.drawable.album_icon);
        tvChooseFromAlbum.setText(R.string.choose_from_album);

        // Taking a picture first goes through the camera permission check, which starts the camera
        // once permission is held.
        llTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
        llChooseFromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker on external media; its result arrives under request code
                // 16.
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, 16);
            }
        });

        initSystemHeadImageList();
        RecyclerView rvSystemHeadImage = (RecyclerView) findViewById(R.id.rv_headimage_system);
        rvSystemHeadImage.setHasFixedSize(true);
        // Four columns, so the sixteen faces fill four rows.
        rvSystemHeadImage.setLayoutManager(new GridLayoutManager(this, 4));
        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, systemHeadImageList, 0,
                R.layout.system_headimage_item);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tapped position takes its URL from the matching URL array and marks that
                // cell as selected; nothing is sent until confirm.
                headImage = AppConstUI.SYSTEM_HEADIMAGE_URL[position];
                adapter.setSelectedPosition(position);
            }
        });
        rvSystemHeadImage.setAdapter(adapter);

        rvSystemHeadImage.addItemDecoration(new RecyclerViewGridDecoration(this, 0,
                (int) getResources().getDimension(R.dimen.size_8)));
        // Preselects the face whose URL matches the current image. A custom uploaded URL or a null
        // headImage matches none, so no cell is marked.
        for (int i = 0; i < AppConstUI.SYSTEM_HEADIMAGE_URL.length; i++) {
            if (AppConstUI.SYSTEM_HEADIMAGE_URL[i].equals(headImage)) {
                adapter.setSelectedPosition(i);
                break;
            }
        }

    }

    /**
     * Builds one grid item per face drawable in array order, which the URL lookup by position
     * relies on.
     */
    private void initSystemHeadImageList() {
        systemHeadImageList = new ArrayList<>();
        for (int face : ARRAY_SYSTEM_FACES) {
            RecyclerViewItem item = new RecyclerViewItem();
            item.setIconResId(face);
            systemHeadImageList.add(item);
        }
    }

    /**
     * Saves a URL as the current user's head image. It is reached from confirm in user mode and
     * after a successful upload in user mode.
     */
    private void requestModifyHeadImage(final String headImage) {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyHeadImageActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // On success the screen closes without setting a result; a failure keeps it
                    // open and shows the finish code.
                    if (rr.finishCode == 10000) {
                        finish();
                    } else {
                        RequestDialogUtil.show(ModifyHeadImageActivity.this, R.string.modify_headimage_fail,
                                rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getUserModel().requestResEditUserHeadImage(rr, headImage);
    }

    /**
     * Uploads the cropped PNG bytes, then chains the save request that fits type, passing on the
     * URL the server returned under the url key.
     */
    private void requestUploadImg(byte[] headimg) {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    // The loading dialog shown here is closed when the upload finishes, and the
                    // chained request shows it again for the second step.
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyHeadImageActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        switch (type) {
                            case 1:
                                // Watch mode writes the uploaded URL into watchInfo before sending
                                // it, so the WatchInfo handed back on success carries the new
                                // image.
                                watchInfo.setHeadImageUrl((String) rr.respMap.get("url"));
                                requestModifyWatchInfo(watchInfo);
                                break;
                            case 0:
                                requestModifyHeadImage((String) rr.respMap.get("url"));
                                break;
                            default:
                                break;
                        }

                    } else {
                        RequestDialogUtil.show(ModifyHeadImageActivity.this, R.string.modify_headimage_fail,
                                rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getUserModel().requestResUploadImg(rr, headimg);
    }


    /**
     * Names the camera file by capture time to the second: IMG_, eight date digits, an underscore,
     * six time digits and .png. The quotes keep IMG from being read as pattern letters. Two photos
     * taken in the same second get the same name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date) + ".png";
    }

    /**
     * Sends the WatchInfo edit. On finish code 10000 the updated WatchInfo is handed back with
     * RESULT_OK and the screen closes; otherwise a failure dialog shows the code.
     */
    private void requestModifyWatchInfo(final WatchInfo watchInfo) {
        final ResRequest rr = new ResRequest();
        rr.handleBlockList.add(new OnRequestStateChangeListener() {
            @Override
            public void onRequestStateChange() {
                if (rr.state == OurRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(ModifyHeadImageActivity.this, loadingDialog);
                } else if (rr.isFinished()) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        RequestDialogUtil.show(ModifyHeadImageActivity.this, R.string.modify_headimage_fail,
                                rr.finishCode);
                    }
                }
            }
        });

        AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
    }

    private void checkPermission() {

        // Runtime permissions start at API 23 (M); older versions grant them at install, so the
        // camera starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                onCameraPermissionGranted();
            } else {
                // When the user has refused before, an explanation dialog is shown first, and the
                // request is made only after the user acknowledges it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
                    builder.setTitle(R.string.hint).setMessage(R.string.tour_permission_hint)
                            .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCameraPermission();
                                    dialog.dismiss();
                                }
                            }).show();

                } else {
                    requestCameraPermission();
                }
            }
        } else {
            onCameraPermissionGranted();
        }
    }

    private void onCameraPermissionGranted() {
        // The cache directory is created when needed. If that fails, the camera is not started and
        // imageUri keeps its previous value.
        File cacheDic = new File(AppConst.IMAGE_CACHE_PATH);
        if (!cacheDic.exists()) {
            if (!cacheDic.mkdirs()) {
                RequestDialogUtil.showCheck(this, R.string.image_cache_dictionary_create_failed);
                return;
            }
        }
        File tempFile = new File(AppConst.IMAGE_CACHE_PATH, getPhotoFileName());
        // imageUri is set before the camera starts so the crop step can find the photo;
        // onSaveInstanceState keeps it if the activity is recreated in between.
        imageUri = Uri.fromFile(tempFile);
        // 调用相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 15);
    }

    /**
     * The answer arrives in onRequestPermissionsResult under PERMISSION_CODE_CAMERA.
     */
    public void requestCameraPermission() {

        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
                PERMISSION_CODE_CAMERA);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_CODE_CAMERA:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before the first result is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                } else {
                    // On refusal, the permission's display label goes to a dialog whose two
                    // buttons only log, so the camera is not started.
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
                break;
            default:
                break;
        }
    }

}
