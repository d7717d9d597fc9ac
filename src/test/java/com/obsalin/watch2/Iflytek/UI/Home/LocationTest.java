/*
 * Robolectric tests of the map page, which is page 1 of MainActivity, against the fake server.
 * openLocatedWatch puts the watch at a fixed place with the current time, loads the watch list,
 * opens the page and presses the slow refresh. It then waits until the status model holds a status
 * and the address text is filled; the refresh and other-map tests build on that state. The other
 * tests set the server's watch model or phone field before loadWatchList, so the page finds them
 * when it opens.
 */
package com.obsalin.watch2.Iflytek.UI.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The location page: the current watch on the map, refresh, map type, calling the watch and
 * opening its place in another map app.
 */
public class LocationTest extends AppTestBase {

    private MainActivity openLocatedWatch() throws Exception {
        storeLogin();
        // The timestamp is the current time in seconds, so the position falls within today; the
        // last three numbers are passed through and not checked here.
        server.watchIsAt(WATCH_ID, System.currentTimeMillis() / 1000, "22.5431", "114.0579", 20, 1, 80);
        loadWatchList();
        final MainActivity main = openMain(1);
        click(main, R.id.iv_refresh_icon_slow);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The address must be non-empty as well as the status being present, so callers
                // find the geocoder's result already on screen.
                return AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfo() != null
                        && ((TextView) main.findViewById(R.id.tv_address)).getText().length() > 0;
            }
        });
        return main;
    }

    @Test
    public void refreshShowsTheWatchsPlaceOrTheGeocodersFailure() throws Exception {
        MainActivity main = openLocatedWatch();
        // The latitude comes back as the same string the server was given.
        assertEquals("22.5431", AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfo().getLat());
        // AMap's geocoding server can't be reached here: the code's own failure text shows its code
        final TextView address = (TextView) main.findViewById(R.id.tv_address);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the leading bracket is checked, not the failure code inside it.
                return address.getText().toString().startsWith("[");
            }
        });
    }

    @Test
    public void aWatchModelWithoutATrackHasNoTrackButton() throws Exception {
        com.alibaba.fastjson.JSONObject model = new com.alibaba.fastjson.JSONObject();
        model.put("is_show_track", 0);
        // The model is registered under the same factory and product pair as the test watch, with
        // the track flag off.
        server.setWatchModel("yusun", "XLJ", model);
        storeLogin();
        loadWatchList();
        // the model's flags are fetched on the first use and apply from then on
        openMain(1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The fetched flags are kept in a file named after the factory and product in the
                // app's files directory. The file existing with the key in it shows that the fetch
                // finished.
                java.io.File config = new java.io.File(app.getFilesDir(), "yusun_XLJ");
                return config.exists() && new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8").contains("is_show_track");
            }
        });
        // A second activity is opened, and only this one is checked for the hidden track icon.
        MainActivity main = openMain(1);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.iv_track_icon).getVisibility());
    }

    @Test
    public void theMapSwitchesBetweenNormalAndSatellite() throws Exception {
        storeLogin();
        MainActivity main = openMain(1);
        ImageView mapType = (ImageView) main.findViewById(R.id.iv_map_type_icon);
        // The icon alternates with each click: it shows the normal icon after the first click and
        // the satellite icon after the second. The drawable is identified through the Robolectric
        // shadow by the resource it was created from.
        click(main, R.id.iv_map_type_icon);
        assertEquals(R.drawable.map_type_nromal_icon, Shadows.shadowOf(mapType.getDrawable()).getCreatedFromResId());
        click(main, R.id.iv_map_type_icon);
        assertEquals(R.drawable.map_type_satellite_icon, Shadows.shadowOf(mapType.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWatchWithSeveralNumbersIsCalledOnTheOneChosen() throws Exception {
        storeLogin();
        // The phone field holds the numbers separated by bars, with a trailing bar. With more than
        // one number, the call button opens a dialog to choose from.
        server.setWatchPhone(WATCH_ID, "13900000001|6001|");
        loadWatchList();
        MainActivity main = openMain(1);
        click(main, R.id.iv_call_icon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView numbers = (RecyclerView) dialog.findViewById(R.id.rv_phone);
        // The dialog's list is measured and laid out by hand so its rows exist as children.
        // Without this, getChildAt would return null.
        numbers.measure(0, 0);
        numbers.layout(0, 0, 480, 800);
        // Row 1 is the second number, 6001, which the tel URI must carry.
        numbers.getChildAt(1).performClick();
        Intent call = awaitNextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:6001", call.getDataString());
    }

    @Test
    public void thePlaceOpensInAnotherMapApp() throws Exception {
        MainActivity main = openLocatedWatch();
        click(main, R.id.iv_gps_icon);
        Intent view = awaitNextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the prefix is compared, so any longer formatting of the latitude passes.
        assertTrue(view.getDataString().startsWith("geo:22.54"));
    }
}
