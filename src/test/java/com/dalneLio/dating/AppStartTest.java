/*
 * Robolectric tests of the launch path against the stub server that ServerTest provides as server.
 * The first checks that values from the account reply reach App and shared preferences, and that
 * the app then sends device data back. The second stops the server so the start activity shows its
 * error sheet, restarts it on the same port and checks that the sheet's retry finishes the launch.
 */
package com.dalneLio.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.dalneLio.dating.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** S1: the launcher signs in, loads the account into App and hands on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTest {

    @Test
    public void loadsTheAccountAndOpensMain() {
        MainActivity main = TestEnv.launchMain();
        App app = App.getInstance();
        assertEquals(50, app.getBalance());
        assertFalse(app.isPro());
        assertEquals("EG", app.getCountryCode());
        assertTrue(app.getSwipeConfig().isLimited());
        assertEquals(10, app.getSwipeConfig().likesLeft);
        assertEquals(java.util.Arrays.asList("admob", "liftoff"), app.getRewardedSources());
        assertEquals(1, App.getAdmob());
        assertEquals(63, app.getLatestVersion());
        assertTrue(app.getFreeCountries().contains("SA"));
        assertEquals(1735689600L, main.getSharedPreferences("security_prefs", Context.MODE_PRIVATE)
                .getLong("register_time", 0));
        // Device data arrives after launch, so the test waits for the server to record it before
        // checking.
        TestEnv.waitFor(() -> !server.state().account(1).device.isEmpty());
        assertTrue(server.state().account(1).device.containsKey("android_id"));
        // device_info has to be exactly 64 characters long.
        assertEquals(64, server.state().account(1).device.get("device_info").length());
    }

    @Test
    public void failedLoadShowsTheErrorSheetAndItsRetryWorks() throws Exception {
        // The port is kept so the restarted server answers at the same address the app already
        // uses.
        int port = server.port();
        server.stop();
        AppActivity start = Robolectric.buildActivity(AppActivity.class).setup().get();
        View sheet = TestEnv.dialog(start, "in_app_message").getView();

        // Restarted only after the sheet is shown, so the first load is sure to fail.
        server = StubServer.start(port);
        View retry = sheet.findViewById(R.id.btnAction);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // A non-null result from waitForStarted means the retry led on to the next activity.
        assertNotNull(TestEnv.waitForStarted(start));
        assertEquals(50, App.getInstance().getBalance());
    }
}
