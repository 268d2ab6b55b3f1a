/*
 * Drives the profile screen end to end under Robolectric against the stub server that ServerTest
 * provides. openFromDeck is the shared path: it launches the deck, opens the first card's more
 * sheet, follows the started ProfileActivity and waits until its content is visible. The tests
 * then check the shown fields, the report dialog and the photo viewer, then the interstitial
 * counter kept in the "ads" SharedPreferences across repeated openings. They also cover the
 * fallback from an unfilled AdMob interstitial to Liftoff, and a moderator's name edit next to a
 * refused one. Where a test reads server.state(), it first waits with TestEnv.waitFor for the
 * asynchronous request to land.
 */
package com.dalneLio.dating.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.PhotoViewActivity;
import com.dalneLio.dating.ProfileActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.core.admanager.AdManager;
import com.dalneLio.dating.core.apimanager.ApiCallback;
import com.dalneLio.dating.core.apimanager.ApiManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/** F1, F3, F5: another profile from the deck's more sheet. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest extends ServerTest {

    /**
     * Casts the found view, so the id must name a TextView or the call fails with
     * ClassCastException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog of the fragment shown under this tag. */
    static AlertDialog dialog(FragmentActivity a, String tag) {
        // TestEnv.dialog finds the DialogFragment under the tag; the cast fails if that fragment's
        // dialog is not an AlertDialog.
        return (AlertDialog) TestEnv.dialog(a, tag).getDialog();
    }

    /** The deck's first card (سارة, id 10) → more → view profile. */
    static ProfileActivity openFromDeck() {
        MainActivity main = TestEnv.launchMain();
        // The card counts as bound once its full name is non-empty; pressing more before that
        // would act on an empty deck.
        TestEnv.waitFor(() -> !text(main, R.id.itemFullname).isEmpty());
        main.findViewById(R.id.btn_more).performClick();
        // The latest shown dialog is the more sheet that the click just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_view_profile).performClick();
        // Turns the activity that main started into a live ProfileActivity.
        ProfileActivity profile = TestEnv.follow(main, ProfileActivity.class);
        // profileContent becomes visible only once the profile has loaded; returning earlier would
        // let assertions read empty fields.
        TestEnv.waitFor(() -> profile.findViewById(R.id.profileContent).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void showsTheProfileAndReportsIt() {
        ProfileActivity profile = openFromDeck();

        assertEquals("سارة", text(profile, R.id.profileFullname));
        // The age is compared with the formatted string resource, not a literal, so the check
        // holds whatever the format's wording.
        assertEquals(profile.getString(R.string.profile_age_format, 24), text(profile, R.id.profileAge));
        assertEquals("مصر", text(profile, R.id.profileCountry));
        // levelNum is read by reflection from the level view and holds the string "9", not a
        // number.
        assertEquals("9", ReflectionHelpers.getField(profile.findViewById(R.id.levelView), "levelNum"));
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.commentsList)).getChildCount());
        // Both edit buttons stay hidden for account 1, the default session, which the last test
        // shows is no moderator.
        assertEquals(View.GONE, profile.findViewById(R.id.btnChangePhoto).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btnEditName).getVisibility());

        // Report: the second reason.
        profile.findViewById(R.id.btnReport).performClick();
        AlertDialog dialog = dialog(profile, "report");
        // Item index 1 picks the second reason; the server records it as reason "1", checked
        // below.
        shadowOf(dialog.getListView()).performItemClick(1);
        // Both buttons show, stacked at full width: OK above Cancel.
        View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE), cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Widths stay zero until layout runs; without this wait, two zero widths would pass the
        // equal-width check.
        TestEnv.waitFor(() -> ok.getWidth() > 0);
        assertTrue(ok.isShown() && ok.getWidth() == cancel.getWidth() && ok.getBottom() <= cancel.getTop());
        ok.performClick();
        TestEnv.waitFor(() -> !server.state().account(1).reports.isEmpty());
        assertEquals("1", server.state().account(1).reports.get(0).get("reason"));

        // The photo opens full screen.
        profile.findViewById(R.id.profilePhoto).performClick();
        // getNextStartedActivity takes the intent that the photo click started; Robolectric does
        // not launch it, so the viewer is built by hand below.
        Intent photo = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // Only the suffix is checked; photos/10.png belongs to profile 10, the card that was
        // opened.
        assertTrue(photo.getStringExtra("imgUrl").endsWith("photos/10.png"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
        viewer.findViewById(R.id.photoView).performClick();
        // A single tap on the full-screen photo finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void everyFifthOpeningShowsTheInterstitialAndTheNativeAdShows() {
        ProfileActivity first = openFromDeck();
        // Waits for the native ad container to become visible before reading the counter.
        TestEnv.waitFor(() -> first.findViewById(R.id.adContainer).getVisibility() == View.VISIBLE);
        SharedPreferences ads = first.getSharedPreferences("ads", Context.MODE_PRIVATE);
        // One opening leaves the counter at 1; -1 as the default would expose a missing key.
        assertEquals(1, ads.getInt("profile_interstitial_counter", -1));

        for (int open = 2; open <= 4; open++) {
            // Reusing the first intent reopens the same profile without going back through the
            // deck.
            Robolectric.buildActivity(ProfileActivity.class, first.getIntent()).setup();
            // The condition is already true, so this returns after a single pass of
            // TestEnv.waitFor between openings.
            TestEnv.waitFor(() -> true);
        }
        // Openings two to four bring the counter to 4, so the next opening is the fifth.
        assertEquals(4, ads.getInt("profile_interstitial_counter", -1));
        // The fifth opening shows the ad loaded since the third; its dismissal starts the count again.
        Robolectric.buildActivity(ProfileActivity.class, first.getIntent()).setup();
        // Waiting for 0 rather than 5 is what proves the reset after the shown ad is dismissed.
        TestEnv.waitFor(() -> ads.getInt("profile_interstitial_counter", -1) == 0);
    }

    /** AdMob's interstitial when it has no ad to give. */
    @Implements(InterstitialAd.class)
    public static class ShadowUnfilledInterstitial {
        /**
         * Replaces InterstitialAd.load, so every AdMob load reports a failure through the callback
         * at once and no ad object is ever handed back.
         */
        @Implementation
        protected static void load(Context context, String unit, AdRequest request, InterstitialAdLoadCallback callback) {
            callback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
        }
    }

    /**
     * Robolectric applies the shadow only to classes in instrumented packages, hence the
     * interstitial package is listed.
     */
    @Test
    @Config(shadows = ShadowUnfilledInterstitial.class, instrumentedPackages = "com.google.android.gms.ads.interstitial")
    public void anUnfilledAdMobInterstitialFallsBackToLiftoffWhichReloadsAnExpiredAd() {
        ProfileActivity first = openFromDeck();
        SharedPreferences ads = first.getSharedPreferences("ads", Context.MODE_PRIVATE);
        // Openings two to five; with the first, that is five, so the count must be back at 0.
        for (int open = 2; open <= 5; open++) {
            Robolectric.buildActivity(ProfileActivity.class, first.getIntent()).setup();
            TestEnv.waitFor(() -> true);
        }
        // AdMob failed to load from the third opening on: Liftoff's ad showed at the fifth.
        assertEquals(0, ads.getInt("profile_interstitial_counter", -1));

        // Four openings of a second round bring the counter up again.
        for (int open = 1; open <= 4; open++) {
            Robolectric.buildActivity(ProfileActivity.class, first.getIntent()).setup();
            TestEnv.waitFor(() -> true);
        }
        // Liftoff's next ad, loaded since the third opening, expires: it is loaded anew and shows.
        Object liftoff = ReflectionHelpers.getField(AdManager.getInstance(), "liftoffInterstitialHolder");
        // Marking the held ad as played is how the test makes it count as expired.
        ReflectionHelpers.setField(ReflectionHelpers.getField(liftoff, "interstitialAd"), "played", true);
        for (int open = 5; open <= 6; open++) {
            Robolectric.buildActivity(ProfileActivity.class, first.getIntent()).setup();
            TestEnv.waitFor(() -> true);
        }
        // The test expects the count reset to 0 after these two openings.
        assertEquals(0, ads.getInt("profile_interstitial_counter", -1));
    }

    @Test
    public void aModeratorEditsTheNameAndOthersAreRefused() {
        // Signing in as account 2 with the moderator token before launching makes the edit-name
        // button available on the profile.
        TestEnv.setting("account_id", "2");
        TestEnv.setting("access_token", "mod-token");
        ProfileActivity profile = openFromDeck();

        // The name is asked through SelectOptionDialog's input mode; an empty name is refused.
        profile.findViewById(R.id.btnEditName).performClick();
        android.app.Dialog dialog = dialog(profile, "SelectOptionDialog");
        EditText[] input = new EditText[1];
        // The one-slot array lets the lambda store the found EditText; the dialog's view tree is
        // searched with find, since the field is not looked up by id.
        TestEnv.waitFor(() -> (input[0] = find(dialog.getWindow().getDecorView(), EditText.class)) != null);
        assertEquals("سارة", input[0].getText().toString());
        // A lone space counts as empty: after confirm, the dialog must still be showing.
        input[0].setText(" ");
        dialog.findViewById(R.id.btnConfirm).performClick();
        TestEnv.waitFor(() -> true);
        assertTrue(dialog.isShowing());
        input[0].setText("سارة أحمد");
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Waits for the header to change, then checks that the server's copy of profile 10 changed
        // too.
        TestEnv.waitFor(() -> text(profile, R.id.profileFullname).equals("سارة أحمد"));
        assertEquals("سارة أحمد", server.state().profile(10).get("fullname"));

        // The demo account is no moderator: the server refuses it.
        TestEnv.setting("account_id", "1");
        TestEnv.setting("access_token", "demo-token");
        // Rereads the session just written, so the direct call below is made as account 1 with the
        // demo token.
        App.getInstance().readSession();
        boolean[] refused = new boolean[1];
        // Called directly, without the UI; only onError sets the flag the wait below needs.
        ApiManager.moderatorEditUserFullName("اسم آخر", 10, new ApiCallback() {
            @Override public void onSuccess() {}
            @Override public void onError() { refused[0] = true; }
        });
        TestEnv.waitFor(() -> refused[0]);
        // The refused call leaves the name as the moderator set it.
        assertEquals("سارة أحمد", server.state().profile(10).get("fullname"));
    }

    /**
     * Depth-first, pre-order search: checks the view itself, then each child in index order, and
     * returns the first view of the type, or null if the tree has none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
