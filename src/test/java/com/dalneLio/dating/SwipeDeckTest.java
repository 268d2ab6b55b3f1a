/*
 * Drives MainActivity's swipe deck through the real app start against the stub server from
 * ServerTest, changing the server's state before launch to pick each case. Each test launches with
 * TestEnv.launchMain and then polls with TestEnv.waitFor, since the deck fills in only after its
 * requests are answered on the main looper. The cases cover the bound card and paging, a reload
 * after the deck ran dry, a deck fragment that is detached and reattached, an empty profile list,
 * and swipe switched off in the server's config.
 */
package com.dalneLio.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stub.StubServer;

/** W1: the deck MainActivity shows, on the stub server's profiles. */
@RunWith(RobolectricTestRunner.class)
public class SwipeDeckTest extends ServerTest {

    /**
     * A missing id or a view that is not a TextView fails with an exception here, not with a false
     * assertion.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsTheFirstProfileAndLoadsLaterPages() {
        MainActivity main = TestEnv.launchMain();
        // The name is polled because it is set only once the first page's answer has reached the
        // main looper.
        TestEnv.waitFor(() -> !text(main, R.id.itemFullname).isEmpty());

        assertEquals("سارة", text(main, R.id.itemFullname));
        // The age line carries its own leading separator, so the expected text begins with a space
        // and a comma.
        assertEquals(" , 24", text(main, R.id.itemAge));
        assertTrue(text(main, R.id.itemCountry).contains("مصر"));
        CharSequence country = ((TextView) main.findViewById(R.id.itemCountry)).getText();
        // Exactly one ImageSpan must sit in the country text next to the country's name.
        assertEquals(1, ((Spanned) country).getSpans(0, country.length(), ImageSpan.class).length);
        assertTrue(text(main, R.id.itemSexOrientation).contains("أنا هنا من أجل"));
        assertTrue(text(main, R.id.profile_bio).length() > 0);
        assertEquals(main.getString(R.string.iam_woman_looking_for_male), text(main, R.id.profile_gender));
        assertEquals(main.getString(R.string.my_age_is, 24), text(main, R.id.profile_age));
        // The skeleton placeholder must be hidden once real data is bound.
        assertEquals(View.GONE, main.findViewById(R.id.skeleton_name).getVisibility());

        // The first page holds five profiles; the sixth comes from the next page.
        for (int i = 0; i < 5; i++) {
            // Each click is followed by a wait for a name other than this one, so the loop never
            // clicks twice on the same card.
            String before = text(main, R.id.itemFullname);
            main.findViewById(R.id.btn_dislike).performClick();
            TestEnv.waitFor(() -> !text(main, R.id.itemFullname).equals(before));
        }
        // The expected sixth name is read from the stub state's profile 15 rather than written
        // out, so it follows the seed data.
        assertEquals(server.state().profile(15).get("fullname"), text(main, R.id.itemFullname));
    }

    @Test
    public void aDeckThatRanEmptyBindsWhatItsReloadBrings() {
        // This list is the server's live state: removing from it now and adding to it later
        // changes what later requests return.
        List<Map<String, Object>> profiles = server.state().list("profiles");
        // Profile 11 is read before the removal so it can be added back once the deck is empty.
        Map<String, Object> later = server.state().profile(11);
        // Only the profile with id 10 is kept, so the first page has one card and the following
        // page comes back empty.
        profiles.removeIf(p -> StubServer.num(p.get("id")) != 10);
        MainActivity main = TestEnv.launchMain();
        TestEnv.waitFor(() -> text(main, R.id.itemFullname).equals("سارة"));
        // The first page's prefetch found nothing more; a new member joins after it.
        TestEnv.settle();
        profiles.add(later);

        main.findViewById(R.id.btn_dislike).performClick();
        // Disliking the only card must lead to a reload that binds profile 11 instead of leaving
        // the empty state up.
        TestEnv.waitFor(() -> text(main, R.id.itemFullname).equals(later.get("fullname")));
        assertEquals(View.GONE, main.findViewById(R.id.empty_state_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.swipe_scroll).getVisibility());
    }

    @Test
    public void aRecreatedDeckViewBindsAProfileAgain() {
        MainActivity main = TestEnv.launchMain();
        TestEnv.waitFor(() -> !text(main, R.id.itemFullname).isEmpty());
        FragmentManager fm = main.getSupportFragmentManager();
        // The deck is the fragment in main_container; detaching and attaching it with commitNow
        // tears down and rebuilds its view at once, keeping the same fragment instance.
        Fragment deck = fm.findFragmentById(R.id.main_container);
        fm.beginTransaction().detach(deck).commitNow();
        fm.beginTransaction().attach(deck).commitNow();

        TestEnv.waitFor(() -> !text(main, R.id.itemFullname).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.skeleton_name).getVisibility());
        // The rebuilt card must also accept input again, not only show a name.
        assertTrue(main.findViewById(R.id.swipe_card).isEnabled());
    }

    @Test
    public void emptyServerShowsTheEmptyState() {
        // Clearing the live profile list makes the first page come back with nothing.
        server.state().list("profiles").clear();
        MainActivity main = TestEnv.launchMain();
        TestEnv.waitFor(() -> main.findViewById(R.id.empty_state_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.swipe_scroll).getVisibility());
    }

    @Test
    public void disabledSwipeConfigShowsTheDisabledState() {
        // The asserts follow launchMain with no polling, so the disabled state must already be in
        // place once MainActivity has been set up.
        server.state().section("swipe").put("enabled", false);
        MainActivity main = TestEnv.launchMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.disabled_state_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.swipe_actions_container).getVisibility());
    }
}
