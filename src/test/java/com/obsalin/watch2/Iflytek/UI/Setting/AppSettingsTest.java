/*
 * Exercises the app's own settings pages through their views and checks the results in intents,
 * view state and the server object from AppTestBase. Most tests store a login and reach a page
 * from the settings entry or AboutActivity. Pages that load data asynchronously are polled with
 * await. The language test briefly installs a process-wide SecurityManager so that the app's exit
 * call throws instead of ending the test process, and restores the previous one in finally.
 */
package com.obsalin.watch2.Iflytek.UI.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obsalin.watch2.Iflytek.AppTestBase;
import com.obsalin.watch2.Iflytek.R;
import com.obsalin.watch2.Iflytek.UI.Home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The app's own settings: language, offline maps, about and its pages, version and update,
 * feedback, and the start's update prompt.
 */
public class AppSettingsTest extends AppTestBase {

    /** The app ends its process to come back in another language: the test's process stays. */
    private static class ExitRefused extends SecurityException {
    }

    @Test
    public void theChosenLanguageIsTheLanguageOfTheScreensThatFollow() throws Exception {
        // Row 2 of the language list is chosen, and the last assertion expects the resulting
        // language to render menu_home as "Home".
        storeLogin();
        AppSetActivity appSet = (AppSetActivity) openFromSettings(R.string.apps_setting);
        click(appSet, R.id.ll_choose_language);
        Activity select = awaitNextActivity();
        clickRow(select, R.id.rv_select, 2);
        click(select, R.id.iv_toolbar_next_step);
        SecurityManager before = System.getSecurityManager();
        // Refusing checkExit turns the app's System.exit into an ExitRefused thrown back through
        // returnResult.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitRefused();
            }

            // The empty override lets every other check pass; otherwise the standard
            // SecurityManager checks would apply to everything run next, including the restore in
            // the finally block.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // Passes the selection's result back to AppSetActivity with request code 0, which
            // applies the language and tries to exit.
            returnResult(select, appSet, 0);
        } catch (ExitRefused expected) {
            // the app ended its process here
        } finally {
            // Restored in finally so later tests run without the refusing manager, whether or not
            // the exit happened.
            System.setSecurityManager(before);
        }
        // The restart is checked through the started intent rather than a live activity, because
        // the app ends itself before the main screen would run.
        assertEquals(MainActivity.class.getName(), awaitNextIntent().getComponent().getClassName());
        // A fresh MainActivity reads its strings under the newly chosen language.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Home", main.getString(R.string.menu_home));
    }

    @Test
    public void offlineMapsShowTheirEmptyHintWithoutAMapsCityList() throws Exception {
        storeLogin();
        click(openFromSettings(R.string.apps_setting), R.id.ll_off_line_map);
        Activity offline = awaitNextActivity();
        // AMap's city list comes from its server, which can't be reached here
        assertEquals(0, ((android.support.v7.widget.RecyclerView) offline.findViewById(R.id.rv_offline_city)).getAdapter().getItemCount());
        // With no rows, the empty hint must be the visible view.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_empty_hint).getVisibility());
    }

    @Test
    public void aboutOpensTheVersionFeedbackHelpInformationServiceAndTermsPages() throws Exception {
        AboutActivity about = openAbout();
        // entries and pages are parallel arrays and must stay the same length. For example, i = 1
        // taps tv_feedback and expects FeedBackActivity.
        int[] entries = {R.id.tv_app_version, R.id.tv_feedback, R.id.tv_help, R.id.tv_information, R.id.tv_service_website, R.id.tv_user_service};
        Class<?>[] pages = {AppVersionActivity.class, FeedBackActivity.class, HelpActivity.class, InformationActivity.class,
                ServiceWebsiteActivity.class, UserServiceActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each tap is made on the same AboutActivity; awaitNextActivity then returns the page
            // just opened.
            click(about, entries[i]);
            Activity page = awaitNextActivity();
            assertEquals(pages[i], page.getClass());
        }
    }

    @Test
    public void theServicePagesShowTheTermsAndTheHelpTab() throws Exception {
        click(openAbout(), R.id.tv_user_service);
        UserServiceActivity service = (UserServiceActivity) awaitNextActivity();
        // The first tab's page loads the terms document.
        assertEquals("http://help.example/watch/ObsalinWatch/clause.html", loadedUrl(service, 0));
        click(service, R.id.tv_help);
        // Tapping the help label switches the pager to item 1, whose page loads the FAQ document.
        assertEquals(1, ((android.support.v4.view.ViewPager) service.findViewById(R.id.vp_user_service)).getCurrentItem());
        assertEquals("http://help.example/watch/ObsalinWatch/faq.html", loadedUrl(service, 1));
    }

    private AboutActivity openAbout() throws Exception {
        storeLogin();
        click(openFromSettings(R.string.apps_setting), R.id.ll_about);
        return (AboutActivity) awaitNextActivity();
    }

    /**
     * Takes the fragment at index page from the support fragment manager's list and reads the URL
     * its WebView last loaded from the Robolectric shadow. Both tabs' fragments must already exist
     * for index 1 to resolve.
     */
    private static String loadedUrl(UserServiceActivity service, int page) {
        android.support.v4.app.Fragment fragment = service.getSupportFragmentManager().getFragments().get(page);
        return org.robolectric.Shadows.shadowOf((android.webkit.WebView) fragment.getView().findViewById(R.id.wv_service)).getLastLoadedUrl();
    }

    @Test
    public void aNewerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        storeLogin();
        // Version code 2 and name "2.0" are taken to be newer than the installed app, so the
        // update button leads to a download.
        server.setLatestVersion(2, "2.0");
        final AppVersionActivity version = open(AppVersionActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the latest version appears only after the screen's request is
                // answered.
                return "2.0".equals(((android.widget.TextView) version.findViewById(R.id.tv_latest_version)).getText().toString());
            }
        });
        click(version, R.id.btn_update_version);
        Intent install = awaitNextIntent();
        // The install intent must carry the APK MIME type, and its data path must point to a file
        // that exists, which shows the download was written to disk.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).isFile());
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackRefused() throws Exception {
        storeLogin();
        final FeedBackActivity feedback = open(FeedBackActivity.class);
        // An empty submission is refused with a dialog, and the dialog is dismissed before the
        // second attempt.
        click(feedback, R.id.iv_toolbar_next_step);
        assertEquals(feedback.getString(R.string.content_cannot_be_empty), dialogMessage(awaitDialog()));
        awaitDialog().dismiss();
        type(feedback, R.id.et_feed_back, "定位很准");
        click(feedback, R.id.iv_toolbar_next_step);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.feedback().contains("定位很准");
            }
        });
    }

    @Test
    public void theStartPromptsForANewerVersion() throws Exception {
        server.setLatestVersion(2, "2.0");
        AppStartActivity start = open(AppStartActivity.class);
        // The message is the latest_version string with the version name appended, e.g. the
        // resource text followed by "2.0".
        assertEquals(start.getString(R.string.latest_version) + "2.0", dialogMessage(awaitDialog()));
        clickDialog(awaitDialog(), R.id.btn_negative);
        // No login is stored, so declining the update continues to the login screen.
        assertEquals(com.obsalin.watch2.Iflytek.UI.User.UserLoginActivity.class.getName(), awaitNextIntent().getComponent().getClassName());
    }
}
