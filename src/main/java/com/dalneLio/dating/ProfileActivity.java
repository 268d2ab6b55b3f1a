/*
 * Shows one profile fetched from profile.get and lets the viewer act on it. getProfile loads the
 * profile and its comments, and bindProfile fills the header, images, the four option rows and the
 * comment list. The cached option values and comments are what the dialogs and later edits work
 * from. Edits go through post, which adds the session fields and runs its callback only when the
 * server accepts, so the screen changes only after the server does. Photo and cover picks come
 * from two picker fragments whose callbacks upload the processed file as base64.
 */
package com.dalneLio.dating;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.common.ActivityBase;
import com.dalneLio.dating.core.admanager.AdManager;
import com.dalneLio.dating.core.admanager.InterstitialCounter;
import com.dalneLio.dating.core.apimanager.ApiCallback;
import com.dalneLio.dating.core.apimanager.ApiManager;
import com.dalneLio.dating.core.dialog.dynamic.SelectOption;
import com.dalneLio.dating.core.dialog.dynamic.SelectOptionDialog;
import com.dalneLio.dating.core.helper.HexagonLevelView;
import com.dalneLio.dating.core.imagepicker.ImagePickConfig;
import com.dalneLio.dating.core.imagepicker.ImagePickerCallback;
import com.dalneLio.dating.core.imagepicker.ImagePickerHostFragment;
import com.dalneLio.dating.core.inappmessage.info.InfoMessage;
import com.dalneLio.dating.dialogs.AlcoholViewsSelectDialog;
import com.dalneLio.dating.dialogs.CommentDeleteDialog;
import com.dalneLio.dating.dialogs.CoverChooseDialog;
import com.dalneLio.dating.dialogs.GenderSelectDialog;
import com.dalneLio.dating.dialogs.ImageChooseDialog;
import com.dalneLio.dating.dialogs.ImportantInOthersSelectDialog;
import com.dalneLio.dating.dialogs.ProfileReportDialog;
import com.dalneLio.dating.dialogs.WorldViewSelectDialog;
import com.dalneLio.dating.model.Profile;
import com.dalneLio.dating.util.Api;
import com.dalneLio.dating.util.CustomRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One profile by id (extra "profileId"). The own profile changes its photo, cover and profile
 * fields and deletes comments; another one ("antherOne" = 1) can be reported, counts towards the
 * profile interstitial and shows the native ad. A moderator can edit the name of any profile.
 */
public class ProfileActivity extends ActivityBase implements
        ProfileReportDialog.AlertPositiveListener,
        ImageChooseDialog.AlertPositiveListener,
        CoverChooseDialog.AlertPositiveListener,
        GenderSelectDialog.AlertPositiveListener,
        WorldViewSelectDialog.AlertPositiveListener,
        ImportantInOthersSelectDialog.AlertPositiveListener,
        AlcoholViewsSelectDialog.AlertPositiveListener,
        CommentDeleteDialog.AlertPositiveListener {

    /**
     * Set by MainActivity's add-photo prompt; it is honoured only for the own profile and only on
     * a fresh start.
     */
    public static final String EXTRA_PICK_PHOTO = "pickPhoto";

    // Every fifth opening of another profile shows the interstitial.
    private static final int INTERSTITIAL_EVERY = 5;

    /**
     * Picker fragments are found again by these tags after recreation, in addPicker.
     */
    private static final String TAG_PHOTO_PICKER = "photo_picker";
    /**
     * Used as both the helper fragment's tag and the fragment-result key that the name dialog
     * answers on.
     */
    private static final String TAG_NAME_EDIT = "moderator_name";
    /**
     * Key of the single input option; saveName reads it back from the result's "input_values"
     * bundle.
     */
    private static final String KEY_NAME = "full_name";
    private static final String TAG_COVER_PICKER = "cover_picker";

    /**
     * 0 when the extra is missing.
     */
    private long profileId;
    /**
     * Decided once in onCreate; it gates every own-profile control and the comment delete.
     */
    private boolean myProfile;

    /**
     * Starts empty, so openPhoto does nothing until a profile with a photo is bound; after an
     * upload it holds the local file's URI.
     */
    private String photoUrl = "";
    /**
     * Positions last accepted by the server; each one seeds its dialog's "position" and feeds
     * bindFields.
     */
    private int gender, worldView, importantInOthers, alcoholViews;
    /**
     * Comments in server order; a comment's index here is the position handed to
     * CommentDeleteDialog.
     */
    private final ArrayList<JSONObject> comments = new ArrayList<>();

    private View profileContent, errorView, adContainer, commentsEmpty;
    private ImageView profilePhoto, profileCover;
    private HexagonLevelView levelView;
    private TextView profileFullname, profileAge, profileCountry, profileBio;
    private View rowGender, rowWorldView, rowImportant, rowAlcohol;
    private LinearLayout commentsList;

    /**
     * Null for other profiles; their callbacks come only from the choose dialogs, which are shown
     * only on the own profile.
     */
    private ImagePickerHostFragment photoPicker, coverPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        profileId = getIntent().getLongExtra("profileId", 0);
        // Only the exact value 1 enables the ad path; a missing extra counts as 0.
        boolean anotherOne = getIntent().getIntExtra("antherOne", 0) == 1;
        myProfile = profileId == App.getInstance().getId();

        profileContent = findViewById(R.id.profileContent);
        errorView = findViewById(R.id.errorView);
        adContainer = findViewById(R.id.adContainer);
        commentsEmpty = findViewById(R.id.commentsEmpty);
        commentsList = findViewById(R.id.commentsList);
        profilePhoto = findViewById(R.id.profilePhoto);
        profileCover = findViewById(R.id.profileCover);
        levelView = findViewById(R.id.levelView);
        profileFullname = findViewById(R.id.profileFullname);
        profileAge = findViewById(R.id.profileAge);
        profileCountry = findViewById(R.id.profileCountry);
        profileBio = findViewById(R.id.profileBio);
        rowGender = initRow(R.id.rowGender, R.string.label_gender);
        rowWorldView = initRow(R.id.rowWorldView, R.string.account_world_view);
        rowImportant = initRow(R.id.rowImportant, R.string.account_important_in_others);
        rowAlcohol = initRow(R.id.rowAlcohol, R.string.account_alcohol_views);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        // Tapping the error view retries the load.
        errorView.setOnClickListener(v -> getProfile());
        profilePhoto.setOnClickListener(v -> openPhoto());

        View btnReport = findViewById(R.id.btnReport);
        btnReport.setVisibility(myProfile ? View.GONE : View.VISIBLE);
        btnReport.setOnClickListener(v -> showPositionDialog(new ProfileReportDialog(), 0, "report"));

        View btnEditName = findViewById(R.id.btnEditName);
        btnEditName.setVisibility(App.getInstance().isModerator() ? View.VISIBLE : View.GONE);
        btnEditName.setOnClickListener(v -> editName());
        // Registered on every creation and tied to this activity's lifecycle, so a name confirmed
        // in the dialog reaches saveName even across recreation.
        getSupportFragmentManager().setFragmentResultListener(TAG_NAME_EDIT, this, (key, result) ->
                saveName(result.getBundle("input_values").getString(KEY_NAME)));

        if (myProfile) {
            View btnChangePhoto = findViewById(R.id.btnChangePhoto);
            btnChangePhoto.setVisibility(View.VISIBLE);
            btnChangePhoto.setOnClickListener(v ->
                    new ImageChooseDialog().show(getSupportFragmentManager(), "image_choose"));

            View btnChangeCover = findViewById(R.id.btnChangeCover);
            btnChangeCover.setVisibility(View.VISIBLE);
            // CoverChooseDialog is a framework dialog fragment.
            btnChangeCover.setOnClickListener(v ->
                    new CoverChooseDialog().show(getFragmentManager(), "cover_choose"));

            rowGender.setOnClickListener(v -> showPositionDialog(new GenderSelectDialog(), gender, "gender"));
            rowWorldView.setOnClickListener(v -> showPositionDialog(new WorldViewSelectDialog(), worldView, "world_view"));
            rowImportant.setOnClickListener(v -> showPositionDialog(new ImportantInOthersSelectDialog(), importantInOthers, "important"));
            rowAlcohol.setOnClickListener(v -> showPositionDialog(new AlcoholViewsSelectDialog(), alcoholViews, "alcohol"));

            // Each picker gets its own config; its uploadType later decides whether uploadImage
            // replaces the photo or the cover.
            photoPicker = addPicker(TAG_PHOTO_PICKER, new ImagePickConfig(
                    ImagePickConfig.TYPE_PROFILE_PHOTO, 1, 1, 1080, 90));
            coverPicker = addPicker(TAG_COVER_PICKER, new ImagePickConfig(
                    ImagePickConfig.TYPE_PROFILE_COVER, 16, 9, 1280, 85));

            // The "add profile image" prompt opens the own profile straight at the source sheet.
            if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_PICK_PHOTO, false)) {
                // The savedInstanceState check keeps a recreated screen from opening the sheet a
                // second time.
                photoPicker.pick();
            }
        }

        if (anotherOne) {
            // Runs before the profile loads, so the opening is counted even if the load fails.
            showInterstitialIfNeeded();
            loadNativeAd();
        }

        getProfile();
    }

    /**
     * Sets the row's label once; the returned row is later filled through setRowValue.
     */
    private View initRow(int rowId, int labelRes) {
        View row = findViewById(rowId);
        ((TextView) row.findViewById(R.id.rowLabel)).setText(labelRes);
        return row;
    }

    private void setRowValue(View row, String value) {
        ((TextView) row.findViewById(R.id.rowValue)).setText(value);
    }

    /**
     * Passes the current selection, the comment index or 0 for the report as the "position"
     * argument, and shows the dialog in the support fragment manager under tag.
     */
    private void showPositionDialog(DialogFragment dialog, int position, String tag) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * A picker fragment restored by the system keeps its config but not its callback: it is handed
     * the callback again, so a pick in flight across the recreation still arrives.
     */
    private ImagePickerHostFragment addPicker(String tag, ImagePickConfig config) {
        ImagePickerCallback callback = new ImagePickerCallback() {
            @Override
            public void onImageReady(File file) {
                // config.uploadType tells uploadImage which image the file replaces.
                uploadImage(file, config.uploadType);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("PROFILE", "image pick failed", throwable);
                Toast.makeText(ProfileActivity.this, R.string.profile_upload_error, Toast.LENGTH_SHORT).show();
            }
        };

        Fragment old = getSupportFragmentManager().findFragmentByTag(tag);
        if (old instanceof ImagePickerHostFragment) {
            ((ImagePickerHostFragment) old).setCallback(callback);
            return (ImagePickerHostFragment) old;
        }
        ImagePickerHostFragment picker = ImagePickerHostFragment.newInstance(config, callback);
        // commitNow attaches the picker at once, because onCreate may call pick on it immediately
        // afterwards for EXTRA_PICK_PHOTO.
        getSupportFragmentManager().beginTransaction().add(picker, tag).commitNow();
        return picker;
    }

    /* ===================== PROFILE ===================== */

    private void getProfile() {
        // The error view is hidden on each attempt, so a retry starts with a clean screen.
        errorView.setVisibility(View.GONE);
        showpDialog();

        CustomRequest request = new CustomRequest(Request.Method.POST,
                "https://datingsite.example/api/android/v1/method/profile.get.inc.php", null,
                response -> {
                    if (isFinishing() || isDestroyed()) return;
                    hidepDialog();
                    JSONObject item = response.optJSONObject("profile");
                    // A missing "error" field or a missing "profile" object both count as failure
                    // and show the error view.
                    if (response.optBoolean("error", true) || item == null) {
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Cleared only on success and before refilling, so a retry does not duplicate
                    // entries.
                    comments.clear();
                    JSONArray array = response.optJSONArray("comments");
                    // A missing "comments" array leaves the list empty, and renderComments then
                    // shows the empty view.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        comments.add(array.optJSONObject(i));
                    }
                    bindProfile(new Profile(item));
                },
                error -> {
                    if (isFinishing() || isDestroyed()) return;
                    hidepDialog();
                    errorView.setVisibility(View.VISIBLE);
                }) {

            // Built when the request is sent, so App's current session and this screen's profileId
            // are read then.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", String.valueOf(profileId));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

    private void bindProfile(Profile profile) {
        profileContent.setVisibility(View.VISIBLE);

        profileFullname.setText(profile.getFullname());
        profileAge.setText(getString(R.string.profile_age_format, profile.getAge()));
        profileCountry.setText(profile.getLocation());
        profileBio.setText(profile.getBio());
        profileBio.setVisibility(TextUtils.isEmpty(profile.getBio()) ? View.GONE : View.VISIBLE);
        levelView.setLevel(profile.getLevel());

        // The big photo URL is what the full-screen viewer gets through openPhoto.
        photoUrl = profile.getBigPhotoUrl();
        loadInto(profilePhoto, photoUrl, R.drawable.profile_default_photo);
        loadInto(profileCover, profile.getCoverUrl(), R.drawable.profile_default_cover);

        gender = profile.getSex();
        worldView = profile.getWorldView();
        importantInOthers = profile.getImportantInOthers();
        alcoholViews = profile.getAlcoholViews();
        bindFields();

        renderComments();
    }

    /**
     * source is a URL string from the server or a File after an upload. A null or empty string
     * shows the placeholder without calling Glide.
     */
    private void loadInto(ImageView view, Object source, int placeholder) {
        if (source == null || (source instanceof String && TextUtils.isEmpty((String) source))) {
            view.setImageResource(placeholder);
            return;
        }
        Glide.with(view).load(source).placeholder(placeholder).error(placeholder).into(view);
    }

    private void bindFields() {
        // Gender falls back to index 2: a value of 5 is not below the 3 labels, so it shows
        // label_secret, while 1 shows label_female.
        setRowValue(rowGender, label(gender, 2, R.string.label_male, R.string.label_female, R.string.label_secret));
        setRowValue(rowWorldView, label(worldView, 0,
                R.string.world_view_0, R.string.world_view_1, R.string.world_view_2, R.string.world_view_3,
                R.string.world_view_4, R.string.world_view_5, R.string.world_view_6, R.string.world_view_7,
                R.string.world_view_8, R.string.world_view_9));
        setRowValue(rowImportant, label(importantInOthers, 0,
                R.string.important_in_others_0, R.string.important_in_others_1, R.string.important_in_others_2,
                R.string.important_in_others_3, R.string.important_in_others_4, R.string.important_in_others_5,
                R.string.important_in_others_6));
        setRowValue(rowAlcohol, label(alcoholViews, 0,
                R.string.alcohol_views_0, R.string.alcohol_views_1, R.string.alcohol_views_2,
                R.string.alcohol_views_3, R.string.alcohol_views_4, R.string.alcohol_views_5));
    }

    /** A value outside the list shows the fallback label. */
    private String label(int value, int fallback, int... labels) {
        // Accepts only 0 up to labels.length - 1. For world view, -1 or 10 shows world_view_0, and
        // 7 shows world_view_7.
        return getString(value >= 0 && value < labels.length ? labels[value] : labels[fallback]);
    }

    private void openPhoto() {
        // Nothing opens while no photo URL is known.
        if (TextUtils.isEmpty(photoUrl)) return;
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra(PhotoViewActivity.EXTRA_IMG_URL, photoUrl);
        startActivity(intent);
    }

    /* ===================== COMMENTS ===================== */

    private void renderComments() {
        // Rebuilt from scratch each time, so each item's long-click position matches its index in
        // comments.
        commentsList.removeAllViews();
        commentsEmpty.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < comments.size(); i++) {
            JSONObject comment = comments.get(i);
            View item = inflater.inflate(R.layout.item_profile_comment, commentsList, false);
            ((TextView) item.findViewById(R.id.commentAuthor)).setText(comment.optString("fromUserFullname"));
            ((TextView) item.findViewById(R.id.commentText)).setText(comment.optString("comment"));

            if (myProfile) {
                // Captured per item. After a delete, the whole list is rendered again, so the
                // captured positions stay in step.
                final int position = i;
                item.setOnLongClickListener(v -> {
                    showPositionDialog(new CommentDeleteDialog(), position, "comment_delete");
                    return true;
                });
            }
            commentsList.addView(item);
        }
    }

    @Override
    public void onCommentDelete(int position) {
        // The comment is looked up at confirm time and later removed by object, not by index, once
        // the server accepts.
        final JSONObject comment = comments.get(position);
        Map<String, String> fields = new HashMap<>();
        // optLong gives 0 when the comment has no "id".
        fields.put("commentId", String.valueOf(comment.optLong("id")));
        post("comments.remove", fields, R.string.profile_delete_error, () -> {
            comments.remove(comment);
            renderComments();
        });
    }

    /**
     * Posts one method with the session's fields and the given ones. onDone runs when the server
     * accepts; a refusal or a failed request shows errorRes.
     */
    private void post(String method, Map<String, String> fields, int errorRes, Runnable onDone) {
        CustomRequest request = new CustomRequest(Request.Method.POST,
                "https://datingsite.example/api/android/v1/method/" + method + ".inc.php", null,
                response -> {
                    if (isFinishing() || isDestroyed()) return;
                    if (response.optBoolean("error", true)) {
                        Toast.makeText(this, errorRes, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    onDone.run();
                },
                error -> {
                    if (isFinishing() || isDestroyed()) return;
                    Toast.makeText(this, errorRes, Toast.LENGTH_SHORT).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Copies the caller's fields first and then adds the session keys, so a field
                // named "accountId" would be replaced by App's value.
                Map<String, String> params = new HashMap<>(fields);
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

    /* ===================== REPORT / MODERATOR ===================== */

    @Override
    public void onProfileReport(int position) {
        // position is whatever the report dialog returns; the request goes through Api and gives
        // no feedback here.
        new Api(this).profileReport(profileId, position);
    }

    /** The moderator's name edit asks through SelectOptionDialog's input mode. */
    private void editName() {
        // Reuses the helper fragment that survived a recreation instead of adding a second one
        // under the same tag.
        Fragment client = getSupportFragmentManager().findFragmentByTag(TAG_NAME_EDIT);
        if (client == null) {
            // SelectOptionDialog answers on its client's parent manager: this activity's.
            client = new Fragment();
            // commitNow attaches the helper before SelectOptionDialog.show uses it.
            getSupportFragmentManager().beginTransaction().add(client, TAG_NAME_EDIT).commitNow();
        }
        ArrayList<SelectOption> options = new ArrayList<>();
        // The input is prefilled with the name currently on screen.
        options.add(SelectOption.input(KEY_NAME, getString(R.string.profile_edit_name),
                getString(R.string.profile_edit_name), true, profileFullname.getText().toString()));
        SelectOptionDialog.show(client, TAG_NAME_EDIT, getString(R.string.profile_edit_name), null, options,
                null, "q_full_name", getString(R.string.action_ok), getString(R.string.action_cancel));
    }

    private void saveName(String newName) {
        ApiManager.moderatorEditUserFullName(newName, profileId, new ApiCallback() {
            @Override
            public void onSuccess() {
                if (isFinishing() || isDestroyed()) return;
                // The shown name changes only after the server has accepted the edit.
                profileFullname.setText(newName);
                Toast.makeText(ProfileActivity.this, R.string.profile_name_updated, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                if (isFinishing() || isDestroyed()) return;
                Toast.makeText(ProfileActivity.this, R.string.profile_name_refused, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* ===================== PROFILE FIELDS ===================== */

    @Override
    public void onGenderSelect(int position) {
        // gender changes only inside the accept callback, so a refused save leaves the row and the
        // next dialog on the old value.
        saveField("sex", position, () -> gender = position);
    }

    @Override
    public void onWorldViewSelect(int position) {
        saveField("worldView", position, () -> worldView = position);
    }

    @Override
    public void onImportantInOthersSelect(int position) {
        saveField("importantInOthers", position, () -> importantInOthers = position);
    }

    @Override
    public void onAlcoholViewsSelect(int position) {
        saveField("alcoholViews", position, () -> alcoholViews = position);
    }

    /** Saves one profile field (its name in profile.get) on the server; the label follows once it is kept. */
    private void saveField(String field, int value, Runnable apply) {
        Map<String, String> fields = new HashMap<>();
        fields.put("field", field);
        fields.put("value", String.valueOf(value));
        // On success the new value is applied first and the rows are then redrawn from all four
        // cached values.
        post("account.saveField", fields, R.string.profile_save_error, () -> {
            apply.run();
            bindFields();
        });
    }

    /* ===================== PHOTO / COVER ===================== */

    @Override
    public void onImageFromGallery() {
        // Reached only from ImageChooseDialog, which is shown only on the own profile, where
        // photoPicker is set.
        photoPicker.pickGallery();
    }

    @Override
    public void onImageFromCamera() {
        photoPicker.pickCamera();
    }

    @Override
    public void onCoverFromGallery() {
        // Reached only from CoverChooseDialog, shown on the own profile, where coverPicker is set.
        coverPicker.pickGallery();
    }

    @Override
    public void onCoverFromCamera() {
        coverPicker.pickCamera();
    }

    /**
     * Sends the compressed file as a base64 form field; the server keeps it for review.
     */
    private void uploadImage(@NonNull File file, int uploadType) {
        // Reads the whole file into memory and loops because read can return fewer bytes than
        // asked for. At end of stream it stops early and encodes only the bytes read; a 0-length
        // file gives an empty string.
        final String encoded;
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            // NO_WRAP keeps the base64 text on one line, so the form field carries no line breaks.
            encoded = Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            Toast.makeText(this, R.string.profile_upload_error, Toast.LENGTH_SHORT).show();
            return;
        }

        showpDialog();

        CustomRequest request = new CustomRequest(Request.Method.POST,
                "https://datingsite.example/api/android/v1/method/profile.uploadImage.inc.php", null,
                response -> {
                    if (isFinishing() || isDestroyed()) return;
                    hidepDialog();
                    if (response.optBoolean("error", true)) {
                        Toast.makeText(this, R.string.profile_upload_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The cover shows the local file. For the photo, photoUrl becomes the local
                    // file URI for the full-screen view, while App keeps the server's "imgUrl".
                    if (uploadType == ImagePickConfig.TYPE_PROFILE_COVER) {
                        loadInto(profileCover, file, R.drawable.profile_default_cover);
                    } else {
                        photoUrl = file.toURI().toString();
                        App.getInstance().setPhotoUrl(response.optString("imgUrl"));
                        loadInto(profilePhoto, file, R.drawable.profile_default_photo);
                    }
                    // Shown after every accepted upload, photo or cover.
                    InfoMessage.showPendingReview(this).show();
                },
                error -> {
                    if (isFinishing() || isDestroyed()) return;
                    hidepDialog();
                    Toast.makeText(this, R.string.profile_upload_error, Toast.LENGTH_SHORT).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // type is the picker config's uploadType, so the server knows which image to
                // replace.
                params.put("type", String.valueOf(uploadType));
                params.put("imgFile", encoded);
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

    /* ===================== ADS ===================== */

    private void showInterstitialIfNeeded() {
        // Counted before the initialisation check, so openings before ads are ready still add up.
        InterstitialCounter.increment(this);
        if (!AdManager.isInitialized()) return;

        AdManager adManager = AdManager.getInstance();
        // Preloading and showing are decided separately, both with INTERSTITIAL_EVERY. The counter
        // is reset only from the show callback, through the application context, because the
        // activity may be gone by then.
        if (InterstitialCounter.shouldLoadAd(this, INTERSTITIAL_EVERY)) {
            adManager.preloadInterstitial();
        }
        if (InterstitialCounter.isTimeToShow(this, INTERSTITIAL_EVERY)) {
            adManager.showInterstitialIfReady(this, () -> InterstitialCounter.reset(getApplicationContext()));
        }
    }

    private void loadNativeAd() {
        // Needs an initialised AdManager and an App admob value of exactly 1.
        if (!AdManager.isInitialized() || App.getAdmob() != 1) return;

        AdManager.getInstance().loadProfileNativeAd(this, nativeAd -> {
            // The container is shown only when the ad arrives while the screen is still alive.
            if (isFinishing() || isDestroyed()) return;
            adContainer.setVisibility(View.VISIBLE);
        });
    }
}
