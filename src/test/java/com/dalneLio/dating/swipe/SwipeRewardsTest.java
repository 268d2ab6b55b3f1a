/*
 * Checks the reward sheets a launched MainActivity shows when a like or a super like can't be paid
 * for, with a stub server behind it. Each test edits the stub account (likes left, balance, reset
 * time) before Deck.launch, clicks deck buttons, finds dialogs by their tag through TestEnv, and
 * then checks both the screen and the server. The like tests go through the limit dialog and then
 * its more-options sheet, while the super like test reaches the sheet directly. Points are checked
 * on both sides: the stub account and App's balance.
 */
package com.dalneLio.dating.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalneLio.dating.BalanceActivity;
import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.constants.SwipeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** W6 likes used up and W7 too few points for a super like: the reward sheets from the deck. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRewardsTest extends ServerTest {

    /**
     * Account 1 in the stub server's state, which every test reads and writes.
     */
    private StubServer.Account account() {
        return server.state().account(1);
    }

    /** Like with no likes left: the limit dialog, then its "more options" sheet. */
    static Dialog likesSheet(MainActivity main) {
        Deck.click(main, R.id.btn_like);
        DialogFragment limit = TestEnv.dialog(main, "likes_limit");
        limit.getDialog().findViewById(R.id.btnMoreOptions).performClick();
        return TestEnv.dialog(main, "reward_dialog").getDialog();
    }

    /**
     * Casts without a check, so id must name a TextView inside d or a ClassCastException follows.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void usedUpLikesShowTheTimeLeftAndPointsBuyLikes() {
        // With zero likes left, the like button opens the limit dialog instead of sending a like.
        account().likesLeft = 0;
        MainActivity main = Deck.launch();
        SwipeConfig config = App.getInstance().getSwipeConfig();

        Deck.click(main, R.id.btn_like);
        DialogFragment limit = TestEnv.dialog(main, "likes_limit");
        // The stub server resets likes 6 hours after it starts.
        String left = text(limit.getDialog(), R.id.txtTimeLeft);
        // Accepts 05:59:ss or 06:00:ss, so a second passing before the read doesn't fail the test;
        // the real text is the failure message.
        assertTrue(left, left.matches("0(5:59|6:00):\\d\\d"));
        // After settling, no like reached the server and the first card is still on top.
        TestEnv.settle();
        assertTrue(account().likes.isEmpty());
        assertEquals("سارة", Deck.name(main));

        limit.getDialog().findViewById(R.id.btnMoreOptions).performClick();
        Dialog sheet = TestEnv.dialog(main, "reward_dialog").getDialog();
        // The title carries 5, the number of likes the secondary button buys.
        assertEquals(main.getString(R.string.get_more_likes_title, 5), text(sheet, R.id.txtTitle));
        sheet.findViewById(R.id.btnSecondary).performClick();
        // Secondary pays with points; the test waits for the app to reach 5 likes and 30 points
        // before it checks the server.
        TestEnv.waitFor(() -> config.likesLeft == 5 && App.getInstance().getBalance() == 30);
        assertEquals(30, account().balance);
        assertEquals(5, account().likesLeft);
        assertTrue(Deck.message(main).contains(main.getString(R.string.proccess_success)));

        Deck.click(main, R.id.btn_like);
        // A like now goes through: card 10 reaches the server and the local count falls from 5 to
        // 4.
        TestEnv.waitFor(() -> account().likes.contains(10L) && config.likesLeft == 4);
    }

    @Test
    public void tooFewPointsForLikesShowNoBalanceAndGoldOpensBalance() {
        account().likesLeft = 0;
        // 10 points are too few to buy likes here.
        account().balance = 10;
        // A reset time in milliseconds where seconds belong: no countdown is made of it.
        account().resetAt = System.currentTimeMillis();
        MainActivity main = Deck.launch();

        Deck.click(main, R.id.btn_like);
        Dialog limit = TestEnv.dialog(main, "likes_limit").getDialog();
        // With no countdown, the limit dialog shows the "soon" text and hides the timer.
        assertEquals(main.getString(R.string.likes_limit_soon), text(limit, R.id.txtLimitDesc));
        assertEquals(View.GONE, limit.findViewById(R.id.txtTimeLeft).getVisibility());
        limit.findViewById(R.id.btnMoreOptions).performClick();
        TestEnv.dialog(main, "reward_dialog").getDialog().findViewById(R.id.btnSecondary).performClick();
        // The failed purchase only shows a message; after settling, the balance and likes are
        // unchanged on the server and in the app.
        assertTrue(Deck.message(main).contains(main.getString(R.string.no_enough_balance)));
        TestEnv.settle();
        assertEquals(10, account().balance);
        assertEquals(0, account().likesLeft);
        assertEquals(10, App.getInstance().getBalance());

        // likesSheet reopens the limit dialog and the sheet, and gold opens BalanceActivity with
        // the PRO extra.
        likesSheet(main).findViewById(R.id.btnGold).performClick();
        Intent gold = TestEnv.waitForStarted(main);
        assertEquals(BalanceActivity.class.getName(), gold.getComponent().getClassName());
        assertEquals("PRO", gold.getStringExtra("PRO"));
    }

    @Test
    public void tooFewPointsForASuperLikeOfferAdsPointsAndGold() {
        // Zero points sends the super like button straight to the reward sheet, with no limit
        // dialog.
        account().balance = 0;
        MainActivity main = Deck.launch();

        Deck.click(main, R.id.btn_super);
        TestEnv.dialog(main, "reward_dialog").getDialog().findViewById(R.id.btnSecondary).performClick();
        Intent points = TestEnv.waitForStarted(main);
        assertEquals(BalanceActivity.class.getName(), points.getComponent().getClassName());
        // Secondary opens BalanceActivity without the PRO extra, unlike the gold button below.
        assertFalse(points.hasExtra("PRO"));

        Deck.click(main, R.id.btn_super);
        TestEnv.dialog(main, "reward_dialog").getDialog().findViewById(R.id.btnGold).performClick();
        assertEquals("PRO", TestEnv.waitForStarted(main).getStringExtra("PRO"));

        Deck.click(main, R.id.btn_super);
        DialogFragment first = TestEnv.dialog(main, "reward_dialog");
        Dialog sheet = first.getDialog();
        // The subtitle shows the balance 0, and the primary button offers 5 points for an ad.
        assertEquals(main.getString(R.string.you_have_x_balance, 0), text(sheet, R.id.txtSubTitle));
        assertEquals(main.getString(R.string.watch_ad_button_for_x_points, "5"), text(sheet, R.id.btnPrimary));

        // 5 points are still short of a chat (10): the sheet comes back.
        sheet.findViewById(R.id.btnPrimary).performClick();
        DialogFragment again = TestEnv.dialog(main, "reward_dialog", first);
        // The first ad pays 5 at once: server and app both hold 5 right after the click.
        assertEquals(5, account().balance);
        assertEquals(5, App.getInstance().getBalance());

        again.getDialog().findViewById(R.id.btnPrimary).performClick();
        // A second ad brings the balance to 10, enough for a chat; the test waits until both sides
        // agree.
        TestEnv.waitFor(() -> account().balance == 10 && App.getInstance().getBalance() == 10);
        assertTrue(Deck.message(main).contains(main.getString(R.string.points_earned)));

        // Enough now: the super like dialog opens.
        Deck.click(main, R.id.btn_super);
        // Finding this tag shows that the super like dialog opened instead of the reward sheet.
        TestEnv.dialog(main, "super_like");
    }
}
