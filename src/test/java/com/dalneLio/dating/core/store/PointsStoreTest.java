/*
 * Exercises PointsStoreActivity, opened from MainActivity's points store button, against the stub
 * server's demo account 1 and its store section. Before openStore waits for the content, tests
 * change that section through seed, set account vars, or swap a server handler by method name.
 * They then press the store's buttons and compare labels, the server balance and toasts. Balances
 * start from 50: a daily claim gives 60, one ad 55 and the 1500 pack 170. Purchases fail until
 * BillingTestSwitch is set paid.
 */
package com.dalneLio.dating.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingTestSwitch;
import com.dalneLio.dating.BalanceActivity;
import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stub.StubServer;

/** P1-P7: the points store as MainActivity opens it, on the stub server's demo account. */
@RunWith(RobolectricTestRunner.class)
public class PointsStoreTest extends ServerTest {

    @After
    public void tearDown() {
        // Keeps the paid switch from carrying into the next test.
        BillingTestSwitch.setPaid(false);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> seed(String name) {
        // Returns one store entry's map, such as spin or ads, so that puts made before openStore
        // change what the server answers.
        return (Map<String, Object>) server.state().section("store").get(name);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private PointsStoreActivity openStore() {
        MainActivity main = TestEnv.launchMain();
        main.findViewById(R.id.btn_points_store).performClick();
        PointsStoreActivity store = TestEnv.follow(main, PointsStoreActivity.class);
        // Tests read the store's views only after its content has become visible.
        TestEnv.waitFor(() -> store.findViewById(R.id.contentScrollView).getVisibility() == View.VISIBLE);
        return store;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheStoreState() {
        PointsStoreActivity store = openStore();

        assertEquals(View.GONE, store.findViewById(R.id.skeletonView).getVisibility());
        // The demo defaults are a balance of 50, a grand prize of 100, three spins, no ads watched
        // out of five, and day 1 of seven daily rewards.
        assertEquals("50", text(store, R.id.tvPointsBalance));
        assertEquals("100", text(store, R.id.tvGrandPrizePoints));
        assertEquals("3 دورات متبقية", text(store, R.id.tvSpinChances));
        assertEquals("0 / 5", text(store, R.id.tvAdsCount));
        assertTrue(text(store, R.id.btnClaimDaily).contains("اليوم 1"));
        assertEquals(7, ((RecyclerView) store.findViewById(R.id.recyclerDaily)).getAdapter().getItemCount());
    }

    @Test
    public void errorScreensRetryAndReload() throws Exception {
        MainActivity main = TestEnv.launchMain();
        int port = server.port();
        // The server is stopped before the click, so the first load fails with the no-connection
        // error.
        server.stop();
        main.findViewById(R.id.btn_points_store).performClick();
        PointsStoreActivity store = TestEnv.follow(main, PointsStoreActivity.class);
        TestEnv.waitFor(() -> store.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals("لا يوجد اتصال بالإنترنت", text(store, R.id.tvErrorTitle));

        // The server is back but the session is gone: error_code 101 shows the session screen.
        server = StubServer.start(port);
        // The removed account object is kept so it can be put back for the second retry.
        StubServer.Account demo = server.state().accounts.remove(1L);
        store.findViewById(R.id.btnRetry).performClick();
        TestEnv.waitFor(() -> text(store, R.id.tvErrorTitle).equals("حسابك يحتاج تحديث"));
        assertEquals(View.VISIBLE, store.findViewById(R.id.errorView).getVisibility());

        // The session screen came after a first answer: its retry still brings the content back.
        server.state().accounts.put(1L, demo);
        store.findViewById(R.id.btnRetry).performClick();
        // The retry shows the skeleton at once, before its request returns.
        assertEquals(View.VISIBLE, store.findViewById(R.id.skeletonView).getVisibility());
        TestEnv.waitFor(() -> store.findViewById(R.id.contentScrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, store.findViewById(R.id.errorView).getVisibility());
        assertEquals("50", text(store, R.id.tvPointsBalance));
    }

    @Test
    public void aFailedReloadAfterAClaimEndsItsOverlayAndRetryShowsTheContent() {
        PointsStoreActivity store = openStore();
        // Keeps the original reward handler so it can be registered again before the retry.
        StubServer.Handler reward = handler("account.reward");
        // The connection drops before an answer, as when the network goes.
        server.register("account.reward", (f, st) -> {
            // Throwing an Error instead of answering leaves the client with no reply, as a dropped
            // connection would.
            throw new Error("connection lost");
        });
        store.findViewById(R.id.btnClaimDaily).performClick();
        TestEnv.waitFor(() -> store.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        // The claim's loading overlay must end together with the error, not stay over it.
        assertEquals(View.GONE, store.findViewById(R.id.loadingOverlay).getVisibility());

        server.register("account.reward", reward);
        store.findViewById(R.id.btnRetry).performClick();
        TestEnv.waitFor(() -> store.findViewById(R.id.contentScrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, store.findViewById(R.id.loadingOverlay).getVisibility());
        // The reload after the retry shows 60, the balance after one daily claim.
        assertEquals("60", text(store, R.id.tvPointsBalance));
    }

    @Test
    public void aZeroCountdownDoesNotReloadAgainAndAgain() {
        AtomicInteger loads = new AtomicInteger();
        StubServer.Handler reward = handler("account.reward");
        server.register("account.reward", (f, st) -> {
            // Counts every reward call, including the store's first load.
            loads.incrementAndGet();
            @SuppressWarnings("unchecked")
            Map<String, Object> state = (Map<String, Object>) reward.handle(f, st);
            // Forces a daily countdown of zero into each answer; a store that reloaded whenever
            // its countdown reached zero would keep calling.
            StubServer.asMap(state.get("daily")).put("countdown", 0);
            return state;
        });
        PointsStoreActivity store = openStore();
        TestEnv.settle();
        // After settling, only the first load has happened, and the zero countdown shows as
        // available now.
        assertEquals(1, loads.get());
        assertEquals("🟢 متاح الآن!", text(store, R.id.tvDailyCountdown));
    }

    @Test
    public void claimsTheDailyRewardOnce() {
        PointsStoreActivity store = openStore();
        store.findViewById(R.id.btnClaimDaily).performClick();
        TestEnv.waitFor(() -> text(store, R.id.btnClaimDaily).equals("تم الاستلام اليوم ✓"));

        assertEquals("60", text(store, R.id.tvPointsBalance));
        // 50 plus 10 for the claim, both on screen and on the server.
        assertEquals(60, server.state().account(1).balance);
        assertTrue(!store.findViewById(R.id.btnClaimDaily).isEnabled());
        assertTrue(text(store, R.id.tvDailyCountdown).startsWith("يتجدد بعد"));
    }

    @Test
    public void spinLandsOnTheServersRewardThenCountsDown() {
        // One spin a day, so a single spin uses up the chances.
        seed("spin").put("max_per_day", 1);
        PointsStoreActivity store = openStore();
        assertEquals("1 دورات متبقية", text(store, R.id.tvSpinChances));

        store.findViewById(R.id.btnSpinWheel).performClick();
        TestEnv.waitFor(() -> toast().startsWith("ربحت"));
        // Strips every non-digit from the win toast to get the points won.
        int won = Integer.parseInt(toast().replaceAll("\\D", ""));

        // The wheel's top (270 degrees) points at the middle of the reward's slice.
        List<?> rewards = (List<?>) seed("spin").get("rewards");
        // Each reward gets an equal slice of 360 / n degrees.
        float slice = 360f / rewards.size();
        // The angle under the top is 270 minus the wheel's rotation, brought into 0..360. Adding
        // 360 before the second modulo fixes Java's negative remainder: a rotation of 300 gives
        // -30, then 330.
        float top = ((270f - store.findViewById(R.id.spinWheelView).getRotation()) % 360f + 360f) % 360f;
        // With 8 rewards a slice is 45 degrees, so a top of 330 picks index 7; the toast's number
        // must match that reward.
        assertEquals(won, StubServer.num(rewards.get((int) (top / slice))));

        // The balance label must end at 50 plus the points won.
        TestEnv.waitFor(() -> text(store, R.id.tvPointsBalance).equals(String.valueOf(50 + won)));
        assertEquals("لا توجد دورات متبقية", text(store, R.id.btnSpinWheel));
        assertTrue(text(store, R.id.tvSpinChances).startsWith("يتجدد بعد"));
    }

    @Test
    public void watchesAnAdForPointsUpToTheDailyMax() {
        // One ad a day, so a single watched ad reaches the maximum.
        seed("ads").put("max_per_day", 1);
        PointsStoreActivity store = openStore();
        // The click waits until the ad button is enabled.
        TestEnv.waitFor(() -> store.findViewById(R.id.btnWatchAd).isEnabled());

        store.findViewById(R.id.btnWatchAd).performClick();
        TestEnv.waitFor(() -> text(store, R.id.tvAdsCount).equals("1 / 1"));
        // One ad adds 5 points: 50 becomes 55.
        assertEquals("55", text(store, R.id.tvPointsBalance));
        assertEquals("لا توجد إعلانات حالياً", text(store, R.id.btnWatchAd));
        assertTrue(!store.findViewById(R.id.btnWatchAd).isEnabled());
    }

    @Test
    public void buyingAPackFailsUnpaidAndCreditsOncePaid() {
        PointsStoreActivity store = openStore();
        store.findViewById(R.id.btnBuy500).performClick();
        TestEnv.waitFor(() -> toast().startsWith("فشل الشراء"));
        // The unpaid attempt left the server balance at 50.
        assertEquals(50, server.state().account(1).balance);

        BillingTestSwitch.setPaid(true);
        store.findViewById(R.id.btnBuy1500).performClick();
        // The 1500 pack adds 120 points, so 50 becomes 170, and exactly one purchase is consumed.
        TestEnv.waitFor(() -> text(store, R.id.tvPointsBalance).equals("170") && BillingTestSwitch.consumed().size() == 1);
        assertEquals("🎉 تمت إضافة 120 نقطة!", toast());
        // What was consumed must also have been acknowledged, the two records being equal.
        assertEquals(BillingTestSwitch.consumed(), BillingTestSwitch.acknowledged());
    }

    @Test
    public void upgradesTheLevelWhenTheServerAllows() {
        // A cumulative total of 150 lets level 1 upgrade, so the upgrade button shows.
        server.state().account(1).vars.put("store.cumulative", 150);
        PointsStoreActivity store = openStore();
        assertEquals("LV\n1", text(store, R.id.tvCurrentLevel));
        assertEquals(View.VISIBLE, store.findViewById(R.id.btnLevelUpgrade).getVisibility());

        store.findViewById(R.id.btnLevelUpgrade).performClick();
        TestEnv.waitFor(() -> text(store, R.id.tvCurrentLevel).equals("LV\n2"));
        assertEquals(View.GONE, store.findViewById(R.id.btnLevelUpgrade).getVisibility());
        // After the upgrade the button hides and the next level's target mentions 150.
        assertTrue(text(store, R.id.tvNextLevelPoints).contains("150"));
    }

    @Test
    public void refusedUpgradesAndAdRewardsAreNotCelebrated() {
        server.state().account(1).vars.put("store.cumulative", 150);
        PointsStoreActivity store = openStore();
        TestEnv.waitFor(() -> store.findViewById(R.id.btnWatchAd).isEnabled());

        // The server no longer allows either: the level's points were spent, the day's ads used up.
        server.state().account(1).vars.put("store.cumulative", 0);
        store.findViewById(R.id.btnLevelUpgrade).performClick();
        // A refused upgrade hides the button and keeps level 1.
        TestEnv.waitFor(() -> store.findViewById(R.id.btnLevelUpgrade).getVisibility() == View.GONE);
        assertEquals("LV\n1", text(store, R.id.tvCurrentLevel));

        // A daily maximum of zero makes the server refuse the ad reward: the count reads 0 / 0 and
        // the balance stays 50.
        seed("ads").put("max_per_day", 0);
        store.findViewById(R.id.btnWatchAd).performClick();
        TestEnv.waitFor(() -> text(store, R.id.tvAdsCount).equals("0 / 0"));
        assertEquals(50, server.state().account(1).balance);
        // Passing the toast as the message shows what was displayed if this check fails.
        assertTrue(toast(), !toast().startsWith("🎉"));
    }

    @Test
    public void goldMembershipOpensBalanceWithPro() {
        PointsStoreActivity store = openStore();
        store.findViewById(R.id.btnGoldMembership).performClick();
        Intent next = TestEnv.waitForStarted(store);
        assertEquals(BalanceActivity.class.getName(), next.getComponent().getClassName());
        // The store's gold button opens BalanceActivity with the PRO extra, as the balance
        // dialog's subscription button does.
        assertEquals("PRO", next.getStringExtra("PRO"));
    }
}
