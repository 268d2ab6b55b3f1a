package com.dalneLio.dating;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalneLio.dating.core.admanager.AdManager;
import com.dalneLio.dating.core.country.utils.CountryManager;
import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Test base: the stub server, the app's setting pointed at it, and the app's real start. */
public final class TestEnv {

    private TestEnv() {}

    /** Starts a fresh stub server on a free port and points the app's setting at it. */
    public static StubServer startServer() {
        // Frames come only as the clock moves (waitFor moves it), so a looping animation such as
        // the deck's skeleton pulse cannot keep an idle main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        // The app's singletons outlive a test in Robolectric's sandbox: each test starts as a new process would.
        for (Class<?> type : new Class<?>[] {AdManager.class, InAppMessageManager.class, CountryManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        try {
            StubServer server = StubServer.start(0);
            pointAt(server.port());
            return server;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void pointAt(int port) {
        setting("api_base_url", "http://127.0.0.1:" + port + "/");
    }

    public static void setting(String key, String value) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Idles the main looper until the condition holds (Volley answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a while (for answers that change nothing). */
    public static void settle() {
        long until = System.currentTimeMillis() + 800;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Waits for a newly shown dialog fragment with this tag (other than old). */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(FragmentActivity a, String tag, Object old) {
        Object[] f = new Object[1];
        TestEnv.waitFor(() -> {
            f[0] = a.getSupportFragmentManager().findFragmentByTag(tag);
            return f[0] != null && f[0] != old && ((DialogFragment) f[0]).getDialog() != null
                    && ((DialogFragment) f[0]).getDialog().isShowing();
        });
        return (T) f[0];
    }

    public static <T extends DialogFragment> T dialog(FragmentActivity a, String tag) {
        return dialog(a, tag, null);
    }

    /** The app's start: AppActivity loads the account and hands on to MainActivity. */
    public static MainActivity launchMain() {
        AppActivity start = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent next = waitForStarted(start);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    public static Intent waitForStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the given one asked for. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = waitForStarted(from);
        if (!next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
