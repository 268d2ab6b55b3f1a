/*
 * Performs the deck's swipe actions through the Deck helpers, as a user would, and checks both the
 * app's state and what the stub server recorded for account 1. Each test starts on card 10, and
 * the next cards are 11 and then 12. Likes count down from 10 only when the server accepts them,
 * and dislikes are recorded as dismisses. Super likes send a message and take 10 points from a
 * balance of 50, with refunds when nothing is charged or the server refuses. The more sheet opens
 * the profile, reports and toggles a block; hold from ServerTest delays a server answer to test a
 * block that arrives late.
 */
package com.dalneLio.dating.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.ProfileActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.constants.SwipeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stub.StubServer;

/** W2 like, W3 dislike, W4 super like, W5 the more sheet: from the deck MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class SwipeActionsTest extends ServerTest {

    /**
     * Account 1 is the signed-in account in these tests.
     */
    private StubServer.Account account() {
        return server.state().account(1);
    }

    /**
     * Names come from the server's profile data, so nextCard can wait for the card to move past
     * that profile.
     */
    private String fullname(long id) {
        return (String) server.state().profile(id).get("fullname");
    }

    @Test
    public void likeByButtonAndByDragLeftCountsDownAfterTheServerAccepts() {
        MainActivity main = Deck.launch();
        SwipeConfig config = App.getInstance().getSwipeConfig();
        assertEquals(10, config.likesLeft);

        Deck.click(main, R.id.btn_like);
        // Waits for both the server's record and the app's count; the app goes from 10 to 9 only
        // after the server accepts.
        TestEnv.waitFor(() -> account().likes.contains(10L) && config.likesLeft == 9);
        Deck.nextCard(main, fullname(10));

        // Dragging left by 0.6 of the card width is the second way to like.
        Deck.drag(main, -0.6f);
        TestEnv.waitFor(() -> account().likes.contains(11L) && config.likesLeft == 8);
        Deck.nextCard(main, fullname(11));

        // The server refuses once its own count is used up: the app's count stays.
        account().likesLeft = 0;
        Deck.click(main, R.id.btn_like);
        // The card still advances even though the server refuses the like.
        Deck.nextCard(main, fullname(12));
        // Lets the refused request finish before checking that nothing changed.
        TestEnv.settle();
        assertFalse(account().likes.contains(12L));
        assertEquals(8, config.likesLeft);
    }

    @Test
    public void dislikeByButtonAndByDragRightIsSentAsDismiss() {
        MainActivity main = Deck.launch();
        Deck.click(main, R.id.btn_dislike);
        TestEnv.waitFor(() -> account().dismisses.contains(10L));
        Deck.nextCard(main, fullname(10));

        Deck.drag(main, 0.6f);
        TestEnv.waitFor(() -> account().dismisses.contains(11L));
        // Dislikes leave the like count untouched at its starting 10.
        assertTrue(account().likes.isEmpty());
        assertEquals(10, App.getInstance().getSwipeConfig().likesLeft);

        // A short drag springs back and sends nothing.
        Deck.nextCard(main, fullname(11));
        // A drag of 0.2 of the width is too short: card 12 stays on screen and the dismisses stay
        // at 2.
        Deck.drag(main, 0.2f);
        TestEnv.settle();
        assertEquals(fullname(12), Deck.name(main));
        assertEquals(2, account().dismisses.size());
    }

    /**
     * Opens the super like dialog, types the text and presses send without waiting, returning the
     * fragment so callers can check or dismiss it.
     */
    private DialogFragment superLike(MainActivity main, String text) {
        Deck.click(main, R.id.btn_super);
        DialogFragment dialog = TestEnv.dialog(main, "super_like");
        Dialog d = dialog.getDialog();
        ((EditText) d.findViewById(R.id.messageText)).setText(text);
        d.findViewById(R.id.sendMessage).performClick();
        return dialog;
    }

    @Test
    public void superLikeSendsItsMessageAndChargesTheBalance() {
        MainActivity main = Deck.launch();

        // Too short: refused, the dialog stays, nothing is sent.
        DialogFragment dialog = superLike(main, " هاي ");
        assertEquals("يجب أن تكون الرسالة أطول", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        // Lets any request run before checking that no message reached the server.
        TestEnv.settle();
        assertTrue(account().messages.isEmpty());
        // Dismissing lets the next superLike open a fresh dialog.
        dialog.dismiss();

        superLike(main, "مرحبا، سعيد بالتعرف عليك");
        // One super like takes the balance from 50 to 40.
        TestEnv.waitFor(() -> App.getInstance().getBalance() == 40);
        Map<String, String> first = account().messages.get(0);
        assertEquals("10", first.get("profileId"));
        assertEquals("مرحبا، سعيد بالتعرف عليك", first.get("messageText"));
        // Only the first message carries a positive first_message_after; the second, checked
        // below, has none.
        assertTrue(Long.parseLong(first.get("first_message_after")) > 0);
        assertEquals(40, account().balance);

        Deck.nextCard(main, fullname(10));
        superLike(main, "صباح الخير");
        TestEnv.waitFor(() -> App.getInstance().getBalance() == 30);
        assertEquals("11", account().messages.get(1).get("profileId"));
        assertNull(account().messages.get(1).get("first_message_after"));
    }

    @Test
    public void superLikeIsRefundedWhenNotChargedOrRefused() {
        MainActivity main = Deck.launch();

        // Gold on the server: the chat is not charged (newChat 0), the app gives the points back.
        account().info.put("pro", 1);
        superLike(main, "مرحبا بك");
        // Waits for the message itself; the balance after this refund is only checked at the end.
        TestEnv.waitFor(() -> account().messages.size() == 1);
        Deck.nextCard(main, fullname(10));

        // Refused: the server's errorMessage shows as an in-app message, the points come back.
        account().blocks.add(11L);
        superLike(main, "مرحبا مرة أخرى");
        String shown = Deck.message(main);
        assertTrue(shown, shown.contains(main.getString(R.string.cannot_send_message)));
        assertTrue(shown, shown.contains("لا يمكنك مراسلة مستخدم قمت بحظره"));
        // 50 means both charges were returned, the uncharged one and the refused one.
        assertEquals(50, App.getInstance().getBalance());
        assertEquals(1, account().messages.size());
    }

    @Test
    public void moreSheetOpensTheProfileReportsAndBlocks() {
        MainActivity main = Deck.launch();

        Deck.more(main).findViewById(R.id.action_view_profile).performClick();
        // Returns the intent that main started; its profileId must be 10, the shown card.
        Intent profile = TestEnv.waitForStarted(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(10L, profile.getLongExtra("profileId", 0));

        Deck.more(main).findViewById(R.id.action_report).performClick();
        DialogFragment report = TestEnv.dialog(main, "SelectOptionDialog");
        RecyclerView options = report.getDialog().findViewById(R.id.recyclerOptions);
        // Waits for the RecyclerView to lay out all 4 options; index 3 is sent as reason "3".
        TestEnv.waitFor(() -> options.getChildCount() == 4);
        options.getChildAt(3).performClick();
        report.getDialog().findViewById(R.id.btnConfirm).performClick();
        TestEnv.waitFor(() -> account().reports.size() == 1);
        assertEquals("10", account().reports.get(0).get("profileId"));
        assertEquals("3", account().reports.get(0).get("reason"));
        TestEnv.waitFor(() -> main.getString(R.string.msg_profile_reported).equals(ShadowToast.getTextOfLatestToast()));

        // Block and unblock the next profile; the sheet's label follows.
        Deck.click(main, R.id.btn_dislike);
        Deck.nextCard(main, fullname(10));
        Dialog sheet = Deck.more(main);
        assertEquals(main.getString(R.string.action_block), ((TextView) sheet.findViewById(R.id.action_block_text)).getText());
        sheet.findViewById(R.id.action_block).performClick();
        // isProfileBlocked answers TRUE, FALSE or null; Boolean.TRUE.equals keeps the wait from
        // failing on null.
        TestEnv.waitFor(() -> Boolean.TRUE.equals(App.getInstance().isProfileBlocked(11)));
        assertTrue(account().blocks.contains(11L));
        assertEquals(main.getString(R.string.msg_profile_added_to_blacklist), ShadowToast.getTextOfLatestToast());

        sheet = Deck.more(main);
        assertEquals(main.getString(R.string.action_unblock), ((TextView) sheet.findViewById(R.id.action_block_text)).getText());
        sheet.findViewById(R.id.action_block).performClick();
        TestEnv.waitFor(() -> Boolean.FALSE.equals(App.getInstance().isProfileBlocked(11)));
        assertFalse(account().blocks.contains(11L));
        assertEquals(main.getString(R.string.msg_profile_removed_from_blacklist), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.action_block),
                ((TextView) Deck.more(main).findViewById(R.id.action_block_text)).getText());
    }

    @Test
    public void aBlockAnsweredAfterTheNextCardStaysOnTheBlockedProfile() {
        CountDownLatch answer = new CountDownLatch(1);
        // Holds every blacklist.add answer until the latch counts down, so the reply arrives after
        // the deck has moved on.
        hold("blacklist.add", f -> true, answer);
        MainActivity main = Deck.launch();
        Deck.more(main).findViewById(R.id.action_block).performClick();
        Deck.click(main, R.id.btn_dislike);
        Deck.nextCard(main, fullname(10));

        // Releases the held answer only now that card 11 is showing.
        answer.countDown();
        TestEnv.waitFor(() -> Boolean.TRUE.equals(App.getInstance().isProfileBlocked(10)));
        assertTrue(account().blocks.contains(10L));
        // Card 11 was never blocked or unblocked, so its entry stays null.
        assertNull(App.getInstance().isProfileBlocked(11));
        // The sheet for card 11 still offers block, because the late reply applied to profile 10.
        assertEquals(main.getString(R.string.action_block),
                ((TextView) Deck.more(main).findViewById(R.id.action_block_text)).getText());
    }
}
