/*
 * Drives the account balance dialog that MainActivity opens, and the BalanceActivity it launches,
 * against the stub server's demo account 1. Each test seeds that account's info or balance first.
 * It then opens the dialog with openDialog and either checks the dialog's labels or follows one of
 * its buttons into a built BalanceActivity through balanceFrom. Purchases answer unpaid until a
 * test calls BillingTestSwitch.setPaid(true), and tearDown switches that back.
 */
package com.dalneLio.dating.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.android.billingclient.api.BillingTestSwitch;
import com.dalneLio.dating.BalanceActivity;
import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;
import com.dalneLio.dating.app.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** B2 AccountBalanceDialog from MainActivity, and B1 BalanceActivity as the dialog starts it. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends ServerTest {

    @After
    public void tearDown() {
        // Resets the paid switch after every test, so a test that turned it on cannot make a later
        // test's purchase succeed.
        BillingTestSwitch.setPaid(false);
    }

    private static View openDialog(MainActivity main) {
        main.findViewById(R.id.btn_balance).performClick();
        // The dialog is found by its tag, and only its root view is returned, so callers reach its
        // buttons and labels by id.
        return TestEnv.dialog(main, "account_balance").getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the dialog, presses one of its buttons and starts the BalanceActivity it asks for. */
    private static BalanceActivity balanceFrom(MainActivity main, int button) {
        openDialog(main).findViewById(button).performClick();
        // Takes the intent the click asked MainActivity to start; BalanceActivity is then built
        // from that intent, because under Robolectric starting an activity only records the
        // intent.
        Intent next = TestEnv.waitForStarted(main);
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class, next).setup().get();
        // Runs what is due on the main looper so the new activity's first load lands before
        // callers read its views.
        TestEnv.waitFor(() -> true);
        return balance;
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text null, so the startsWith checks fail
        // rather than throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogShowsTheAccountAndOpensBalance() {
        MainActivity main = TestEnv.launchMain();
        View root = openDialog(main);
        // The demo account starts with 50 points and no gold membership, so the expiry line stays
        // hidden.
        assertEquals("50 نقطة", text(root, R.id.tvPointsValue));
        assertEquals(main.getString(R.string.gold_status_inactive), text(root, R.id.tvGoldStatus));
        assertEquals(View.GONE, root.findViewById(R.id.tvGoldExpire).getVisibility());

        root.findViewById(R.id.btnSubscriptionStore).performClick();
        Intent gold = TestEnv.waitForStarted(main);
        assertEquals(BalanceActivity.class.getName(), gold.getComponent().getClassName());
        // The subscription button marks its intent with the PRO extra; the points button below
        // sends none, and the null check tells the two apart.
        assertEquals("PRO", gold.getStringExtra("PRO"));

        openDialog(main).findViewById(R.id.btnPointsStore).performClick();
        assertNull(TestEnv.waitForStarted(main).getStringExtra("PRO"));
    }

    @Test
    public void goldAccountShowsActiveWithExpiry() {
        server.state().account(1).info.put("pro", 1);
        // 86400 seconds a day times 30 puts the expiry thirty days after the server clock, so the
        // membership counts as active.
        server.state().account(1).info.put("proExpiredAt", server.state().now() + 86400 * 30);
        MainActivity main = TestEnv.launchMain();
        View root = openDialog(main);
        assertEquals(main.getString(R.string.gold_status_active), text(root, R.id.tvGoldStatus));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvGoldExpire).getVisibility());

        BalanceActivity balance = balanceFrom(main, R.id.btnSubscriptionStore);
        // An active membership disables the gold buy button in BalanceActivity and shows its
        // expiry there too.
        assertFalse(balance.findViewById(R.id.btnGoldMembership).isEnabled());
        assertEquals(View.VISIBLE, balance.findViewById(R.id.tvGoldExpire).getVisibility());
    }

    @Test
    public void expiredGoldCanBeBoughtAgain() {
        server.state().account(1).info.put("pro", 1);
        // The expiry is one day before now: pro is still 1, yet the status reads inactive and
        // buying is allowed again.
        server.state().account(1).info.put("proExpiredAt", server.state().now() - 86400);
        BalanceActivity balance = balanceFrom(TestEnv.launchMain(), R.id.btnSubscriptionStore);
        assertEquals(balance.getString(R.string.gold_status_inactive), text(balance.getWindow().getDecorView(), R.id.tvGoldStatus));
        assertTrue(balance.findViewById(R.id.btnGoldMembership).isEnabled());
    }

    @Test
    public void purchasesAnswerUnpaidAndAPaidPackIsCredited() {
        MainActivity main = TestEnv.launchMain();
        BalanceActivity balance = balanceFrom(main, R.id.btnSubscriptionStore);
        assertEquals(View.VISIBLE, balance.findViewById(R.id.goldSection).getVisibility());

        balance.findViewById(R.id.btnGoldMembership).performClick();
        TestEnv.waitFor(() -> toast().startsWith("فشل الشراء"));
        // Clears the first failure toast so the next wait needs a new one rather than passing at
        // once.
        ShadowToast.reset();
        balance.findViewById(R.id.btnBuy500).performClick();
        TestEnv.waitFor(() -> toast().startsWith("فشل الشراء"));
        // Neither failed purchase changed the server balance.
        assertEquals(50, server.state().account(1).balance);

        // The same crediting path as the store: account.add_funds, then acknowledge and consume.
        BillingTestSwitch.setPaid(true);
        balance.findViewById(R.id.btnBuy5000).performClick();
        TestEnv.waitFor(() -> BillingTestSwitch.consumed().size() == 1);
        // The 5000 pack adds 200 points, so 50 becomes 250; the same figure must reach the server,
        // the App's balance and the on-screen label.
        assertEquals(250, server.state().account(1).balance);
        assertEquals(250, App.getInstance().getBalance());
        assertEquals("250 نقطة", text(balance.getWindow().getDecorView(), R.id.tvPointsBalance));
    }
}
