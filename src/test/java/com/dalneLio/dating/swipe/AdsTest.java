/*
 * Exercises the rewarded ads that the deck's reward sheets rely on, against the stub server. setUp
 * leaves account 1 with no likes; holder reads AdManager's private per-placement maps by
 * reflection, so tests can check each ad source's own state; and Result turns every RewardCallback
 * event into a string in arrival order. The tests cover consent with AdMob loading first, the
 * server's "rewardedSources" setting putting Liftoff first, a used Liftoff ad being replaced by a
 * new load, and "allowRewardedAds" set to 0 hiding the ad button.
 */
package com.dalneLio.dating.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.core.admanager.AdManager;
import com.dalneLio.dating.core.admanager.AdPlacement;
import com.dalneLio.dating.core.admanager.ConsentManager;
import com.dalneLio.dating.core.admanager.LiftoffRewardedHolder;
import com.dalneLio.dating.core.admanager.RewardCallback;
import com.dalneLio.dating.core.admanager.RewardedAdHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;


/** A1 consent and A2 rewarded ads, as the deck's reward sheets use them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ServerTest {

    @Before
    public void setUp() {
        // Every test starts with account 1 out of likes; a reward then brings it to 5, as the
        // tests check.
        server.state().account(1).likesLeft = 0;
    }

    /** The holder AdManager keeps for likes in the named map (rewardedHolders = AdMob, liftoffHolders). */
    private static Object holder(String map) {
        // Reads the named map field of AdManager and returns its holder for LIKES_REWARD, or null
        // if that placement has none.
        return ((Map<?, ?>) ReflectionHelpers.getField(AdManager.getInstance(), map)).get(AdPlacement.LIKES_REWARD);
    }

    /** Records what a show reports. */
    private static final class Result implements RewardCallback {
        /**
         * Holds "reward", "closed" or the failure reason itself, in callback order, so a test can
         * compare the whole list at once.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onRewardEarned() { events.add("reward"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdFailed(String reason) { events.add(reason); }
    }

    @Test
    public void consentThenAdMobFirstAndTheReasonWhenNothingIsLoaded() {
        MainActivity main = Deck.launch();
        // Consent is checked only after AdManager has finished initializing.
        TestEnv.waitFor(AdManager::isInitialized);
        assertTrue(ConsentManager.canShowAds());
        List<String> states = new ArrayList<>();
        // Records each state change as "PLACEMENT STATE", matched as a set at the end.
        AdManager.getInstance().setRewardedStateListener((placement, state) -> states.add(placement + " " + state));

        // Nothing loaded yet: the show fails with its reason and loading starts from the first source.
        Result result = new Result();
        // With nothing loaded, showRewarded returns false, reports "Not loaded" through onAdFailed
        // and starts a load that the next line waits on.
        assertFalse(AdManager.getInstance().showRewarded(main, AdPlacement.POINTS_REWARD, result));
        assertEquals(Arrays.asList("Not loaded"), result.events);
        TestEnv.waitFor(() -> AdManager.getInstance().getRewardedState(AdPlacement.POINTS_REWARD) == RewardedAdHolder.State.READY);

        // The likes sheet's primary button shows the ad; the reward must reach both the server and
        // the app's SwipeConfig.
        SwipeRewardsTest.likesSheet(main).findViewById(R.id.btnPrimary).performClick();
        TestEnv.waitFor(() -> server.state().account(1).likesLeft == 5 && App.getInstance().getSwipeConfig().likesLeft == 5);
        assertTrue(Deck.message(main).contains(main.getString(R.string.you_earned_x_likes, 5)));
        assertEquals(RewardedAdHolder.FailReason.NONE, AdManager.getInstance().getRewardFailReason(AdPlacement.LIKES_REWARD));
        // The Liftoff holder stays IDLE because AdMob, the first source, served the ad.
        assertEquals(LiftoffRewardedHolder.State.IDLE, ((LiftoffRewardedHolder) holder("liftoffHolders")).getState());
        // containsAll ignores order and extra entries; LIKES_REWARD must have passed through
        // LOADING and READY and reached IDLE.
        assertTrue(states.toString(), states.containsAll(Arrays.asList("POINTS_REWARD LOADING", "POINTS_REWARD READY",
                "LIKES_REWARD LOADING", "LIKES_REWARD READY", "LIKES_REWARD IDLE")));
    }

    @Test
    public void liftoffFirstWhenTheAccountListsItFirst() {
        // With Liftoff listed first, only the Liftoff holder loads: it is READY while the AdMob
        // holder stays IDLE.
        server.state().section("settings").put("rewardedSources", Arrays.asList("liftoff", "admob"));
        MainActivity main = Deck.launch();

        Dialog sheet = SwipeRewardsTest.likesSheet(main);
        assertEquals(LiftoffRewardedHolder.State.READY, ((LiftoffRewardedHolder) holder("liftoffHolders")).getState());
        assertEquals(RewardedAdHolder.State.IDLE, ((RewardedAdHolder) holder("rewardedHolders")).getState());
        sheet.findViewById(R.id.btnPrimary).performClick();
        TestEnv.waitFor(() -> server.state().account(1).likesLeft == 5 && App.getInstance().getSwipeConfig().likesLeft == 5);
    }

    @Test
    public void anExpiredLiftoffAdIsReplacedByTheNextLoad() {
        server.state().section("settings").put("rewardedSources", Arrays.asList("liftoff", "admob"));
        MainActivity main = Deck.launch();
        // Opening the sheet is what starts the Liftoff load checked on the next line.
        SwipeRewardsTest.likesSheet(main);
        LiftoffRewardedHolder liftoff = (LiftoffRewardedHolder) holder("liftoffHolders");
        assertEquals(LiftoffRewardedHolder.State.READY, liftoff.getState());

        // The held ad expires: it can no longer play, so the show falls through and loads anew.
        ReflectionHelpers.setField(ReflectionHelpers.getField(liftoff, "rewardedAd"), "played", true);
        Result result = new Result();
        // The unplayable ad makes this show report "Not loaded", as with no ad at all, and a new
        // load begins.
        assertFalse(AdManager.getInstance().showRewarded(main, AdPlacement.LIKES_REWARD, result));
        assertEquals(Arrays.asList("Not loaded"), result.events);
        TestEnv.waitFor(liftoff::isReady);
        // The same Result collects both shows' events, so the reward is looked for rather than
        // compared as a whole list.
        assertTrue(AdManager.getInstance().showRewarded(main, AdPlacement.LIKES_REWARD, result));
        TestEnv.waitFor(() -> result.events.contains("reward"));
    }

    @Test
    public void adsSwitchedOffShowNoAdButton() {
        // Setting allowRewardedAds to 0 hides the button and its description and leaves the holder
        // IDLE; a direct show reports "Rewarded ads disabled" instead of "Not loaded".
        server.state().section("settings").put("allowRewardedAds", 0);
        MainActivity main = Deck.launch();

        Dialog sheet = SwipeRewardsTest.likesSheet(main);
        assertEquals(View.GONE, sheet.findViewById(R.id.btnPrimary).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.txtPrimaryDesc).getVisibility());
        assertEquals(RewardedAdHolder.State.IDLE, AdManager.getInstance().getRewardedState(AdPlacement.LIKES_REWARD));
        Result result = new Result();
        assertFalse(AdManager.getInstance().showRewarded(main, AdPlacement.LIKES_REWARD, result));
        assertEquals(Arrays.asList("Rewarded ads disabled"), result.events);
    }
}
