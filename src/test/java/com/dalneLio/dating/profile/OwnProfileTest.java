/*
 * Tests the user's own profile screen opened from MainActivity: editable fields, comment deletion,
 * photo and cover changes through the image picker, and camera permission denial. setUp launches
 * MainActivity before each test, and openOwn clicks its profile button and waits for the content.
 * The image tests write a real JPEG where the camera or gallery result points and feed that result
 * back to ProfileActivity. They pass through PreviewActivity with usePreview, then wait for
 * account 1 on the stub server to hold the new URL. NATIVE graphics mode lets Bitmap encode and
 * decode real pixels, which the size check on the uploaded photo needs.
 */
package com.dalneLio.dating.profile;

import static com.dalneLio.dating.profile.ProfileScreenTest.dialog;
import static com.dalneLio.dating.profile.ProfileScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.PreviewActivity;
import com.dalneLio.dating.ProfileActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;
import com.dalneLio.dating.core.imagepicker.ImagePickerHostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import stub.StubServer;

/** F2, F4: the own profile from MainActivity: fields, comments, photo and cover through the picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnProfileTest extends ServerTest {

    /**
     * The MainActivity from setUp, from which each profile is opened.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = TestEnv.launchMain();
    }

    private ProfileActivity openOwn() {
        // Clears earlier starts so the next started activity is the one this click asks for.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btn_my_profile).performClick();
        ProfileActivity profile = TestEnv.follow(main, ProfileActivity.class);
        // Waits until the profile content is visible, which marks the load as done.
        TestEnv.waitFor(() -> profile.findViewById(R.id.profileContent).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static String row(Activity a, int rowId) {
        // Each row's value label has the same id, so the lookup is narrowed to the row's own view
        // first.
        return ((TextView) a.findViewById(rowId).findViewById(R.id.rowValue)).getText().toString();
    }

    @Test
    public void fieldPickersKeepTheChosenValueAndCommentsAreDeleted() {
        ProfileActivity profile = openOwn();
        assertEquals("مستخدم تجريبي", text(profile, R.id.profileFullname));
        assertEquals(profile.getString(R.string.world_view_5), row(profile, R.id.rowWorldView));
        assertEquals(View.GONE, profile.findViewById(R.id.btnReport).getVisibility());

        // Each entry holds the row to press, the tag of its choice dialog, the list index to pick,
        // and the string the row should then show.
        Object[][] pickers = {
                {R.id.rowGender, "gender", 1, R.string.label_female},
                {R.id.rowWorldView, "world_view", 9, R.string.world_view_9},
                {R.id.rowImportant, "important", 6, R.string.important_in_others_6},
                {R.id.rowAlcohol, "alcohol", 3, R.string.alcohol_views_3},
        };
        for (Object[] p : pickers) {
            profile.findViewById((int) p[0]).performClick();
            AlertDialog dialog = dialog(profile, (String) p[1]);
            shadowOf(dialog.getListView()).performItemClick((int) p[2]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The next picker opens only once this row shows its chosen value.
            TestEnv.waitFor(() -> profile.getString((int) p[3]).equals(row(profile, (int) p[0])));
        }
        // The choices are kept on the server: the reopened profile shows them.
        ProfileActivity reopened = openOwn();
        // The reopened screen loaded its values from the server, and each matches the choice made.
        for (Object[] p : pickers) assertEquals(profile.getString((int) p[3]), row(reopened, (int) p[0]));

        ViewGroup comments = profile.findViewById(R.id.commentsList);
        assertEquals(2, comments.getChildCount());
        comments.getChildAt(0).performLongClick();
        // The negative button cancels, so both comments stay.
        dialog(profile, "comment_delete").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, comments.getChildCount());

        comments.getChildAt(0).performLongClick();
        dialog(profile, "comment_delete").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button deletes the first comment, leaving the second.
        TestEnv.waitFor(() -> comments.getChildCount() == 1);
        assertEquals("أهلاً بك في التطبيق", ((TextView) comments.getChildAt(0).findViewById(R.id.commentText)).getText());
        // The server keeps exactly one comment whose profileId is 1.
        assertEquals(1, ((java.util.List<?>) server.state().section("profilePage").get("comments")).stream()
                .filter(c -> StubServer.num(((Map<?, ?>) c).get("profileId")) == 1).count());
    }

    private static void writeJpeg(File file, int width, int height) throws IOException {
        // Creates the parent folder, which may not exist yet under files/chat.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as a JPEG at quality 95; the later checks depend only on its pixel size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** PreviewActivity from the picker's request: use the photo, then hand its result back. */
    private static void usePreview(ProfileActivity profile) {
        // The picker started PreviewActivity for a result, and its intent carries the image to
        // preview.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), request.intent.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, request.intent).setup().get();
        preview.findViewById(R.id.btnUsePhoto).performClick();
        TestEnv.waitFor(preview::isFinishing);
        // Hands the preview's result code and data back to the profile, as the system would once
        // it finished.
        shadowOf(profile).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    private static void waitForPendingReview(ProfileActivity profile) {
        // Returns once a dialog tagged in_app_message is on screen.
        TestEnv.dialog(profile, "in_app_message");
    }

    @Test
    public void photoFromTheCameraIsCompressedAndUploaded() throws IOException {
        // Granting the camera permission up front lets the camera choice go straight to the
        // capture intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProfileActivity profile = openOwn();

        profile.findViewById(R.id.btnChangePhoto).performClick();
        // Item 1 of the source list is the camera, as the capture action below confirms.
        shadowOf(dialog(profile, "image_choose").getListView()).performItemClick(1);
        idle();

        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the 1600 by 1200 JPEG where the capture URI points: the chat folder under files,
        // with the URI's last path segment as its name.
        writeJpeg(new File(new File(profile.getFilesDir(), "chat"), output.getLastPathSegment()), 1600, 1200);
        // RESULT_OK with no data, because the camera's answer is the file written above.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();

        usePreview(profile);
        // The photo URL contains -photo- once the upload has reached the server.
        TestEnv.waitFor(() -> String.valueOf(server.state().account(1).info.get("photoUrl")).contains("-photo-"));
        waitForPendingReview(profile);

        // The file that went up: 1080 px at most, as the photo config asks.
        byte[] sent = (byte[]) server.state().account(1).vars.get("photoUrl.bytes");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image size, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, bounds);
        // The 1600 by 1200 source must come down to at most 1080 on each side; a width of zero
        // would mean the bytes did not decode as an image.
        assertTrue(bounds.outWidth <= 1080 && bounds.outHeight <= 1080 && bounds.outWidth > 0);
    }

    @Test
    public void coverFromTheGalleryIsUploaded() throws IOException {
        // Gallery access here needs READ_MEDIA_IMAGES.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ProfileActivity profile = openOwn();

        profile.findViewById(R.id.btnChangeCover).performClick();
        // The cover chooser is a framework DialogFragment, so it is found through
        // getFragmentManager, not the support manager.
        TestEnv.waitFor(() -> profile.getFragmentManager().findFragmentByTag("cover_choose") != null);
        android.app.DialogFragment chooser =
                (android.app.DialogFragment) profile.getFragmentManager().findFragmentByTag("cover_choose");
        // Item 0 of the cover chooser is the gallery, as the pick action below confirms.
        shadowOf(((AlertDialog) chooser.getDialog()).getListView()).performItemClick(0);
        idle();

        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 800, 450);
        // The picked image comes back as a file URI in the result data.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        usePreview(profile);
        TestEnv.waitFor(() -> String.valueOf(server.state().account(1).info.get("coverUrl")).contains("-cover-"));
        waitForPendingReview(profile);
        // Changing the cover leaves the photo URL empty.
        assertTrue(server.state().account(1).info.get("photoUrl").toString().isEmpty());
    }

    @Test
    public void aCoverPickedWhileTheScreenWasRecreatedIsStillUploaded() throws IOException {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main.findViewById(R.id.btn_my_profile).performClick();
        ActivityController<ProfileActivity> controller =
                Robolectric.buildActivity(ProfileActivity.class, TestEnv.waitForStarted(main)).setup();
        ProfileActivity profile = controller.get();
        // The picker fragment is found by its tag and asked for the gallery directly, skipping the
        // chooser.
        Fragment picker = profile.getSupportFragmentManager().findFragmentByTag("cover_picker");
        ((ImagePickerHostFragment) picker).pickGallery();
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 800, 450);
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        // The screen is recreated (rotated) while the preview is open; the preview's answer comes back to the new one.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, request.intent).setup().get();
        preview.findViewById(R.id.btnUsePhoto).performClick();
        TestEnv.waitFor(preview::isFinishing);
        Bundle state = new Bundle();
        // Saves state and destroys the first activity after the preview has finished, so its
        // result has no live screen to land on.
        controller.pause().stop().saveInstanceState(state).destroy();
        // The new activity is set up from the saved state, as after a rotation.
        ProfileActivity recreated = Robolectric.buildActivity(ProfileActivity.class, profile.getIntent()).setup(state).get();
        // Delivers the preview's result to the recreated screen with the original request code;
        // the upload must still happen.
        shadowOf(recreated).callOnActivityResult(request.requestCode,
                shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        TestEnv.waitFor(() -> String.valueOf(server.state().account(1).info.get("coverUrl")).contains("-cover-"));
    }

    @Test
    public void deniedCameraOffersRetryThenSettings() {
        // The "add profile image" prompt's way in: the own profile opened at the source sheet.
        Intent intent = new Intent(main, ProfileActivity.class)
                .putExtra("profileId", 1L).putExtra(ProfileActivity.EXTRA_PICK_PHOTO, true);
        // Opened with EXTRA_PICK_PHOTO, the profile shows the photo picker's source sheet at once.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        idle();
        Fragment picker = profile.getSupportFragmentManager().findFragmentByTag("photo_picker");
        DialogFragment source = sheet(picker, "image_source");
        source.getDialog().findViewById(R.id.btnCamera).performClick();
        idle();

        // Denied once: the retry sheet asks again.
        shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        deny(profile);
        DialogFragment retry = sheet(picker, "permission_retry");
        // The retry sheet's title is the camera-needed text.
        assertEquals(profile.getString(R.string.perm_camera_needed_title),
                ((TextView) retry.getDialog().findViewById(R.id.txtTitle)).getText().toString());
        // Allow asks for the permission again.
        retry.getDialog().findViewById(R.id.btnAllow).performClick();
        idle();

        // Denied for good: the settings sheet opens the app's settings page.
        shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        deny(profile);
        DialogFragment settings = sheet(picker, "permission_settings");
        settings.getDialog().findViewById(R.id.btnSettings).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The settings intent points at this app's own package.
        assertEquals("package:com.dalneLio.dating", next.getDataString());
    }

    /** Runs what is due on the main looper (frames come as the clock moves, see TestEnv). */
    private static void idle() {
        TestEnv.waitFor(() -> true);
    }

    private static DialogFragment sheet(Fragment picker, String tag) {
        // The sheets are child fragments of the picker, so the lookup goes through its child
        // fragment manager.
        TestEnv.waitFor(() -> picker.getChildFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) picker.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Answers the system's permission request for the camera with a denial. */
    private static void deny(ProfileActivity profile) {
        // The permission request is started as an activity for a result, so the denial comes back
        // through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // The answer carries the requested permission names and their results under the platform's
        // permission extras, with the camera denied.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }
}
