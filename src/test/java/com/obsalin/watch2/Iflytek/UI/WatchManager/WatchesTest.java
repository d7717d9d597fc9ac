/*
 * Tests binding a watch, editing its profile and QR code, and unbinding, each checked against the
 * server's bound phones, admin flags, watch records and config. Each test adds users, watches and
 * bindings to the server before the app loads its list. chooseRelation, bound and openScanner are
 * steps the tests share. The scan test feeds a generated QR frame into the camera preview, while
 * the code tests type the bind code. Both routes then pass through the bind screen, where a
 * relation is chosen before binding.
 */
package com.obsalin.watch2.Iflytek.UI.WatchManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.R;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Binding watches by QR code or bind code, a watch's profile and QR code, and unbinding.
 */
public class WatchesTest extends AppTestBase {

    /**
     * NEW_WATCH serves both as the watch's id and as its bind code: it is typed in, drawn as a QR
     * code and checked in bound lists.
     */
    private static final String NEW_WATCH = "860000000000009";
    /**
     * OTHER_PHONE is the second user, whom the bind screen shows masked as 138****0004.
     */
    private static final String OTHER_PHONE = "13800000004";

    /** Gives a relation to the bind screen through UserRelationWithChildActivity. */
    private static void chooseRelation(Activity bind, String relation) throws Exception {
        click(bind, R.id.ll_bind_relation);
        Activity relations = awaitNextActivity();
        type(relations, R.id.et_custom_relation_with_child, relation);
        click(relations, R.id.iv_toolbar_next_step);
        returnResult(relations, bind, 4);
    }

    private Callable<Boolean> bound(final String phone, final String watchId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Becomes true once the phone appears among the watch's bound phones; it is meant
                // for await.
                return server.boundPhones(watchId).contains(phone);
            }
        };
    }

    /** The scanner, opened from the bind row of the title's watch menu. */
    private CaptureActivity openScanner() throws Exception {
        loadWatchList();
        com.obsalin.watch2.Iflytek.UI.Home.MainActivity main = openMain(0);
        openWatchMenu(main).getChildAt(0).performClick();
        return (CaptureActivity) awaitNextActivity();
    }

    @Test
    public void aWatchIsBoundByScanningItsQrCode() throws Exception {
        storeLogin();
        server.addWatch(NEW_WATCH, "小刚", "13900000009");
        CaptureActivity capture = openScanner();
        // camera is a private field of CaptureActivity and is read by reflection; its preview size
        // sets the frame size, and its shadow takes the frame.
        java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // the camera's frame: the QR code of the bind code, its luminance first
        BitMatrix code = new QRCodeWriter().encode(NEW_WATCH, BarcodeFormat.QR_CODE, size.width, size.height);
        // The frame holds a full luminance plane plus half as many chroma bytes; for a 640x480
        // preview that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A value of 128 leaves the chroma bytes neutral, so only the luminance carries the code.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A dark module becomes 0 and a light one 255, giving the decoder full contrast.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Robolectric's shadow hands the frame to the activity's preview callback, as a real
        // camera frame would be.
        Shadows.shadowOf(camera).invokePreviewCallback(frame);

        // The scan opens the bind-code screen with the code already filled in, and that screen
        // opens the bind screen by itself; no click comes between the two waits.
        Activity bindCode = awaitNextActivity();
        assertEquals(NEW_WATCH, ((TextView) bindCode.findViewById(R.id.et_bind_code)).getText().toString());
        Activity bind = awaitNextActivity();
        assertEquals(WatchBindActivity.class, bind.getClass());
        chooseRelation(bind, "爸爸");
        click(bind, R.id.tv_bind);
        await(bound(PHONE, NEW_WATCH));
        // The first phone to bind becomes the watch's administrator.
        assertTrue(server.isAdmin(PHONE, NEW_WATCH));
    }

    @Test
    public void anAdministratorBindsByCodeWithThePhoneAndThenThePowerTimes() throws Exception {
        storeLogin();
        // The watch has no phone number, so the bind screen's phone row is filled in below.
        server.addWatch(NEW_WATCH, "小刚", "");
        CaptureActivity capture = openScanner();
        // the entry for a typed code stays on the screen beside the camera's preview
        android.view.View entry = capture.findViewById(R.id.tv_input_bind_code);
        // The entry must have a height and lie inside the window, so the camera preview cannot
        // push it off screen.
        assertTrue(entry.getHeight() > 0 && entry.getBottom() <= capture.getWindow().getDecorView().getHeight());
        entry.performClick();
        Activity bindCode = awaitNextActivity();
        type(bindCode, R.id.et_bind_code, NEW_WATCH);
        clickText(bindCode, bindCode.getString(R.string.next_step));
        Activity bind = awaitNextActivity();
        chooseRelation(bind, "妈妈");
        click(bind, R.id.ll_watch_phone);
        Activity phone = awaitNextActivity();
        type(phone, R.id.et_watch_phone_number, "13900000009");
        click(phone, R.id.iv_toolbar_next_step);
        returnResult(phone, bind, 13);
        click(bind, R.id.tv_bind);

        Activity powerTimes = awaitNextActivity();
        assertEquals(SetTimeSwitchAfterBindActivity.class, powerTimes.getClass());
        // both power times are proposed on; the power-off is switched off, then a power-on time picked
        click(powerTimes, R.id.iv_off_switch);
        click(powerTimes, R.id.ll_on_time);
        Activity time = awaitNextActivity();
        ((com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.WheelView) time.findViewById(R.id.wv_hour)).setCurrentItem(7);
        click(time, R.id.iv_toolbar_next_step);
        returnResult(time, powerTimes, 21);
        assertFalse(powerTimes.findViewById(R.id.iv_off_switch).isSelected());
        click(powerTimes, R.id.next_step);
        // then the new watch's profile
        assertEquals(WatchInfoActivity.class, awaitNextActivity().getClass());
        // split takes a regex, so the pipe is escaped; the first part of watchphone is the watch's
        // number.
        assertEquals("13900000009", server.watch(PHONE, NEW_WATCH).getString("watchphone").split("\\|")[0]);
        JSONObject timing = server.config(NEW_WATCH).getJSONObject("timingswitch");
        assertEquals(1, timing.getIntValue("onenable"));
        // At UTC this is 86400 + 7*3600 + 30*60 = 113400 seconds.
        assertEquals(new java.util.GregorianCalendar(1970, 0, 2, 7, 30).getTimeInMillis() / 1000, timing.getLongValue("ontime"));
        assertEquals(0, timing.getIntValue("offenable"));
    }

    @Test
    public void aGuardiansRequestReachesTheAdministrator() throws Exception {
        storeLogin();
        server.addUser(OTHER_PHONE, PASSWORD, "妈妈");
        server.addWatch(NEW_WATCH, "小刚", "13900000009");
        // With OTHER_PHONE already bound, PHONE's bind ends as a request rather than a binding, as
        // the asserts below show.
        server.bind(OTHER_PHONE, NEW_WATCH, "妈妈", true);
        Activity bindCode = open(WatchBindCodeActivity.class);
        type(bindCode, R.id.et_bind_code, NEW_WATCH);
        click(bindCode, R.id.tv_toolbar_next_step);
        Activity bind = awaitNextActivity();
        chooseRelation(bind, "爸爸");
        click(bind, R.id.tv_bind);
        // The message keeps the first three and last four digits of OTHER_PHONE: 13800000004 shows
        // as 138****0004.
        assertEquals(String.format(bind.getString(R.string.watch_bind_request_success), "138****0004"),
                dialogMessage(awaitDialog()));
        assertEquals(PHONE, server.bindRequests().get(0).getString("phone"));
        // The request alone does not bind PHONE.
        assertFalse(server.boundPhones(NEW_WATCH).contains(PHONE));
    }

    @Test
    public void theWatchsNicknameAndNumbersAreEditedInItsProfile() throws Exception {
        storeLogin();
        loadWatchList();
        Activity profile = openFromSettings(R.string.watch_info);
        clickRow(profile, R.id.rv_watch_info, 0);
        Activity nickname = awaitNextActivity();
        type(nickname, R.id.et_new_nickname, "小宝");
        click(nickname, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小宝".equals(server.watch(PHONE, WATCH_ID).getString("watchname"));
            }
        });
        // The nickname is saved on the server before its result is returned to the profile.
        returnResult(nickname, profile, 14);

        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) profile.findViewById(R.id.rv_watch_info);
        // The last row of the profile is the numbers row.
        clickRow(profile, R.id.rv_watch_info, rows.getAdapter().getItemCount() - 1);
        Activity numbers = awaitNextActivity();
        type(numbers, R.id.et_short_number, "6001");
        click(numbers, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // watchphone starts with the watch's number, then "|6001", the short number just
                // typed.
                return server.watch(PHONE, WATCH_ID).getString("watchphone").startsWith("13900000001|6001");
            }
        });
        returnResult(numbers, profile, 0);

        clickRowWithText(profile, R.id.rv_watch_info, profile.getString(R.string.birth));
        assertEquals(com.obsalin.watch2.Iflytek.UI.Shared.ModifyBirthActivity.class, awaitNextActivity().getClass());
    }

    @Test
    public void theWatchsSexStaysWhenItsProfileIsOpenedAgainAndAnotherRowEdited() throws Exception {
        storeLogin();
        loadWatchList();
        Activity profile = openFromSettings(R.string.watch_info);
        clickRowWithText(profile, R.id.rv_watch_info, profile.getString(R.string.sex));
        Activity sex = awaitNextActivity();
        click(sex, R.id.ll_sex_women);
        click(sex, R.id.iv_toolbar_next_step);
        awaitRequestsAnswered();
        assertEquals(2, server.watch(PHONE, WATCH_ID).getIntValue("sex"));
        // The profile is finished and reopened, so the second copy loads the watch afresh and must
        // show the saved sex.
        profile.finish();

        profile = openFromSettings(R.string.watch_info);
        // The sex row now reads as woman, so it is found by that text.
        clickRowWithText(profile, R.id.rv_watch_info, profile.getString(R.string.woman));
        assertTrue(((android.widget.CheckBox) awaitNextActivity().findViewById(R.id.cb_woman_selector)).isChecked());
        clickRowWithText(profile, R.id.rv_watch_info, profile.getString(R.string.weight));
        Activity weight = awaitNextActivity();
        type(weight, R.id.et_weight, "30");
        click(weight, R.id.iv_toolbar_next_step);
        awaitRequestsAnswered();
        assertEquals("30", server.watch(PHONE, WATCH_ID).getString("weight"));
        // Saving the weight must not reset the sex that was stored earlier.
        assertEquals(2, server.watch(PHONE, WATCH_ID).getIntValue("sex"));
    }

    @Test
    public void theWatchsQrCodeHoldsItsBindCode() throws Exception {
        storeLogin();
        loadWatchList();
        Activity about = open(AboutWatchActivity.class);
        click(about, R.id.ll_watch_bind_code);
        Activity qrCode = awaitNextActivity();
        // The displayed bitmap is decoded with ZXing to read back the text it encodes.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qrCode.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(WATCH_ID, text);
    }

    @Test
    public void theOnlyUserUnbindsTheWatch() throws Exception {
        storeLogin();
        loadWatchList();
        Activity profile = open(WatchInfoActivity.class);
        click(profile, R.id.btn_unbind);
        Activity unbindType = awaitNextActivity();
        click(unbindType, R.id.ll_unbind_all_users);
        clickDialog(awaitDialog(), R.id.btn_positive);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.boundPhones(WATCH_ID).isEmpty();
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The app's own watch list must also empty, and not only the server's bindings.
                return AppManager.getInstance().getWatchManagerModel().getWatchInfoList().isEmpty();
            }
        });
    }

    @Test
    public void aGuardianLeavesTheWatch() throws Exception {
        storeLogin();
        server.addUser(OTHER_PHONE, PASSWORD, "妈妈");
        server.addWatch(NEW_WATCH, "小刚", "13900000009");
        server.bind(OTHER_PHONE, NEW_WATCH, "妈妈", true);
        server.bind(PHONE, NEW_WATCH, "爸爸", false);
        loadWatchList();
        // The profile shows the current watch, so NEW_WATCH is made current before the profile
        // opens.
        AppManager.getInstance().getWatchManagerModel().setCurrentWatchId(NEW_WATCH);
        Activity profile = open(WatchInfoActivity.class);
        click(profile, R.id.btn_unbind);
        // Here unbinding asks at once in a dialog, with no unbind-type screen as in the
        // administrator tests.
        clickDialog(awaitDialog(), R.id.btn_positive);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.boundPhones(NEW_WATCH).contains(PHONE);
            }
        });
    }

    @Test
    public void theAdministratorHandsTheWatchToAnotherUserAndLeaves() throws Exception {
        storeLogin();
        server.addUser(OTHER_PHONE, PASSWORD, "妈妈");
        server.bind(OTHER_PHONE, WATCH_ID, "妈妈", false);
        loadWatchList();
        Activity profile = open(WatchInfoActivity.class);
        click(profile, R.id.btn_unbind);
        Activity unbindType = awaitNextActivity();
        click(unbindType, R.id.ll_transfer_manager);
        Activity transfer = awaitNextActivity();
        // OTHER_PHONE is the only other bound user, so row 0 is that user.
        clickRow(transfer, R.id.rv_watch_bind_list, 0);
        clickDialog(awaitDialog(), R.id.btn_positive);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hand-over is complete only when OTHER_PHONE is administrator and PHONE is no
                // longer bound.
                return server.isAdmin(OTHER_PHONE, WATCH_ID) && !server.boundPhones(WATCH_ID).contains(PHONE);
            }
        });
    }
}
