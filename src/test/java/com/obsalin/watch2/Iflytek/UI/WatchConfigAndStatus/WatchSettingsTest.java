/*
 * Tests the watch's setting screens by acting on each one and waiting until the server's config
 * for WATCH_ID holds the new value. Every test first signs in and loads the watch list. The
 * helpers config and switchIs build conditions for await: config compares one config key as text,
 * and switchIs checks one character of the switches string. awaitSettings and awaitRows hold a
 * test back until a screen's data has loaded. Screens are reached through openFromSettings,
 * through open with an explicit class, or through the main activity's settings tab.
 */
package com.obsalin.watch2.Iflytek.UI.WatchConfigAndStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The watch's settings from the settings tab: what is set is what the next getSets returns.
 */
public class WatchSettingsTest extends AppTestBase {

    private void signedInWithAWatch() throws Exception {
        storeLogin();
        loadWatchList();
    }

    /**
     * Both sides go through String.valueOf, so an Integer 500 and a stored "500" match; a missing
     * key becomes "null" and matches only a null value.
     */
    private Callable<Boolean> config(final String key, final Object value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(value).equals(String.valueOf(server.config(WATCH_ID).get(key)));
            }
        };
    }

    private Callable<Boolean> switchIs(final int type, final char value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each quick switch is one character of "switches", indexed by type: type 0 is the
                // first character, and the data-limit test reads index 10.
                return server.config(WATCH_ID).getString("switches").charAt(type) == value;
            }
        };
    }

    /** Waits for the watch's settings, which each screen fetches when it opens, to arrive. */
    private static void awaitSettings() throws Exception {
        awaitRequestsAnswered();
    }

    /** Waits for a screen's getSets to arrive. */
    private static void awaitRows(final Activity activity, final int listId) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(listId);
                // The adapter is checked for null before it is counted, so the wait keeps polling
                // while the list has no adapter yet.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
    }

    @Test
    public void aQuickSwitchIsTurnedOnFromTheList() throws Exception {
        signedInWithAWatch();
        Activity quickSwitch = openFromSettings(R.string.quick_switch);
        awaitRows(quickSwitch, R.id.rv_watch_config_quick_switch);
        RecyclerView rows = (RecyclerView) quickSwitch.findViewById(R.id.rv_watch_config_quick_switch);
        clickRow(quickSwitch, R.id.rv_watch_config_quick_switch, 0);
        // Clicking row 0 opens its detail screen, yet the switch below is clicked in the list's
        // own row view, which is still held in rows.
        awaitNextActivity();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item_switch).performClick();
        await(switchIs(0, '1'));
    }

    @Test
    public void aQuickSwitchIsTurnedOnFromItsDetail() throws Exception {
        signedInWithAWatch();
        // The detail screen takes its type from this extra; type 1 is read back through character
        // 1 of switches.
        Activity detail = open(WatchQuickSwitchDetailActivity.class, new Intent().putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 1));
        click(detail, R.id.iv_switch);
        await(switchIs(1, '1'));
    }

    @Test
    public void theMonthlyDataLimitIsSet() throws Exception {
        signedInWithAWatch();
        Activity dataLimit = open(DataLimitActivity.class);
        // The limit's switch is turned on first; after saving, character 10 of switches is '1'.
        click(dataLimit, R.id.iv_switch);
        // the box takes no more digits than a number holds, and the screen's own check answers
        type(dataLimit, R.id.et_data_limit, "99999999999999999999");
        // Twenty digits are typed, but only 18 remain in the field.
        assertEquals(18, ((android.widget.TextView) dataLimit.findViewById(R.id.et_data_limit)).length());
        click(dataLimit, R.id.iv_toolbar_next_step);
        assertEquals(dataLimit.getString(R.string.input_data_limit_too_large), dialogMessage(awaitDialog()));
        // The dialog is dismissed before retyping, so the clicks that follow reach the screen and
        // not the dialog.
        awaitDialog().dismiss();
        type(dataLimit, R.id.et_data_limit, "500");
        click(dataLimit, R.id.iv_toolbar_next_step);
        // This passes because config compares as text: 500 matches a stored "500" or 500.
        await(config("datalimitnumber", 500));
        assertEquals('1', server.config(WATCH_ID).getString("switches").charAt(10));
    }

    @Test
    public void aWifiTheWatchSeesIsSetWithItsPassword() throws Exception {
        signedInWithAWatch();
        // The server reports this network for the watch, so the scan below lists it as row 0.
        server.watchSeesWifi(WATCH_ID, "Home-WiFi", "a0:b1:c2:d3:e4:f5", -45);
        Activity wifi = openFromSettings(R.string.wifi_setting);
        awaitSettings();
        click(wifi, R.id.btn_scan_wifi_hotspot);
        awaitRows(wifi, R.id.rv_wifi_list);
        clickRow(wifi, R.id.rv_wifi_list, 0);
        type(wifi, R.id.et_wifi_password, "secret88");
        click(wifi, R.id.btn_set_wifi_to_watch);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONObject set = server.config(WATCH_ID).getJSONObject("wifi");
                return "Home-WiFi".equals(set.getString("ssid")) && "secret88".equals(set.getString("pwd"));
            }
        });
        // Setting a network also leaves wifienable at 1.
        assertEquals(1, server.config(WATCH_ID).getIntValue("wifienable"));
    }

    @Test
    public void theWatchsWifiIsTurnedOff() throws Exception {
        signedInWithAWatch();
        // wifienable is set before the screen opens, so the switch should load as selected; the
        // wait confirms this before the click turns it off.
        server.config(WATCH_ID).put("wifienable", 1);
        final SetWifiActivity wifi = open(SetWifiActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wifi.findViewById(R.id.iv_wifi_switch).isSelected();
            }
        });
        click(wifi, R.id.iv_wifi_switch);
        await(config("wifienable", 0));
    }

    @Test
    public void theAlertModeIsChosen() throws Exception {
        signedInWithAWatch();
        Activity alertMode = openFromSettings(R.string.scene_mode);
        awaitSettings();
        awaitRows(alertMode, R.id.rv_alertmode);
        // The mute row is picked by its text, so the test does not depend on row order.
        clickRowWithText(alertMode, R.id.rv_alertmode, alertMode.getString(R.string.alert_mode_mute));
        click(alertMode, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a change away from 0 is checked; the exact code for mute is not fixed here.
                return server.config(WATCH_ID).getIntValue("alertmode") != 0;
            }
        });
    }

    @Test
    public void theVolumeIsTurnedUp() throws Exception {
        signedInWithAWatch();
        final Activity volume = openFromSettings(R.string.watch_volume);
        // the watch's volume (3 of 6) arrives first
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for 3 makes the up button start from the loaded value, so one press
                // gives the volume 4 expected below.
                return ((android.widget.SeekBar) volume.findViewById(R.id.sb_volume_level)).getProgress() == 3;
            }
        });
        click(volume, R.id.iv_volume_up);
        click(volume, R.id.iv_toolbar_next_step);
        await(config("volume", 4));
    }

    @Test
    public void thePowerOnTimeIsSwitchedOnAndSet() throws Exception {
        signedInWithAWatch();
        final Activity timing = openFromSettings(R.string.power_timer);
        awaitSettings();
        // Switching on alone saves onenable as 1; no save button is pressed before the wait.
        click(timing, R.id.iv_on_switch);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.config(WATCH_ID).getJSONObject("timingswitch").getIntValue("onenable") == 1;
            }
        });

        // and its time set to 08:30
        click(timing, R.id.ll_on_time);
        Activity time = awaitNextActivity();
        ((com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.WheelView) time.findViewById(R.id.wv_hour)).setCurrentItem(8);
        ((com.obsalin.watch2.Iflytek.UI.CustomView.WheelView.WheelView) time.findViewById(R.id.wv_minute)).setCurrentItem(30);
        click(time, R.id.iv_toolbar_next_step);
        // This is 08:30 on 2 Jan 1970 in the default time zone, in seconds; at UTC it is 86400 +
        // 8*3600 + 30*60 = 117000.
        final long eightThirty = new java.util.GregorianCalendar(1970, 0, 2, 8, 30).getTimeInMillis() / 1000;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.config(WATCH_ID).getJSONObject("timingswitch").getLongValue("ontime") == eightThirty;
            }
        });
    }

    @Test
    public void theWatchIsSwitchedOffRemotelyAfterConfirmation() throws Exception {
        signedInWithAWatch();
        // Tab 3 of the main screen holds the rv_setting list with the power-off row.
        MainActivity main = openMain(3);
        clickRowWithText(main, R.id.rv_setting, main.getString(R.string.force_watch_power_off));
        // The power-off goes to the server only after the dialog's positive button is pressed.
        clickDialog(awaitDialog(), R.id.btn_positive);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.isOnline(WATCH_ID);
            }
        });
        assertFalse(server.isOnline(WATCH_ID));
    }
}
