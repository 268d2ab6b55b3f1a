/*
 * Tests the in-app message sheets raised around MainActivity: update prompts driven by the stub
 * server's version settings, the profile photo prompt and its policy store, the message queue with
 * its spacing and dismiss rules, a message raised while the activity is stopped, the dynamic input
 * rows' adapter, the message center retry and the fortune wheel. InAppMessageManager is a
 * singleton reset by TestEnv for each test; it keeps the recently shown ids and the last show
 * time, which forgetShown clears so that a later show in the same test is not held back. Sheets
 * are found by scanning the activity's fragments after idling the looper, and sheet() demands
 * exactly one.
 */
package com.dalneLio.dating.core.inappmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.dalneLio.dating.AppActivity;
import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.ProfileActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.core.imagepicker.prompt.ProfileImageMessageFactory;
import com.dalneLio.dating.core.dialog.dynamic.SelectOption;
import com.dalneLio.dating.core.dialog.dynamic.SelectOptionAdapter;
import com.dalneLio.dating.core.imagepicker.prompt.ProfileImagePromptPolicy;
import com.dalneLio.dating.core.inappmessage.error.ErrorMessage;
import com.dalneLio.dating.core.inappmessage.info.InfoMessage;
import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.model.MessageDismissPolicy;
import com.dalneLio.dating.core.inappmessage.model.MessageType;
import com.dalneLio.dating.core.inappmessage.router.InAppActionRouter;
import com.dalneLio.dating.core.inappmessage.ui.renderer.InAppMessageBottomSheet;
import com.dalneLio.dating.core.inappmessage.ui.wheel.WheelOfFortuneDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stub.StubServer;

/** M1-M4, the update check, the photo prompt and the message center, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class InAppMessagesTest extends ServerTest {

    /** Forgets the ids shown in the last five minutes and when the last one was shown. */
    static void forgetShown() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(InAppMessageManager.getInstance(), "recentlyShown")).clear();
        // Zeroing lastShownTime makes the manager act as if no sheet had been shown yet, so no
        // wait since the last one applies.
        ReflectionHelpers.setField(InAppMessageManager.getInstance(), "lastShownTime", 0L);
    }

    static List<InAppMessageBottomSheet> sheets(FragmentActivity a) {
        // Idles 100 ms first so pending fragment transactions and queued shows are applied before
        // the fragments are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Sheets still added but already being removed are left out, so a sheet that is closing
        // does not count as on screen.
        return a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InAppMessageBottomSheet && f.isAdded() && !f.isRemoving())
                .map(f -> (InAppMessageBottomSheet) f).collect(Collectors.toList());
    }

    /** The one sheet on screen. */
    static View sheet(FragmentActivity a) {
        List<InAppMessageBottomSheet> shown = sheets(a);
        assertEquals(1, shown.size());
        // requireView throws if the sheet has no view yet, so a sheet without a view fails here
        // rather than later.
        return shown.get(0).requireView();
    }

    static String text(View sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private void setSetting(String key, int value) {
        // Writes into the stub server's live settings section; only requests made after this call
        // see the value, so tests set it before launching.
        server.state().section("settings").put(key, value);
    }

    @Test
    public void optionalUpdateShowsOnceAndRemindLaterKeepsItAway() throws Exception {
        // With only latestVersion raised, the sheet offers the update but can be closed or
        // deferred.
        setSetting("latestVersion", 70);
        MainActivity main = TestEnv.launchMain();
        View sheet = sheet(main);
        assertEquals(main.getString(R.string.app_update_title), text(sheet, R.id.tvTitle));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btnCloseContainer).getVisibility());
        assertEquals("ذكرني لاحقاً", text(sheet, R.id.btnSecondaryAction));

        // The same update id within five minutes is not shown twice.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second MainActivity gets no sheet because the update id is still in the recently
        // shown record, while the first activity keeps its own sheet.
        assertTrue(sheets(recreated).isEmpty());
        assertEquals(1, sheets(main).size());

        sheet.findViewById(R.id.btnSecondaryAction).performClick();
        assertTrue(sheets(main).isEmpty());
        long next = main.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
                .getLong("next_update_reminder_time", 0);
        // Remind later stores a next reminder time at least 23 hours ahead of now.
        assertTrue(next > System.currentTimeMillis() + 23 * 3600_000L);

        // The recently shown record is cleared so that only the stored reminder time can keep the
        // update from the next activity.
        forgetShown();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(sheets(again).isEmpty());

        // The message center answer is kept in App: both seed messages are the demo account's.
        TestEnv.waitFor(() -> App.getInstance().getLastMessageCenterResponse() != null);
        // The answer is polled for because it arrives separately from the update sheet; only the
        // length of its messages array is checked.
        assertEquals(2, App.getInstance().getLastMessageCenterResponse().getJSONArray("messages").length());
    }

    @Test
    public void forcedUpdateCanOnlyBeAnsweredByUpdating() {
        // A minVersion equal to latestVersion, both 64, makes the update forced for an app below
        // that version.
        setSetting("minVersion", 64);
        setSetting("latestVersion", 64);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                TestEnv.waitForStarted(Robolectric.buildActivity(AppActivity.class).setup().get())).setup();
        MainActivity main = controller.get();
        View sheet = sheet(main);
        assertEquals(View.GONE, sheet.findViewById(R.id.btnCloseContainer).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.btnSecondaryAction).getVisibility());
        // The forced sheet hides both the close and remind later controls and cannot be cancelled.
        assertFalse(sheets(main).get(0).isCancelable());

        // The update action starts a VIEW intent whose data ends with id= followed by the app's
        // package name.
        sheet.findViewById(R.id.btnAction).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + main.getPackageName()));

        // Back from the store without updating: the update blocks the main screen again.
        assertTrue(sheets(main).isEmpty());
        // Running through pause, stop, restart, start and resume must bring the forced sheet back
        // on return.
        controller.pause().stop().restart().start().resume();
        TestEnv.waitFor(() -> sheets(main).size() == 1);
        assertEquals(View.GONE, sheet(main).findViewById(R.id.btnSecondaryAction).getVisibility());
    }

    @Test
    public void anAppAlreadyAtTheMinimumVersionIsNotAskedToUpdate() {
        setSetting("minVersion", 64);
        setSetting("latestVersion", 64);
        Context app = App.getInstance();
        // Raising the installed versionCode to 64 makes the app meet the minimum, so no update
        // sheet appears at all.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 64;
        MainActivity main = TestEnv.launchMain();
        assertTrue(sheets(main).isEmpty());
    }

    @Test
    public void photoPromptAddsAPhotoOrIsNeverAskedAgain() {
        SharedPreferences policy = App.getInstance()
                .getSharedPreferences("profile_image_prompt_policy", Context.MODE_PRIVATE);
        // An install time ten minutes in the past (600000 ms) lets the photo prompt show at
        // launch, and shown_count then records one showing.
        policy.edit().putLong("install_time", System.currentTimeMillis() - 600_000L).commit();
        MainActivity main = TestEnv.launchMain();
        View sheet = sheet(main);
        ImageView image = sheet.findViewById(R.id.imgMessage);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.profile_placeholder_circle, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(1, policy.getInt("shown_count", 0));

        sheet.findViewById(R.id.btnAction).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The action opens ProfileActivity on the user's own id with the pick-photo flag set.
        assertEquals(App.getInstance().getId(), profile.getLongExtra("profileId", 0));
        assertTrue(profile.getBooleanExtra(ProfileActivity.EXTRA_PICK_PHOTO, false));

        forgetShown();
        // After forgetShown, the factory's message is shown straight through the manager so its
        // secondary action can be tried.
        InAppMessageManager.getInstance().show(main, ProfileImageMessageFactory.create());
        sheet(main).findViewById(R.id.btnSecondaryAction).performClick();
        // last_shown_time is zeroed so that a recent showing cannot be why shouldShow returns
        // false; only the never-ask-again choice can.
        policy.edit().putLong("last_shown_time", 0).commit();
        assertFalse(ProfileImagePromptPolicy.shouldShow(main, false));
    }

    @Test
    public void queueShowsOneSheetAtATimeWithItsIconAndDismissPolicy() {
        MainActivity main = TestEnv.launchMain();
        boolean[] continued = new boolean[1];
        // The router key pairs with the sensitive info message built with index 2, so that
        // message's action runs this callback.
        InAppActionRouter.register("info_sensitive_continue_2", () -> continued[0] = true);

        // Four messages are raised at once; the queue must show them one after another in this
        // order.
        ErrorMessage.showValidationError(main, "الاسم قصير");
        InfoMessage.showSensitiveAction(main).index(2).show();
        InAppMessageManager.getInstance().show(main, new InAppMessage.Builder(MessageType.SUCCESS)
                .setTitle("تم").setDismissPolicy(MessageDismissPolicy.AUTO).build());
        InfoMessage.showReadOnly(main, "آخر رسالة").show();

        View error = sheet(main);
        assertEquals("الاسم قصير", text(error, R.id.tvBody));
        assertEquals(R.drawable.inapp_close,
                shadowOf(((ImageView) error.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        // Closing the error sheet lets the queued sensitive info sheet take its place.
        error.findViewById(R.id.btnCloseContainer).performClick();

        View info = sheet(main);
        // The sensitive message hides its close control, so only its action ends it.
        assertEquals(View.GONE, info.findViewById(R.id.btnCloseContainer).getVisibility());
        info.findViewById(R.id.btnAction).performClick();
        assertTrue(continued[0]);

        // After an action exactly the next message shows, not the one after it as well.
        View auto = sheet(main);
        assertEquals("تم", text(auto, R.id.tvTitle));
        assertEquals(R.drawable.inapp_success,
                shadowOf(((ImageView) auto.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        // Idling 2600 ms lets the AUTO message close itself and the next queued one come up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals("آخر رسالة", text(sheet(main), R.id.tvBody));

        // A message that comes right after the last sheet closed shows once the interval has passed.
        sheet(main).findViewById(R.id.btnCloseContainer).performClick();
        InfoMessage.showReadOnly(main, "رسالة متأخرة").show();
        // The fresh message is not shown at once: the queue keeps a gap after the last sheet
        // closed.
        assertTrue(sheets(main).isEmpty());
        // 1200 ms of idling is enough for that gap to pass and the held message to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("رسالة متأخرة", text(sheet(main), R.id.tvBody));

        // A server error shows its own text, with no retry.
        sheet(main).findViewById(R.id.btnCloseContainer).performClick();
        ErrorMessage.showServerError(main, "الخادم تحت الصيانة");
        // The same gap applies here, so the looper is idled 1200 ms before the sheet is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        View server = sheet(main);
        assertEquals("الخادم تحت الصيانة", text(server, R.id.tvBody));
        // The server error sheet has its action button hidden, so no retry is offered.
        assertEquals(View.GONE, server.findViewById(R.id.btnAction).getVisibility());
    }

    @Test
    public void aMessageThatCameWhileStoppedWaitsForTheNextShowing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                TestEnv.waitForStarted(Robolectric.buildActivity(AppActivity.class).setup().get())).setup();
        MainActivity main = controller.get();
        // The activity is stopped before the first message, so that message cannot be shown yet.
        controller.pause().stop();
        InfoMessage.showReadOnly(main, "وصلت في الخلفية").show();

        controller.restart().start().resume();
        InfoMessage.showReadOnly(main, "بعد العودة").show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // After resume, the message raised in the background shows first, ahead of the one raised
        // after returning.
        assertEquals("وصلت في الخلفية", text(sheet(main), R.id.tvBody));
    }

    @Test
    public void inputRowsKeepTheirOwnAnswersWhenARowIsReused() {
        MainActivity main = TestEnv.launchMain();
        List<SelectOption> options = Arrays.asList(
                SelectOption.input("first", "الأول", "", false, "قيمة أولى"),
                SelectOption.input("second", "الثاني", "", false, null));
        SelectOptionAdapter adapter = new SelectOptionAdapter(options);
        FrameLayout list = new FrameLayout(main);
        // The holder is created with a plain FrameLayout as parent and bound by hand, so the same
        // row view can be rebound to another position.
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        EditText input = row.itemView.findViewById(R.id.edtInput);
        adapter.onBindViewHolder(row, 0);
        assertEquals("قيمة أولى", input.getText().toString());

        // Scrolled: the same row now shows the second option.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", input.getText().toString());
        input.setText("قيمة ثانية");
        // inputValue is read straight off the options, so typed text must reach the SelectOption
        // of the row's current position and leave option 0's value as it was.
        assertEquals("قيمة أولى", options.get(0).inputValue);
        assertEquals("قيمة ثانية", options.get(1).inputValue);
    }

    @Test
    public void failedMessageCenterLoadOffersARetryThatReloads() throws Exception {
        TestEnv.launchMain();
        TestEnv.waitFor(() -> App.getInstance().getLastMessageCenterResponse() != null);
        // The port is kept so a new server can later listen where the app's setting already
        // points.
        int port = server.port();
        server.stop();
        // Clearing the stored answer makes the new MainActivity load the message center again,
        // which fails with the server stopped and raises a sheet.
        App.getInstance().setLastMessageCenterResponse(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitFor(() -> sheets(main).size() == 1);

        // Assigning the new server to the field lets ServerTest's @After stop it; it answers the
        // retry with fresh state.
        server = StubServer.start(port);
        sheet(main).findViewById(R.id.btnAction).performClick();
        TestEnv.waitFor(() -> App.getInstance().getLastMessageCenterResponse() != null);
    }

    @Test
    public void wheelSpinsStopsAndHandsOnItsResult() {
        MainActivity main = TestEnv.launchMain();
        // The balance before the spin is kept to check the credited points against it.
        int balance = App.getInstance().getBalance();
        main.findViewById(R.id.btn_wheel).performClick();
        WheelOfFortuneDialog wheel = TestEnv.dialog(main, "wheel");
        View view = wheel.requireView();
        Button action = view.findViewById(R.id.btnAction);

        action.performClick();
        assertEquals("إيقاف", action.getText().toString());
        // While spinning, the button reads as stop and the dialog cannot be cancelled.
        assertFalse(wheel.isCancelable());
        // Stopped after more than three seconds of spinning: the slowdown still turns forward.
        View disc = view.findViewById(R.id.imgWheel);
        // Seventy 50 ms steps idle 3500 ms of spinning before stop is pressed.
        for (int frame = 0; frame < 70; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        float stoppedAt = disc.getRotation();
        action.performClick();
        // The button is disabled once stopped, so a second click cannot act during the slowdown.
        assertFalse(action.isEnabled());
        for (int frame = 0; frame < 4; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Four more 50 ms steps must move the disc's rotation above the value it had at stop.
        assertTrue(disc.getRotation() + " after " + stoppedAt, disc.getRotation() > stoppedAt);
        TestEnv.waitFor(() -> view.findViewById(R.id.txtResult).getVisibility() == View.VISIBLE);

        String result = text(view, R.id.txtResult);
        // Every non-digit is stripped from the result text, leaving the points won, which must be
        // 10, 15 or 20.
        String points = result.replaceAll("\\D", "");
        assertTrue(points, points.matches("10|15|20"));
        // The points won are credited on the server, and App's balance follows its answer.
        TestEnv.waitFor(() -> main.getString(R.string.wheel_result, Integer.parseInt(points))
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(balance + Integer.parseInt(points), App.getInstance().getBalance());
        // The same sum must hold in the stub server's account 1, so the credit went through the
        // server.
        assertEquals(balance + Integer.parseInt(points), server.state().account(1).balance);
        LottieAnimationView confetti = view.findViewById(R.id.lottieConfetti);
        // The confetti is polled until its composition has loaded.
        TestEnv.waitFor(() -> confetti.getComposition() != null);

        // After the result, the action button closes the dialog, so no fragment with the wheel tag
        // remains.
        action.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("wheel"));
    }
}
