package com.obsalin.watch2.Iflytek.UI.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;
import com.obsalin.watch2.Iflytek.UI.User.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the splash asks the server for the newest version, then goes on to the login screen
 * or, with a stored login, to the main screen.
 */
public class AppStartActivityTest extends AppTestBase {

    @Test
    public void withoutAStoredLoginTheStartEndsOnTheLoginScreen() throws Exception {
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Activity next = awaitNextActivity();
        assertEquals(UserLoginActivity.class, next.getClass());
        assertTrue(start.isFinishing());
    }

    @Test
    public void withAStoredLoginTheStartEndsOnTheMainScreenWithItsTabs() throws Exception {
        storeLogin();
        Robolectric.buildActivity(AppStartActivity.class).setup();
        Activity next = awaitNextActivity();
        assertEquals(MainActivity.class, next.getClass());
        TabLayout tabs = (TabLayout) next.findViewById(R.id.tab_layout_main_activity);
        assertEquals(4, tabs.getTabCount());
    }
}
