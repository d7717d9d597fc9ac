package com.obsalin.watch2.Iflytek;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.Iflytek.Framework.AppManager;
import com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurRequestManager;
import com.obsalin.watch2.Iflytek.UI.Shared.ActivityCollector;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app against the stand-in server: each test starts one, points the app's server setting
 * at it and starts the app's process state afresh, as a new process would find it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "abc123";
    protected static final String WATCH_ID = "860000000000001";

    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer().start();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        preferences().edit().putString(OurRequestManager.SP_KEY_SERVER_ADDRESS, server.address()).commit();
        // the device's storage is there, as on a phone
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        freshProcess();
    }

    @After
    public void stopServer() throws Exception {
        // an answer still on its way would otherwise reach the next test's app
        awaitRequestsAnswered();
        server.stop();
        ActivityCollector.activityList.clear();
        resetAppManager();
    }

    protected SharedPreferences preferences() {
        return app.getSharedPreferences("watch2_preferences", 0);
    }

    /** The app's singletons as a new process has them, built from what is stored. */
    protected void freshProcess() throws Exception {
        resetAppManager();
        AppManager.getInstance().initWithContext(app);
    }

    private static void resetAppManager() throws Exception {
        Field field = AppManager.class.getDeclaredField("sAppManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** An account with one watch it administers, signed in as a stored login would have it. */
    protected void storeLogin() throws Exception {
        server.addUser(PHONE, PASSWORD, "爸爸");
        server.addWatch(WATCH_ID, "小明", "13900000001");
        server.bind(PHONE, WATCH_ID, "爸爸", true);
        // the start has copied the product file, as it does before any login
        new com.obsalin.watch2.Iflytek.productmanager.ProductHelper(app);
        JSONObject user = server.signIn(PHONE);
        preferences().edit()
                .putString("APP_SP_KEY_LOGIN_USER_ID", user.getString("userid"))
                .putString("APP_SP_KEY_LOGIN_USER_PHONE", user.getString("phone"))
                .putString("APP_SP_KEY_LOGIN_USER_NAME", user.getString("username"))
                .putString("APP_SP_KEY_LOGIN_USER_HEADIMAGE", user.getString("headimageurl"))
                .putString("APP_SP_KEY_LOGIN_TOKEN", user.getString("token"))
                .commit();
        freshProcess();
    }

    /** The watch list fetched, as the main screen does after login: the bound watch is current. */
    protected void loadWatchList() throws Exception {
        AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(new com.obsalin.watch2.Iflytek.Framework.ResRequest());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo() != null;
            }
        });
    }

    /** The main screen of a stored login, on its page (0 home, 1 location, 2 learn, 3 settings). */
    protected com.obsalin.watch2.Iflytek.UI.Home.MainActivity openMain(int page) throws Exception {
        com.obsalin.watch2.Iflytek.UI.Home.MainActivity main = open(com.obsalin.watch2.Iflytek.UI.Home.MainActivity.class);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(page, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens a screen from the settings tab's row that shows this title, as a user does. */
    protected Activity openFromSettings(int titleId) throws Exception {
        com.obsalin.watch2.Iflytek.UI.Home.MainActivity main = openMain(3);
        clickRowWithText(main, R.id.rv_setting, main.getString(titleId));
        return awaitNextActivity();
    }

    /** Opens the title's watch menu with a tap, and gives its rows: row 0 binds a watch, the watches follow. */
    protected static android.support.v7.widget.RecyclerView openWatchMenu(com.obsalin.watch2.Iflytek.UI.Home.MainActivity main) {
        click(main, R.id.rl_current_device);
        android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity");
        return (android.support.v7.widget.RecyclerView) menu.getView().findViewById(R.id.rv_pop_menu);
    }

    /** The intent of the next activity the app starts, without bringing it up. */
    protected static Intent awaitNextIntent() throws Exception {
        final ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowApp.getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Lets the app run until every request it has sent is answered and handled. */
    protected static void awaitRequestsAnswered() throws Exception {
        Field client = com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager.OurOkHttp.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        final okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0;
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run (its main thread, timers and network answers) until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                throw new AssertionError("timed out" + (dialog != null && dialog.isShowing()
                        && dialog.findViewById(R.id.tv_message) != null ? ", showing: " + dialogMessage(dialog) : ""));
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the word the screen shows, as a user does. */
    protected static void clickText(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (text.contentEquals(((android.widget.TextView) view).getText())) {
                view.performClick();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("the screen shows no " + text);
    }

    /** The dialog shown last (ConfirmDialog or another), once the app has shown one. */
    protected static android.app.Dialog awaitDialog() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                        && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null;
            }
        });
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    protected static void clickDialog(android.app.Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogMessage(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    /** Hands a finished activity's result back to the one that started it, as the system does. */
    protected static void returnResult(Activity finished, Activity caller, int requestCode) {
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(finished);
        Shadows.shadowOf(caller).receiveResult(Shadows.shadowOf(caller).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Waits for the app to start an activity, and brings that activity up as the system would. */
    protected static Activity awaitNextActivity() throws Exception {
        final ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowApp.getNextStartedActivity();
                return next[0] != null;
            }
        });
        Class<? extends Activity> activityClass = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, next[0]).setup().visible().get();
    }

    /** Brings an activity up as the system would when it is started with this intent. */
    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> activityClass) {
        return open(activityClass, new Intent());
    }

    /** Taps the row of a list that shows the given text. */
    protected static void clickRowWithText(Activity activity, int listId, String text) throws Exception {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.findViewById(listId);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            clickRowIf(activity, listId, position, text);
            if (clickedRow) {
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean clickedRow;

    private static void clickRowIf(Activity activity, int listId, final int position, String text) throws Exception {
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.findViewById(listId);
        list.scrollToPosition(position);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        row.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // a row's button takes its own taps; elsewhere the row does; a title row takes none
        android.view.View target = found.isEmpty() ? null : found.get(0).hasOnClickListeners() ? found.get(0) : row;
        clickedRow = target != null && target.hasOnClickListeners();
        if (clickedRow) {
            target.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps a row of a list, once the list has laid it out. */
    protected static void clickRow(Activity activity, int listId, final int position) throws Exception {
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.findViewById(listId);
        list.scrollToPosition(position);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
