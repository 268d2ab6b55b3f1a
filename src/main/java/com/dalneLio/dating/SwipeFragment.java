/*
 * Runs a swipe deck of profiles. Pages of profiles are fetched from the server into swipeQueue,
 * and showNextProfile binds the head of the queue into the card. A drag or a button flings the
 * card away with performSwipe, whose end action commits the like or dislike through commitSwipe
 * and then binds the next profile. The deck asks for a new page once three or fewer profiles
 * remain queued. A bottom sheet on the card offers view, report and block actions. Likes are gated
 * by the shared SwipeConfig limit, and super-likes by the points balance; both open reward dialogs
 * when the user is short.
 */
package com.dalneLio.dating;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.core.country.utils.CountryManager;
import com.dalneLio.dating.constants.Constants;
import com.dalneLio.dating.constants.SwipeConfig;
import com.dalneLio.dating.core.admanager.AdManager;
import com.dalneLio.dating.core.admanager.AdPlacement;
import com.dalneLio.dating.core.admanager.RewardCallback;
import com.dalneLio.dating.core.apimanager.ApiCallback;
import com.dalneLio.dating.core.apimanager.ApiManager;
import com.dalneLio.dating.core.balance.dialog.RewardActions;
import com.dalneLio.dating.core.balance.dialog.RewardBottomSheetDialog;
import com.dalneLio.dating.core.balance.dialog.RewardDialogMode;
import com.dalneLio.dating.core.dialog.dynamic.SelectOption;
import com.dalneLio.dating.core.dialog.dynamic.SelectOptionDialog;
import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.model.MessageDismissPolicy;
import com.dalneLio.dating.core.inappmessage.model.MessageSubType;
import com.dalneLio.dating.core.inappmessage.model.MessageType;
import com.dalneLio.dating.core.security.FirstMessageTracker;
import com.dalneLio.dating.dialogs.LikesLimitDialogFragment;
import com.dalneLio.dating.dialogs.SuperLikeDialogFragment;
import com.dalneLio.dating.model.Profile;
import com.dalneLio.dating.util.Api;
import com.dalneLio.dating.util.CustomRequest;
import com.dalneLio.dating.util.SwipeTimeHelper;
import com.dalneLio.dating.util.SwipeTimeValidator;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeFragment extends Fragment implements Constants {
    /**
     * The three outcomes of a swipe. performSwipe turns each into a fling direction, a rotation
     * and an overlay, and commitSwipe turns each into the matching server call or log line.
     */
    private enum SwipeAction {
        LIKE,
        DISLIKE,
        SUPER_LIKE
    }
    private View swipeActionsContainer;
    private ImageButton btnDislike;
    private ImageButton btnLike;
    private ImageButton btnSuper;

    private ScrollView scrollView;
    private Context safeContext;
    private CardView cardView;
    private ProgressDialog pDialog;
    private TextView itemFullname;
    private TextView itemCountry;
    private TextView itemAge;
    private ImageView cardImage;
    private Profile currentProfile;

    /**
     * Raw screen coordinates of the ACTION_DOWN. Moves are measured from raw coordinates, so the
     * card's own translation during the drag does not shift the reference point.
     */
    private float downX;
    private float downY;
    /**
     * True for the whole fling animation. The touch listener and all three buttons ignore input
     * while it is set, and the fling's end action clears it after the next profile is bound.
     */
    private boolean isSwipeInProgress = false;
    /**
     * Measured in pixels, not dp. The finger must travel more than 20 px on either axis before a
     * gesture is classed as horizontal or vertical.
     */
    private static final float DIRECTION_LOCK_THRESHOLD = 20f;

    /**
     * Decided once per gesture. After the lock, the gesture stays horizontal or vertical until the
     * finger lifts, even if it later bends the other way.
     */
    private boolean directionLocked = false;
    private boolean isHorizontalSwipe = false;
    private View emptyStateContainer;
    private View disabledStateContainer;

    /**
     * Tells the page response whether it must bind a profile itself. It becomes true once a
     * response has bound one, and it is reset when the queue runs dry, when the country changes
     * and when the view is destroyed.
     */
    private boolean hasBoundFirstProfile = false;
    private View profileContentContainer;
    private boolean isProfilePlaceholder = true;
    private LinearLayout itemFullnameAndAgeContainer;
    private TextView sex_orientation;
    private View skeleton_sexOrientation;
    /**
     * Keeps the skeleton pulse loop going. bindProfile clears it, and the next pulse end action
     * then stops the loop.
     */
    private boolean isPlaceholder = true;
    private boolean loading=false;
    private TextView profile_bio;
private TextView profile_gender;
private TextView profile_age;
private ImageView overlayLike;
    private ImageView overlayNope;
    private ImageView overlaySuperLike;

    /**
     * Profiles fetched but not shown yet. Each show removes the head, and every page response
     * appends to the tail.
     */
    private final List<Profile> swipeQueue = new ArrayList<>();
    /**
     * Allows only one page request at a time. Every path of a page response clears it, and so does
     * a country change, which cancels the request in flight.
     */
    private boolean isLoading = false;
    private View skeletonName;
    private View skeletonCountry;
    private CardView bio_cardView;
    private CardView profile_basic_cardView;
    private ImageView btnMore;
    /**
     * The itemId the server returned with the last page, or -1 when there is none. A positive
     * value is sent back as userId, so the next page follows on from it.
     */
    private int swipeUserId = -1;
    /**
     * The open actions sheet, if any. It is nulled on every dismiss, so a non-null value that is
     * still showing blocks a second sheet from opening.
     */
    private BottomSheetDialog profileActionsDialog;
    /**
     * The latest page request. It is kept so that reloadFromFirstPage can cancel a page that was
     * asked for under the previous country.
     */
    private CustomRequest pageRequest;
    /**
     * Held in a field so that the same instance is added in onViewCreated and removed in
     * onDestroyView. Any country change restarts the deck from its first page.
     */
    private final CountryManager.CountryChangeListener countryListener = code -> reloadFromFirstPage();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_swipe, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Receives the answer of the report dialog that profileReport opens under the same
        // "report_result" key. The listener is tied to this fragment's lifecycle. Only a single
        // chosen answer is acted on, and its id maps to a report code; for example ["report_2"]
        // calls onProfileReport(2).
        getParentFragmentManager().setFragmentResultListener("report_result", this, (requestKey, bundle) -> {

            String questionId = bundle.getString("question_id");

            ArrayList<String> ids = bundle.getStringArrayList("answer_ids");
            ArrayList<String> titles = bundle.getStringArrayList("answer_titles");

            // Nothing is reported when the question id is missing or no answer was chosen.
            if (questionId == null || ids == null || ids.isEmpty()) return;

            Log.d("REPORT", "Q=" + questionId);

            // Titles are read at the same index as the ids, so the two lists are expected to line
            // up one to one.
            for (int i = 0; i < ids.size(); i++) {
                Log.d("REPORT", "A=" + ids.get(i) + " | Title=" + titles.get(i));
            }

            // ===== Build Report Model =====
            if (ids.size() != 1) return;

            int reportValue;

            // The ids here are the ones profileReport gives its options. Any other id ends the
            // handler without reporting.
            switch (ids.get(0)) {
                case "report_0": reportValue = 0; break;
                case "report_1": reportValue = 1; break;
                case "report_2": reportValue = 2; break;
                case "report_3": reportValue = 3; break;
                default: return;
            }

            onProfileReport(reportValue);
        });

        // Every view is looked up before the disabled check, because showDisabledState hides
        // several of them.
        scrollView = view.findViewById(R.id.swipe_scroll);
        cardView = view.findViewById(R.id.swipe_card);
        swipeActionsContainer = view.findViewById(R.id.swipe_actions_container);

        emptyStateContainer = view.findViewById(R.id.empty_state_container);
        disabledStateContainer = view.findViewById(R.id.disabled_state_container);
        profileContentContainer = view.findViewById(R.id.profile_content_container);
        cardImage = view.findViewById(R.id.card_image);
        itemFullname = view.findViewById(R.id.itemFullname);
        itemCountry = view.findViewById(R.id.itemCountry);
        itemAge = view.findViewById(R.id.itemAge);
        itemFullnameAndAgeContainer = view.findViewById(R.id.itemFullnameAndAgeContainer);
        sex_orientation = view.findViewById(R.id.itemSexOrientation);

        bio_cardView=view.findViewById(R.id.profile_bio_cardView);
        profile_bio=view.findViewById(R.id.profile_bio);

        profile_basic_cardView=view.findViewById(R.id.profile_basic_cardView);

        profile_gender=view.findViewById(R.id.profile_gender);
        profile_age=view.findViewById(R.id.profile_age);

        btnLike = view.findViewById(R.id.btn_like);
        btnDislike = view.findViewById(R.id.btn_dislike);
        btnSuper = view.findViewById(R.id.btn_super);
        btnMore = view.findViewById(R.id.btn_more);
        skeletonName = view.findViewById(R.id.skeleton_name);
        skeletonCountry = view.findViewById(R.id.skeleton_country);
        skeleton_sexOrientation = view.findViewById(R.id.skeleton_sexOrientation);
            overlayLike = view.findViewById(R.id.overlay_like);
            overlayNope = view.findViewById(R.id.overlay_nope);
            overlaySuperLike = view.findViewById(R.id.overlay_super_like);

        // With the service off, only the disabled panel is shown. No gesture, button, country
        // listener or page load is set up in that case.
        if (!isSwipeServiceEnabled()) {
            showDisabledState();
            return;
        }
        // The overlays start hidden and the skeleton covers the text until the first profile is
        // bound. The first page is requested last, after the listeners that its result relies on
        // exist.
        initOverlays();
        setupCardHeight();
        setupSwipeGesture();
        setupButtons();
        applyPlaceholderState(true);
        CountryManager.getInstance(requireContext()).addListener(countryListener);
        loadSwipeProfiles();
    }
    @Override
    public void onResume() {
        super.onResume();

        // Brings the card's blocked flag in line with the App-wide cache, which block and unblock
        // calls update. A null cache entry means the state is unknown, so the flag is left as it
        // is.
        if (currentProfile == null) return;

        Boolean cached = App.getInstance().isProfileBlocked(currentProfile.getId());
        if (cached == null) return;

        if (currentProfile.isBlocked() != cached) {
            currentProfile.setBlocked(cached);
            onProfileBlockStateChanged(cached);
        }
    }

    private void onProfileBlockStateChanged(boolean b) {
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the string lookups in bindProfile. bindProfile returns early while this is
        // still null.
        safeContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener, so that a country change after this point does not reload into
        // views that no longer exist. Cancelling the card animator also drops its pending end
        // action, so a fling that is still flying commits nothing and binds nothing.
        CountryManager.getInstance(requireContext()).removeListener(countryListener);
        cardView.animate().cancel();
        // A new view starts with skeletons again: the next answer binds a profile into it.
        hasBoundFirstProfile = false;
    }

    private void setupCardHeight() {
        // Posted so that it runs after layout, once the scroll view has a height. A height of 0
        // leaves the card untouched. For example, with a density of 2.75, the 70dp margin is 192
        // px, so a 2000 px scroll view gets a 1808 px card.
        scrollView.post(() -> {
            Context context = scrollView.getContext();
            if (context == null) return;

            int scrollHeight = scrollView.getHeight();
            if (scrollHeight > 0) {
                int cardMarginPx = (int) (70 * context.getResources().getDisplayMetrics().density); // 70dp margin
                ViewGroup.LayoutParams params = cardView.getLayoutParams();
                params.height = scrollHeight - cardMarginPx;
                cardView.setLayoutParams(params);
            }
        });
    }

    private void setupSwipeGesture() {

        cardView.setOnTouchListener((v, event) -> {

            // Returning false while a fling runs lets touches pass through to the parent
            // untouched.
            if (isSwipeInProgress) return false;

            switch (event.getActionMasked()) {

                // Returning true claims the gesture, so that MOVE and UP events arrive here. The
                // scroll view may still intercept the gesture until its direction is known.
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    directionLocked = false;
                    isHorizontalSwipe = false;
                    resetOverlaysInstant();
                    // لا تمنع الـ ScrollView فورًا
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    return true;

                case MotionEvent.ACTION_MOVE:

                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // The direction is fixed on the first move past the threshold. For example, dx
                    // 25 and dy 10 lock the gesture as horizontal, which stops the scroll view
                    // from stealing it. dx 5 and dy 30 lock it as vertical, which hands scrolling
                    // back to the scroll view.
                    if (!directionLocked &&
                            (Math.abs(dx) > DIRECTION_LOCK_THRESHOLD || Math.abs(dy) > DIRECTION_LOCK_THRESHOLD)) {

                        directionLocked = true;
                        isHorizontalSwipe = Math.abs(dx) > Math.abs(dy);

                        // الآن نحدد إذا نمنع السكرول أو نسمح به
                        scrollView.requestDisallowInterceptTouchEvent(isHorizontalSwipe);
                    }

                    // A vertical gesture, or one not yet locked, is left to the scroll view.
                    if (!isHorizontalSwipe) {
                        // الحركة العمودية → نسمح للـ ScrollView بالسكرول الطبيعي
                        return false;
                    }

                    // تحرّك أفقي → تحكم كامل في الـ Card
                    dx = dx * 0.85f;

                    // The card follows only 85% of the finger. Progress reaches 1 at 35% of the
                    // card width. For example, on a 1000 px card a raw dx of -300 becomes -255, so
                    // progress is 255/350 = 0.73, and the like overlay shows at alpha 0.73 and
                    // scale 0.846.
                    float threshold = v.getWidth() * 0.35f;
                    float progress = Math.min(1f, Math.abs(dx) / threshold);

                    // A left drag (negative dx) shows the like overlay and a right drag shows the
                    // nope overlay. This matches the fling directions in performSwipe.
                    if (dx < 0) showLikeOverlay(progress);
                    else showNopeOverlay(progress);

                    v.setTranslationX(dx);

                    float maxRotation = 10f;
                    // The tilt scales with the drag; -255 px on a 1000 px card gives -2.55
                    // degrees.
                    v.setRotation(dx / v.getWidth() * maxRotation);

                    // The profile content is moved with the card, so that both slide together.
                    profileContentContainer.setTranslationX(dx);

                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // بعد انتهاء اللمس نعيد الحرية للـ ScrollView
                    scrollView.requestDisallowInterceptTouchEvent(false);

                    // The decision uses the card's translation, which holds the damped dx. On a
                    // 1000 px card the damped value must pass 350 px, so the finger must travel
                    // about 412 px.
                    float finalX = v.getTranslationX();
                    float finalThreshold = v.getWidth() * 0.35f;

                    if (Math.abs(finalX) > finalThreshold) {
                        if (finalX < 0) {
                            // A left release is a like, so it must pass the like limit first. When
                            // the limit blocks it, the card springs back and nothing is sent.
                            // Dislikes have no limit.
                            if (checkLikeLimitAndShowDialogIfNeeded()) {
                                resetCard(cardView);
                                return true;
                            }
                            performSwipe(cardView, SwipeAction.LIKE);
                        }
                        else performSwipe(cardView, SwipeAction.DISLIKE);
                    } else {
                        // A release short of the threshold springs the card back without any
                        // action.
                        resetCard(cardView);
                    }

                    return true;

                default:
                    // Other actions, such as extra pointers, are not consumed.
                    return false;
            }
        });
    }



    private void setupButtons() {

        // Applies the same like-limit gate as the drag gesture, so a blocked like never starts a
        // fling.
        btnLike.setOnClickListener(v -> {
            if (isSwipeInProgress) return;
            if (checkLikeLimitAndShowDialogIfNeeded()) return;
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            performSwipe(cardView, SwipeAction.LIKE);
        });

        btnDislike.setOnClickListener(v -> {
            if (isSwipeInProgress) return;
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            performSwipe(cardView, SwipeAction.DISLIKE);
        });

        // A super-like needs points first. A short balance opens the reward sheet and stops here.
        btnSuper.setOnClickListener(v -> {
            if (isSwipeInProgress) return;
            if (checkPointsAndShowDialogIfNeeded()) return;
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            SuperLikeDialogFragment dialog = SuperLikeDialogFragment.newInstance();

            // sendMessage runs before performSwipe, while currentProfile is still the super-liked
            // card. The swipe itself then only flies the card off and logs the action.
            dialog.setCallback(superMessage -> {
                Log.d("SUPER_LIKE_MESSAGE", superMessage);

                sendMessage(superMessage);
                performSwipe(cardView, SwipeAction.SUPER_LIKE);
            });

            dialog.show(getParentFragmentManager(), "super_like");
        });
        // Opens the view, report and block sheet for the profile currently shown.
        btnMore.setOnClickListener(v -> showProfileActionsSheet());
    }

    /**
     * Flies the card off screen, then commits and replaces it. Likes and super-likes fly left,
     * dislikes fly right. On a 1000 px card, a like travels 1200 px in 300 ms, and a super-like
     * travels 1400 px in 420 ms with an 18 degree tilt.
     */
    private void performSwipe(View card, SwipeAction action) {

        if (isSwipeInProgress) return;
        isSwipeInProgress = true;

        resetOverlaysInstant();

        float direction;
        float rotationTarget;
        float distanceMultiplier = 1.2f;
        long duration = 300;

        ImageView overlayToShow;
        switch (action) {

            case LIKE:
                direction = -1f;
                rotationTarget = -12f;
                overlayToShow = overlayLike;
                break;

            case DISLIKE:
                direction = +1f;
                rotationTarget = 12f;
                overlayToShow = overlayNope;
                break;

            case SUPER_LIKE:
                direction = -1f;
                rotationTarget = -18f;
                distanceMultiplier = 1.4f;
                duration = 420;
                overlayToShow = overlaySuperLike;
                break;

            // Any other value clears the flag, so input is not left locked.
            default:
                isSwipeInProgress = false;
                return;
        }
        // The matching overlay is shown at full strength during the flight. The end action hides
        // it again.
        overlayToShow.setAlpha(1f);
        overlayToShow.setScaleX(1.1f);
        overlayToShow.setScaleY(1.1f);

        card.animate()
                .translationX(card.getWidth() * direction * distanceMultiplier)
                .rotation(rotationTarget)
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> {

                    // Commits first, because commitSwipe reads currentProfile, and showNextProfile
                    // below replaces it.
                    commitSwipe(action);

                    scrollView.post(() -> scrollView.scrollTo(0, 0));

                    // The card is hidden while it jumps back to the centre and the next profile is
                    // bound, then it fades in over 180 ms.
                    card.setAlpha(0f);

                    resetCardInstant(card);
                    resetOverlaysInstant();
                    profileContentContainer.animate().cancel();
                    profileContentContainer.setTranslationX(0f);
                    profileContentContainer.setAlpha(1f);

                    showNextProfile();

                    card.animate()
                            .alpha(1f)
                            .setDuration(180)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();

                    // Cleared only after the next profile is bound, so input is accepted again
                    // during the fade-in.
                    isSwipeInProgress = false;

                }).start();

        // The content container flies the same distance in the same time, so it leaves together
        // with the card.
        profileContentContainer.animate()
                .translationX(direction * card.getWidth() * distanceMultiplier)
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }
    private void initOverlays() {
        hideOverlayInstant(overlayLike);
        hideOverlayInstant(overlayNope);
        hideOverlayInstant(overlaySuperLike);
    }
    /**
     * Cancels any running overlay animation first, so that a smooth fade still in progress cannot
     * overwrite the values set here.
     */
    private void hideOverlayInstant(ImageView view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.setRotation(0f);
    }
    private void resetOverlaysInstant() {
        hideOverlayInstant(overlayLike);
        hideOverlayInstant(overlayNope);
        hideOverlayInstant(overlaySuperLike);
    }


    /**
     * Fades all three overlays out over 200 ms. It runs after a snap-back finishes. Rotation is
     * left unchanged.
     */
    private void resetOverlaysSmooth() {
        overlayLike.animate()
                .alpha(0f)
                .scaleX(0.8f)
                .scaleY(0.8f)
                .setDuration(200)
                .start();

        overlayNope.animate()
                .alpha(0f)
                .scaleX(0.8f)
                .scaleY(0.8f)
                .setDuration(200)
                .start();

        overlaySuperLike.animate()
                .alpha(0f)
                .scaleX(0.8f)
                .scaleY(0.8f)
                .setDuration(200)
                .start();
    }

    /**
     * Scale grows from 0.7 to 0.9 as progress goes from 0 to 1. The opposite overlay is zeroed,
     * and the super-like overlay is not touched.
     */
    private void showLikeOverlay(float progress) {
        overlayLike.setAlpha(progress);
        overlayLike.setScaleX(0.7f + progress * 0.2f);
        overlayLike.setScaleY(0.7f + progress * 0.2f);
        overlayNope.setAlpha(0f);
    }

    private void showNopeOverlay(float progress) {
        overlayNope.setAlpha(progress);
        overlayNope.setScaleX(0.7f + progress * 0.2f);
        overlayNope.setScaleY(0.7f + progress * 0.2f);
        overlayLike.setAlpha(0f);
    }





    /**
     * Springs the card and the content back to the centre in 200 ms. The overlays fade only once
     * the card has arrived.
     */
    private void resetCard(View card) {

        card.animate()
                .translationX(0)
                .rotation(0f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(this::resetOverlaysSmooth)
                .start();

        profileContentContainer.animate()
                .translationX(0)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
    /**
     * Resets position and tilt only. The caller handles the card's alpha.
     */
    private void resetCardInstant(View card) {
        card.setTranslationX(0f);
        card.setRotation(0f);
    }

    private void resetContentInstant() {
        profileContentContainer.setTranslationX(0f);
        profileContentContainer.setAlpha(1f);
    }
    /**
     * Binds the head of the queue and refills the queue at three or fewer, like showNextProfile.
     * Unlike it, this method neither stores the bound profile in currentProfile nor shows the
     * empty state. An empty queue only triggers a load.
     */
    private void showNextProfileIfNeeded() {
        if (swipeQueue.isEmpty()) {
            loadSwipeProfiles();
            return;
        }

        Profile next = swipeQueue.remove(0);
        bindProfile(next);

        if (swipeQueue.size() <= 3 && !isLoading) {
            loadSwipeProfiles();
        }
    }
    /**
     * Returns without binding when the fragment is detached, has no view, or has no context yet.
     * Clearing the placeholder flags ends the skeleton pulse loop, and clearing the image first
     * keeps the previous photo from showing while the new one loads.
     */
    private void bindProfile(Profile profile) {
        if (!isAdded() || getView() == null) return;
        if (safeContext == null) return;



        isPlaceholder = false;
        isProfilePlaceholder = false;

        hideTextSkeleton();
        cardView.setEnabled(true);
        Log.d("SWIPE", "Bind profile id=" + profile.getId());
        Glide.with(cardImage).clear(cardImage);

        itemFullname.setText(profile.getFullname());
        itemCountry.setText(getCountryWithFlag(profile.getContry_code(),profile.getLocation()));
        // The age follows the name in the same row, so the text starts with a separator.
        itemAge.setText(" , " + String.valueOf(profile.getAge()));


        sex_orientation.setText(getSexOrientation(profile.getSexOrientation()));

        Glide.with(cardImage)
                .load(profile.getBigPhotoUrl())
                .into(cardImage);
        profile_bio.setText(profile.getBio());
        // The bio card is hidden for a null bio, an empty bio, or a bio made only of whitespace.
        // TextUtils.isEmpty catches null before trim is called.
        if (!TextUtils.isEmpty(profile.getBio()) && !profile.getBio().trim().isEmpty()) {
            // العرض
            bio_cardView.setVisibility(View.VISIBLE);
        } else {
            bio_cardView.setVisibility(View.GONE);
        }
        // A sex value of 1 selects one caption; any other value selects the other.
        if (profile.getSex() == 1) {
            profile_gender.setText(safeContext.getString(R.string.iam_woman_looking_for_male));
        } else {
            profile_gender.setText(safeContext.getString(R.string.iam_male_looking_for_woman));
        }
        profile_age.setText(safeContext.getString(R.string.my_age_is, profile.getAge()));

    }
    /** Another country chosen in the filter: the deck starts again from the first page. */
    private void reloadFromFirstPage() {
        // A page still on its way is of the old country: it is dropped.
        if (pageRequest != null) pageRequest.cancel();
        // The cancelled request delivers no callback, so the flag is cleared here. Otherwise the
        // load below would be refused. The -1 keeps userId out of the next request, and the
        // cleared bound flag makes the response bind its first profile. The old card stays on
        // screen until then.
        isLoading = false;
        swipeQueue.clear();
        swipeUserId = -1;
        hasBoundFirstProfile = false;
        loadSwipeProfiles();
    }

    /**
     * Only one page request runs at a time. Every callback of the request clears the flag again.
     */
    private void loadSwipeProfiles() {

        if (isLoading) return;
        isLoading = true;

        CustomRequest request = getProfileCustomRequest();
        pageRequest = request;

        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds the page request. Volley calls getParams when it builds the request body, so the
     * country and swipeUserId are the values current at send time, not at construction time.
     */
    private @NonNull CustomRequest getProfileCustomRequest() {
        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                "https://dating-app.example/api/android/v1/method/swipe.search.inc.php",
                null,
                response -> {
                    // A response that arrives after detaching only releases the loading flag. The
                    // page is dropped.
                    if (!isAdded()) {
                        isLoading = false;
                        return;
                    }
                    Log.d("Request222: ", "https://dating-app.example/api/android/v1/method/swipe.search.inc.php");

                    Log.d("SWIPE", "Response = " + response.toString());

                    try {

                        // An error flag or a missing "items" key appends nothing, but the finally
                        // block below still runs.
                        if (!response.getBoolean("error") && response.has("items")) {

                            JSONArray items = response.getJSONArray("items");

                            // Profiles are appended in server order behind those already queued. A
                            // malformed item throws, which stops the loop but keeps the items
                            // added before it.
                            for (int i = 0; i < items.length(); i++) {
                                Log.d("SWIPE", "Items added = " + swipeQueue.size());

                                Profile profile =
                                        new Profile(items.getJSONObject(i));

                                swipeQueue.add(profile);
                            }
                            // جلب itemId الجديد لعمل Reset لما ينتهي السواب
                            swipeUserId = response.optInt("itemId", swipeUserId);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        isLoading = false;

                        // لو أول تحميل
                        if (!hasBoundFirstProfile) {

                            // A profile is bound only when no response has bound one yet.
                            // Otherwise the page just refills the queue behind the card on screen.
                            // An empty first page shows the empty state.
                            if (swipeQueue.isEmpty()) {
                                showEmptyState();
                            } else {
                                hideEmptyState();
                                showNextProfile();
                                hasBoundFirstProfile = true;
                            }

                        }
                    }

                },
                error -> {
                    // The loading flag is cleared on failure, and there is no automatic retry. The
                    // bound flag is left unchanged, so the next successful page still binds if
                    // nothing is shown yet.
                    isLoading = false;
                    if (isAdded()) {
                        Toast.makeText(getActivity(),
                                R.string.error_data_loading,
                                Toast.LENGTH_SHORT).show();
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {

                // These fields are sent with every page request. gender and photo are fixed
                // values, and country comes from the filter the user last chose.
                Map<String, String> params = new HashMap<>();
                params.put("accountId",
                        String.valueOf(App.getInstance().getId()));

                params.put("accessToken",
                        App.getInstance().getAccessToken());

                params.put("gender", "-2");

                params.put("photo", "1");

                params.put("country", CountryManager.getInstance(App.getInstance()).getSelectedCountry());

                // نرسل userId مع الطلب إذا عندنا itemId صالح
                if (swipeUserId > 0) {
                    // userId is sent only when the server has given a positive itemId. After a
                    // reload it is -1, so the field is left out.
                    params.put("userId", String.valueOf(swipeUserId));
                }

                return params;
            }
        };
        // Ten-second timeout with zero retries. A timeout reaches the error listener once, and the
        // page is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                1.0f));
        return request;
    }

    /**
     * Called after every fling and by the first page response. The scroll reset is posted so that
     * it runs after the new content is laid out.
     */
    private void showNextProfile() {

        // تنظيف السكرول
        if (scrollView.getScrollY() > 0) {
            scrollView.post(() -> scrollView.scrollTo(0, 0));
        }

        Log.d("SWIPE", "Queue size = " + swipeQueue.size());
        if (swipeQueue.isEmpty()) {

            // With the queue empty, the empty panel shows and the bound flag is reset. Whichever
            // page response arrives next then binds, even one already in flight, because
            // loadSwipeProfiles returns at once while a request is loading.
            showEmptyState();

            // أعد التحميل
            // The answer binds its first profile, as on the first load.
            hasBoundFirstProfile = false;
            loadSwipeProfiles();
            return;

        }

        // Removes the head and stores it as currentProfile, which the like, dislike, report and
        // block calls all read. For example, a queue of 5 drops to 4 with no load, and the next
        // show drops it to 3, which starts a load.
        currentProfile = swipeQueue.remove(0);
        bindProfile(currentProfile);

        if (swipeQueue.size() <= 3 && !isLoading) {
            loadSwipeProfiles();
        }
    }

    /**
     * Disables the card while the skeleton shows, so it cannot be dragged before a profile is
     * bound.
     */
    private void applyPlaceholderState(boolean show) {

        isPlaceholder = show;

        if (show) {
            showTextSkeleton();
        } else {
            hideTextSkeleton();
        }

        cardView.setEnabled(!show);
    }

    /**
     * Hides the text views but keeps their space (INVISIBLE, not GONE), so the pulsing skeleton
     * bars stand in for them.
     */
    private void showTextSkeleton() {

        // إخفاء النصوص مؤقتاً
        itemFullname.setVisibility(View.INVISIBLE);
        itemCountry.setVisibility(View.INVISIBLE);
        itemFullnameAndAgeContainer.setVisibility(View.INVISIBLE);
        sex_orientation.setVisibility(View.INVISIBLE);

        skeletonName.setVisibility(View.VISIBLE);
        skeletonCountry.setVisibility(View.VISIBLE);
        skeleton_sexOrientation.setVisibility(View.VISIBLE);

        startSkeletonPulse(skeletonName);
        startSkeletonPulse(skeletonCountry);
        startSkeletonPulse(skeleton_sexOrientation);
    }

    /**
     * Cancelling the pulse animators drops their end actions, so the pulse loop stops at once.
     */
    private void hideTextSkeleton() {

        skeletonName.animate().cancel();
        skeletonCountry.animate().cancel();
        skeleton_sexOrientation.animate().cancel();

        skeletonName.setVisibility(View.GONE);
        skeletonCountry.setVisibility(View.GONE);
        skeleton_sexOrientation.setVisibility(View.GONE);

        itemFullnameAndAgeContainer.setVisibility(View.VISIBLE);
        itemFullname.setVisibility(View.VISIBLE);
        itemCountry.setVisibility(View.VISIBLE);
        sex_orientation.setVisibility(View.VISIBLE);
    }

    /**
     * Each pass fades the bar from 0.5 to 1 over 600 ms, then restarts itself while isPlaceholder
     * is true. After the flag clears, the next end action lets the loop stop.
     */
    private void startSkeletonPulse(View v) {
        v.setAlpha(0.5f);
        v.animate()
                .alpha(1f)
                .setDuration(600)
                .withEndAction(() -> {
                    if (isPlaceholder) startSkeletonPulse(v);
                })
                .start();
    }

    /**
     * Shows the empty panel in place of the card, the buttons and the overlays. hideEmptyState
     * restores the same set of views.
     */
    private void showEmptyState() {
        scrollView.setVisibility(View.GONE);
        swipeActionsContainer.setVisibility(View.GONE);
        overlayLike.setVisibility(View.GONE);
        overlayNope.setVisibility(View.GONE);
        overlaySuperLike.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.VISIBLE);
    }

    private void hideEmptyState() {
        emptyStateContainer.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        swipeActionsContainer.setVisibility(View.VISIBLE);
        overlayLike.setVisibility(View.VISIBLE);
        overlayNope.setVisibility(View.VISIBLE);
        overlaySuperLike.setVisibility(View.VISIBLE);
    }

    /**
     * Same set of views as the empty state, but shows the disabled panel instead.
     * hideDisabledState is its counterpart.
     */
    private void showDisabledState() {
        scrollView.setVisibility(View.GONE);
        swipeActionsContainer.setVisibility(View.GONE);
        overlayLike.setVisibility(View.GONE);
        overlayNope.setVisibility(View.GONE);
        overlaySuperLike.setVisibility(View.GONE);
        disabledStateContainer.setVisibility(View.VISIBLE);
    }

    private void hideDisabledState() {
        disabledStateContainer.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        swipeActionsContainer.setVisibility(View.VISIBLE);
        overlayLike.setVisibility(View.VISIBLE);
        overlayNope.setVisibility(View.VISIBLE);
        overlaySuperLike.setVisibility(View.VISIBLE);
    }

    /**
     * A missing config counts as disabled.
     */
    private boolean isSwipeServiceEnabled() {

        SwipeConfig config = App.getInstance().getSwipeConfig();

        return config != null && config.enabled;
    }
    /**
     * Values 1 to 4 each pick a caption and an icon. Any other value keeps the caption and icon of
     * value 1. It returns an empty string when detached, and plain text when there is no context
     * or icon. Otherwise the 30dp icon replaces the first of two leading spaces, and the second
     * space separates it from the text.
     */
    public CharSequence getSexOrientation(int sexOrientation) {
        if (!isAdded()) return "";

        int sexOrientationRes = R.string.sex_orientation_1;
        int iconRes = R.drawable.friend;

        switch (sexOrientation) {
            case 1:
                sexOrientationRes = R.string.sex_orientation_1;
                iconRes = R.drawable.friend;
                break;
            case 2:
                sexOrientationRes = R.string.sex_orientation_2;
                iconRes = R.drawable.travel;
                break;
            case 3:
                sexOrientationRes = R.string.sex_orientation_3;
                iconRes = R.drawable.couple;
                break;
            case 4:
                sexOrientationRes = R.string.sex_orientation_4;
                iconRes = R.drawable.couple;
                break;
        }

        String prefix = "أنا هنا من أجل ";
        String text = prefix + getString(sexOrientationRes);

        if (!isAdded()) return text;

        Context context = getContext();
        if (context == null) return text;

        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        if (icon == null) return text;

        int sizePx = (int) (30 * getResources().getDisplayMetrics().density);
        icon.setBounds(0, 0, sizePx, sizePx);

        ImageSpan imageSpan =
                new ImageSpan(icon, ImageSpan.ALIGN_CENTER);

        SpannableString spannable =
                new SpannableString("  " + text);

        spannable.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }
    /**
     * Builds the country label with its flag in front. An empty name gives an empty label. A
     * missing code, a missing drawable or a null drawable gives the name alone. The flag drawable
     * is looked up by the lower-cased code, so a code "EG" looks up a drawable named "eg".
     */
    public CharSequence getCountryWithFlag(String countryCode, String countryName) {

        // Safety
        if (!isAdded()) return countryName == null ? "" : countryName;

        Context context = getContext();
        if (context == null) return countryName == null ? "" : countryName;

        if (countryName == null || countryName.isEmpty()) {
            return "";
        }

        if (countryCode == null || countryCode.isEmpty()) {
            return countryName;
        }

        // drawable name = lowercase(code)
        String drawableName = countryCode.toLowerCase();

        int flagResId = getResources().getIdentifier(
                drawableName,
                "drawable",
                context.getPackageName()
        );

        // نرجع النص بس إذا ما حصل الفلاغ
        if (flagResId == 0) {
            return countryName;
        }

        // Safe get drawable
        Drawable flag = ContextCompat.getDrawable(context, flagResId);
        if (flag == null) {
            return countryName;
        }


        // Flags are 18dp tall and keep their aspect ratio. For example, at a density of 2 the
        // height is 36 px, so a 60x40 flag gets a width of 54. Without intrinsic sizes, the flag
        // is drawn square.
        int targetHeightPx = (int) (18 * getResources()
                .getDisplayMetrics().density);

        int intrinsicWidth = flag.getIntrinsicWidth();
        int intrinsicHeight = flag.getIntrinsicHeight();

        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            flag.setBounds(0, 0, targetHeightPx, targetHeightPx);
        } else {
            float aspect = (float) intrinsicWidth / intrinsicHeight;
            int width = (int) (targetHeightPx * aspect);
            flag.setBounds(0, 0, width, targetHeightPx);
        }


        ImageSpan imageSpan =
                new ImageSpan(flag, ImageSpan.ALIGN_CENTER);

        SpannableString spannable =
                new SpannableString("  " + countryName);

        spannable.setSpan(
                imageSpan,
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return spannable;
    }
    /**
     * Runs from the fling's end action, before the next profile replaces currentProfile. With no
     * profile nothing is sent. A super-like is only logged here, because its message went out
     * through sendMessage before the swipe.
     */
    private void commitSwipe(SwipeAction action) {

        if (currentProfile == null) return;

        switch (action) {

            case LIKE:
                sendLike(currentProfile);
                break;

            case DISLIKE:
                sendDislike(currentProfile);
                break;

            case SUPER_LIKE:
                logSuperLike(currentProfile);
                break;
        }
    }
    /**
     * Posts the like. On success, the local likesLeft count drops by one when the plan is limited,
     * so the next like check sees the new count. The count never goes below 0. Errors leave it
     * unchanged.
     */
    private void sendLike(final Profile profile) {
        Log.d("Profile", profile.getFullname() + " Liked ");
        loading = true;
        showpDialog();

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, "https://dating-app.example/api/android/v1/method/profile.like.inc.php",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }
                try {
                    Log.e("LIKE_DEBUG", response.toString());



                    if (!response.getBoolean("error")) {
                        SwipeConfig config = App.getInstance().getSwipeConfig();

                        if (config != null && config.isLimited()) {

                            if (config.likesLeft > 0) {

                                config.likesLeft--;

                                Log.d("SWIPE_LIMIT",
                                        "likesLeft decremented to " + config.likesLeft);
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    loading = false;
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }



                loading = false;
                hidepDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The profile is captured by the request, so the like goes to the swiped card even
                // after the deck has moved on.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profile.getId()));

                params.put("like_version", Integer.toString(1));
                params.put("like_source", "SWIPE");


                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }
    /**
     * Posts the dismissal of a disliked card. The response body is only logged, and no local count
     * changes.
     */
    private void sendDislike(final Profile profile) {
        Log.d("Profile", profile.getFullname() + " Disliked ");
        loading = true;
        showpDialog();

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, "https://dating-app.example/api/android/v1/method/swipe.dismiss.inc.php",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }
                try {

                    if (!response.getBoolean("error")) {
                        Log.e("LIKE_DEBUG", response.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    loading = false;
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }
                loading = false;
                hidepDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profile.getId()));
                params.put("dismiss_version", Integer.toString(1));
                params.put("dismiss_source", "SWIPE");

                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }
    private void logSuperLike(Profile currentProfile) {
        Log.d("Profile",currentProfile.getFullname()+" SuperLike !!!! ");
    }


    /**
     * Opens the actions sheet for the card on screen; only one sheet can be open at a time. The
     * block label shows "unblock" in the primary color when the profile is blocked. Every action
     * dismisses the sheet before doing its work. Any exception while building the sheet is
     * printed, and no sheet is shown.
     */
    private void showProfileActionsSheet() {

        if (!isAdded()) return;


        // 🛑 Active dialog protection
        if (profileActionsDialog != null && profileActionsDialog.isShowing()) return;

        try {
            Context ctx = getContext();
            if (ctx == null) return;

            profileActionsDialog = new BottomSheetDialog(ctx, R.style.TransparentBottomSheetDialog);

            View dialogView = LayoutInflater.from(ctx)
                    .inflate(R.layout.bottom_sheet_profile_actions, null);

            profileActionsDialog.setContentView(dialogView);
            profileActionsDialog.setCancelable(true);
            profileActionsDialog.setCanceledOnTouchOutside(true);

            // ===== Find Actions =====

            View viewProfile = dialogView.findViewById(R.id.action_view_profile);
            View report      = dialogView.findViewById(R.id.action_report);
            View block       = dialogView.findViewById(R.id.action_block);
            View cancel      = dialogView.findViewById(R.id.action_cancel);
            TextView blockText = dialogView.findViewById(R.id.action_block_text);

            // The null test in the view-profile action uses the profile captured when the sheet
            // opened, while the intent reads the field again at click time.
            Profile currentProfile = this.currentProfile;

            // ===== Dynamic Block Text =====

            if (blockText != null && currentProfile != null) {

                if (currentProfile.isBlocked()) {

                    blockText.setText(R.string.action_unblock);
                    blockText.setTextColor(
                            ContextCompat.getColor(ctx, R.color.colorPrimary)
                    );

                } else {

                    blockText.setText(R.string.action_block);
                    blockText.setTextColor(
                            ContextCompat.getColor(ctx, R.color.danger)
                    );
                }
            }

            // ===== Click Listeners =====

            if (viewProfile != null) {
                viewProfile.setOnClickListener(v -> {

                    dismissProfileActionsSheet();

                    if (!isAdded()
                            || currentProfile == null) {
                        return;
                    }

                    Intent intent = new Intent(ctx, ProfileActivity.class);
                    intent.putExtra("antherOne", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("profileId", this.currentProfile.getId());
                    startActivity(intent);
                });
            }

            if (report != null) {
                report.setOnClickListener(v -> {
                    dismissProfileActionsSheet();
                    profileReport();
                });
            }

            if (block != null) {
                block.setOnClickListener(v -> {

                    dismissProfileActionsSheet();

                    // The block action reads the card's flag at click time to choose between
                    // unblocking and blocking.
                    Profile profile = this.currentProfile;
                    if (profile == null) return;

                    if (profile.isBlocked()) {
                        onProfileUnblock();
                    } else {
                        onProfileBlock();
                    }
                });
            }

            if (cancel != null) {
                cancel.setOnClickListener(v ->
                        dismissProfileActionsSheet());
            }

            profileActionsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The reference is cleared in finally, even when dismiss throws, so the next
     * showProfileActionsSheet is not refused.
     */
    private void dismissProfileActionsSheet() {

        try {

            if (profileActionsDialog != null
                    && profileActionsDialog.isShowing()) {

                profileActionsDialog.dismiss();
            }

        } catch (Exception ignored) {

        } finally {

            profileActionsDialog = null;
        }
    }
    /**
     * Creates a non-cancelable loading dialog. Nothing is created while the fragment has no
     * activity.
     */
    protected void initpDialog() {
        if (getActivity() == null) return; // لحماية الدايلوغ من الركض أثناء إغلاق الأكتفيتي

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.msg_loading));
        pDialog.setCancelable(false);
    }

    /**
     * Does nothing when detached or when no dialog exists. Failures while showing are swallowed.
     */
    protected void showpDialog() {
        try {
            if (!isAdded() || pDialog == null) return;  // تأكد من وجود الدايلوغ قبل عرضه
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Drops the reference after dismissing, so a later showpDialog does nothing until initpDialog
     * creates a new dialog.
     */
    protected void hidepDialog() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            ;
        } finally {
            pDialog = null;
        }
    }
    /**
     * Posts a blacklist add for the profile shown when the sheet action ran. On success it marks
     * that profile and the App-wide cache, which onResume later compares against, and confirms
     * with a toast. Failures only release the loading state.
     */
    public void onProfileBlock() {
        loading = true;
        showpDialog();
        // The profile the sheet acted on: the deck may move on before the answer arrives.
        final Profile profile = currentProfile;

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, "https://dating-app.example/api/android/v1/method/blacklist.add.inc.php",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }


                try {

                    if (!response.getBoolean("error")) {

                        if (profile != null) {
                            profile.setBlocked(true);
                            App.getInstance().setProfileBlocked(profile.getId(), true);
                            onProfileBlockStateChanged(true);

                            Toast.makeText(getActivity(),
                                    getString(R.string.msg_profile_added_to_blacklist),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    loading = false;
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }
                loading = false;
                hidepDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profile.getId()));
                params.put("reason", "example");


                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }
    /**
     * The reverse of onProfileBlock. On success, both the profile flag and the App-wide cache
     * become false, so onResume sees no difference afterwards.
     */
    public void onProfileUnblock() {
        loading = true;
        showpDialog();
        // The profile the sheet acted on: the deck may move on before the answer arrives.
        final Profile profile = currentProfile;

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, "https://dating-app.example/api/android/v1/method/blacklist.remove.inc.php",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }
                try {

                    if (!response.getBoolean("error")) {
                        profile.setBlocked(false);
                        App.getInstance().setProfileBlocked(profile.getId(), false);

                        onProfileBlockStateChanged(false);

                        Toast.makeText(getActivity(),
                                getString(R.string.msg_profile_removed_from_blacklist),
                                Toast.LENGTH_SHORT)
                                .show();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    loading = false;
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }
                loading = false;
                hidepDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profile.getId()));


                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }
    /**
     * Opens a single-question dialog with four options. Their ids report_0 to report_3, and the
     * "report_result" key, match the result listener set up in onViewCreated, which turns the
     * chosen id into the code sent by onProfileReport.
     */
    public void profileReport() {

        if (!isAdded()) return;

        Profile profile = this.currentProfile;
        if (profile == null) return;

        String desc = getString(
                R.string.report_profile_description,
                profile.getFullname()
        );

        ArrayList<SelectOption> options = new ArrayList<>();

        options.add(new SelectOption(
                "report_0",
                getText(R.string.label_profile_report_0).toString()
        ));

        options.add(new SelectOption(
                "report_1",
                getText(R.string.label_profile_report_1).toString()
        ));

        options.add(new SelectOption(
                "report_2",
                getText(R.string.label_profile_report_2).toString()
        ));

        options.add(new SelectOption(
                "report_3",
                getText(R.string.label_profile_report_3).toString()
        ));

        SelectOptionDialog.show(
                this,
                "report_result",
                getText(R.string.label_report_dialog_title).toString(),
                desc,
                options,
                null,
                "q_report",
                getText(R.string.action_report).toString(),
                getText(R.string.action_cancel).toString()
        );
    }
    /**
     * Sends the report code for the card on screen at the moment the answer arrives.
     */
    public void onProfileReport(int report) {
        if (!isAdded() || getActivity() == null) {
            Log.e("ERROR", "ProfileFragment Not Added to Activity");
            return;
        }

        new Api(getActivity()).profileReport(currentProfile.getId(), report);

    }
    /**
     * Returns true when a like must not go ahead. A missing config or a disabled service blocks
     * without a dialog. An unlimited plan, or a positive likesLeft, lets the like through. A
     * limited plan at 0 likes preloads a rewarded ad when allowed and opens the limit dialog. A
     * saved fragment state blocks without a dialog.
     */
    private boolean checkLikeLimitAndShowDialogIfNeeded() {

        SwipeConfig config = App.getInstance().getSwipeConfig();

        Log.e("SWIPE_DEBUG", config == null
                ? "SwipeConfig = NULL"
                : "enabled=" + config.enabled
                + " mode=" + config.mode
                + " likesLeft=" + config.likesLeft);

        // 🔥 أمان: إذا ما في كونفج امنعي
        if (config == null) {
            return true;
        }

        // 🔥 غير مفعل → امنعي
        if (!config.enabled) {
            return true;
        }

        // 🔥 غير محدود → لا تمنعي
        if (!config.isLimited()) {
            return false;
        }

        // 🔥 محدود وعنده لايكات → لا تمنعي
        if (config.likesLeft > 0) {
            return false;
        }

        // 🔥 محدود وانتهت اللايكات → عرض الديلوج
        if (!isAdded()) return true;
        // respect admin/state: only use AdMob if allowed and service loaded
        if (App.getInstance().getAllowRewardedAds() == 1 && App.getAdmob() == 1) {
            if (AdManager.isInitialized()) {
                AdManager.getInstance().reloadIfAllowed(AdPlacement.LIKES_REWARD);
            }
        }
        FragmentManager fm = getParentFragmentManager();
        if (fm.isStateSaved()) return true;

        // The dialog counts down to the reset time when that time is valid. Otherwise it gets 0.
        LikesLimitDialogFragment dialog =
                LikesLimitDialogFragment.newInstance(
                        SwipeTimeValidator.isValidResetTime(config.resetAt)
                                ? SwipeTimeHelper.getRemainingMillis(config.resetAt)
                                : 0L
                );

        dialog.setCallback(new LikesLimitDialogFragment.Callback() {

            @Override
            public void onMoreOptionsClicked() {

                RewardBottomSheetDialog bottomSheetDialog;
                Log.e("DIALOG_DEBUG", "Good");
                // More options opens the reward sheet in likes mode, with the same detach and
                // saved-state checks as the limit dialog.
                if (!isAdded()) return;

                FragmentManager fm = getParentFragmentManager();
                if (fm.isStateSaved()) return;
                bottomSheetDialog = RewardBottomSheetDialog.newInstance(RewardDialogMode.LIKES);
                bottomSheetDialog.setListener(action -> {
                    switch (action) {
                        case RewardActions.BUY_POINTS:
                            if (!isAdded()) break;
                            Intent buyPointsIntent = new Intent(requireActivity(), BalanceActivity.class);
                            startActivityForResult(buyPointsIntent, 1945);
                            break;
                        // Buying likes with points is checked against the local balance first. For
                        // example, with a cost of 50, a balance of 40 shows the no-balance
                        // message. A balance of 60 sends the purchase, and on success the balance
                        // becomes 10 and likesLeft grows by the extra amount.
                        case RewardActions.BUY_LIKES_2_POINTS:
                            if (!isAdded()) break;
                            SwipeConfig swipeConfig = App.getInstance().getSwipeConfig();
                            int cost = swipeConfig.points_per_extra;
                            int extraLikes = swipeConfig.extra_likes_amount;

                            int currentBalance = App.getInstance().getBalance();
                            Log.e("DIALOG_DEBUG", "Points="+currentBalance + "Cost="+cost);
                            if (currentBalance < cost) {

                                InAppMessage message = new InAppMessage.Builder(MessageType.INFO)
                                        .setSubType(MessageSubType.NO_BALANCE)
                                        .setDismissPolicy(MessageDismissPolicy.USER_DISMISS)
                                        .setTitle(getString(R.string.no_enough_balance))
                                        .setBody(getString(R.string.no_enough_balance_desc))
                                        .build();

                                InAppMessageManager.getInstance().show(requireActivity(), message);

                                break;
                            }

                            ApiManager.buyLikesWithPoints(cost, extraLikes,new ApiCallback() {



                                @Override
                                public void onSuccess() {
                                    // The local balance and like count are updated before the
                                    // attachment check, so they change even when the fragment is
                                    // gone. Only the success message is skipped then.
                                    int newBalance = App.getInstance().getBalance() - cost;
                                    App.getInstance().setBalance(newBalance);

                                    SwipeConfig currentConfig = App.getInstance().getSwipeConfig();
                                    if (currentConfig != null) {
                                        currentConfig.likesLeft += extraLikes;
                                    }
                                    if (!isAdded()) return;

                                    InAppMessage message = new InAppMessage.Builder(MessageType.SUCCESS)
                                            .setTitle(getString(R.string.proccess_success))
                                            .setBody(getString(R.string.you_earned_x_likes,extraLikes))
                                            .build();

                                    InAppMessageManager.getInstance().show(requireActivity(), message);


                                }

                                @Override
                                public void onError() {
                                    if (!isAdded()) return;

                                    InAppMessage message = new InAppMessage.Builder(MessageType.ERROR)
                                            .setTitle(getString(R.string.wrong))
                                            .setBody(getString(R.string.wrong_try_again))
                                            .build();

                                    InAppMessageManager.getInstance().show(requireActivity(), message);

                                }
                            });
                            break;

                        case RewardActions.SUBSCRIBE_GOLD:
                            if (!isAdded()) break;
                            Intent likesGOLDIntent = new Intent(requireActivity(), BalanceActivity.class);
                            likesGOLDIntent.putExtra("PRO","PRO");
                            startActivityForResult(likesGOLDIntent, 1945);

                            break;

                        // Watching an ad needs the ad manager to be ready. If no ad is shown, a
                        // toast appears and the sheet stays open. If an ad is shown, the sheet
                        // closes, and the likes are added only after the server confirms the
                        // reward.
                        case RewardActions.WATCH_AD_LIKES:
                            if (!isAdded()) return;
                            if (!AdManager.isInitialized()) {
                                Toast.makeText(requireActivity(),
                                        getString(R.string.ads_not_ready),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            boolean shown = AdManager.getInstance().showRewarded(requireActivity(), AdPlacement.LIKES_REWARD, new RewardCallback() {
                                @Override
                                public void onRewardEarned() {

                                    ApiManager.watchAdForLikes(new ApiCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // The count added comes from the config. The message
                                            // falls back to 10 only when the config is missing.
                                            SwipeConfig currentConfig = App.getInstance().getSwipeConfig();
                                            int newAddedLikes = 10;

                                            if (currentConfig != null) {
                                                currentConfig.likesLeft += currentConfig.extra_likes_amount;
                                                newAddedLikes = currentConfig.extra_likes_amount;
                                                Log.e("API_DEBUG","likesLeft=" + currentConfig.likesLeft + " extra_likes_amount=" + currentConfig.extra_likes_amount);
                                            }

                                            if (isAdded()) {
                                                InAppMessage message = new InAppMessage.Builder(MessageType.SUCCESS)
                                                        .setTitle(getString(R.string.perfect))
                                                        .setBody(getString(R.string.you_earned_x_likes,newAddedLikes))
                                                        .build();

                                                InAppMessageManager.getInstance().show(requireActivity(), message);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            if (!isAdded()) return;
                                            InAppMessage message = new InAppMessage.Builder(MessageType.INFO)
                                                    .setTitle(getString(R.string.likes_not_added))
                                                    .setBody(getString(R.string.error_occured_when_proccess))
                                                    .build();

                                            InAppMessageManager.getInstance().show(requireActivity(), message);

                                        }
                                    });

                                }

                                @Override
                                public void onAdClosed() {

                                }

                                @Override
                                public void onAdFailed(String reason) {
                                }
                            });

                            if (!shown) {
                                if (isAdded()) {
                                    Toast.makeText(requireActivity(),
                                            getString(R.string.there_is_no_ad_loaded),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                bottomSheetDialog.dismissAllowingStateLoss();
                            }
                            break;
                    }
                });
                bottomSheetDialog.show(fm, "reward_dialog");

            }
        });

        dialog.show(fm, "likes_limit");

        return true; // منع الحفظ لأن الحد ممتلئ
    }
    /**
     * Returns true when a super-like must wait for points. Detached fragments, Pro users and
     * balances at least equal to the chat cost pass through. For example, with a cost of 20, a
     * balance of 15 opens the reward sheet in points mode. A saved fragment state blocks without a
     * sheet.
     */
    private boolean checkPointsAndShowDialogIfNeeded() {

        // 🔹 إذا Pro أو نقاط كافية → استمرار
        if (!isAdded() || App.getInstance().getBalance() >= Integer.valueOf(App.amountOfPointsForOneChat) || App.getInstance().isPro()) {
            return false;
        }

        // respect admin/state: only use AdMob if allowed and service loaded
        if (App.getInstance().getAllowRewardedAds() == 1 && App.getAdmob() == 1) {
            if (AdManager.isInitialized()) {
                AdManager.getInstance().reloadIfAllowed(AdPlacement.POINTS_REWARD);
            }
        }

        FragmentManager fm = getParentFragmentManager();
        // If FragmentManager is already saved (activity going to background or recreated), avoid committing dialogs
        if (fm.isStateSaved()) return true;
        RewardBottomSheetDialog bottomSheetDialog =
                RewardBottomSheetDialog.newInstance(RewardDialogMode.POINTS);

        bottomSheetDialog.setListener(action -> {
            FragmentActivity activity = getActivity();

            if (activity == null || !isAdded()) return;
            switch (action) {
                case RewardActions.WATCH_AD_POINTS:
                    // Ensure AdManager is initialized before showing ads
                    if (!AdManager.isInitialized()) {
                        Toast.makeText(activity,
                                getString(R.string.ads_not_ready),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    boolean shown = AdManager.getInstance().showRewarded(activity, AdPlacement.POINTS_REWARD, new RewardCallback() {
                        @Override
                        public void onRewardEarned() {
                            ApiManager.watchAdForPoints(new ApiCallback() {
                                @Override
                                public void onSuccess() {
                                    // Update local balance
                                    App.getInstance().setBalance(App.getInstance().getBalance() + Integer.valueOf(App.amountOfPointsForRewardedAd));

                                    // The balance has already grown by the rewarded amount. If it
                                    // is still below the chat cost, the check runs again, which
                                    // opens a fresh reward sheet.
                                    if (!isAdded()) return; // Safety check

                                    // إعادة التحقق بعد تحديث الرصيد
                                    if (App.getInstance().getBalance() < Integer.valueOf(App.amountOfPointsForOneChat)) {
                                        // إذا رصيد غير كافي
                                        checkPointsAndShowDialogIfNeeded();
                                    }


                                    FragmentActivity activity = getActivity();
                                    if (activity != null && isAdded()) {
                                        InAppMessage message = new InAppMessage.Builder(MessageType.SUCCESS)
                                                .setTitle(getString(R.string.perfect))
                                                .setBody(getString(R.string.points_earned) + " " + App.getInstance().getBalance())
                                                .build();
                                        InAppMessageManager.getInstance().show(activity, message);
                                    }
                                }

                                @Override
                                public void onError() {
                                    if (!isAdded()) return; // Safety check
                                    InAppMessage message = new InAppMessage.Builder(MessageType.INFO)
                                            .setTitle(getString(R.string.rewarded_not_added))
                                            .setBody(getString(R.string.error_occured_when_proccess))
                                            .build();

                                    InAppMessageManager.getInstance().show(requireActivity(), message);

                                }
                            });
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdFailed(String reason) {
                        }
                    });
                    if (!shown) {
                        // give user feedback
                        if (isAdded()) Toast.makeText(activity, getString(R.string.there_is_no_ad_loaded), Toast.LENGTH_SHORT).show();
                    } else {
                        bottomSheetDialog.dismissAllowingStateLoss();
                    }
                    break;

                case RewardActions.BUY_POINTS:
                    // Both purchase paths open the balance screen; the gold path adds the "PRO"
                    // extra.
                    Intent buyPointsIntent = new Intent(activity, BalanceActivity.class);
                    startActivityForResult(buyPointsIntent, 1945);
                    break;

                case RewardActions.SUBSCRIBE_GOLD:
                    Intent likesGOLDIntent = new Intent(activity, BalanceActivity.class);
                    likesGOLDIntent.putExtra("PRO","PRO");
                    startActivityForResult(likesGOLDIntent, 1945);

                    break;

            }
        });

        bottomSheetDialog.show(fm, "reward_dialog");
        return true;
    }
    /**
     * Posts the super-like message to the profile read below. The first-message delta is consumed
     * when this method is called and sent only when it is 0 or more. The request times out after
     * 15 seconds with no retries.
     */
    public void sendMessage(String superLikeText) {
        // If not attached or view destroyed, avoid sending and updating UI
        if (!isAdded() || getActivity() == null || getView() == null) {
            Log.e("ERROR", "Fragment not attached");
            return;
        }
        // Read once when sendMessage is called, not when the request body is built: by then the
        // super-liked card has flown off and currentProfile is the next one.
        final long profileId = currentProfile.getId();
        long firstMessageDelta =
                FirstMessageTracker.consumeFirstMessageDelta(
                        App.getInstance().getApplicationContext()
                );

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, "https://dating-app.example/api/android/v1/method/swipe.newMessage.inc.php",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The chat cost is charged on every response, even before the attachment check. It
                // is refunded when the server reports newChat 0 or returns an error flag. For
                // example, with a balance of 100 and a cost of 20, the balance drops to 80 and
                // goes back to 100 on a refund. A missing newChat counts as a new chat.
                int newCost = Integer.valueOf(App.amountOfPointsForOneChat);
                App.getInstance().setBalance(App.getInstance().getBalance() - newCost);

                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ChatFragment Not Added to Activity");
                    return;
                }

                try {


                    if (!response.getBoolean("error")) {
                        int newChat = 1;
                        if (response.has("newChat")) {
                            newChat = Integer.valueOf(response.getString("newChat"));
                        }


                        if (newChat == 0) {
                            App.getInstance().setBalance(App.getInstance().getBalance() + Integer.valueOf(App.amountOfPointsForOneChat));

                        }



                    } else {
                        // On a server-side error the cost is refunded. The server's errorMessage
                        // is shown when present; otherwise a generic toast appears.
                        App.getInstance().setBalance(App.getInstance().getBalance() + Integer.valueOf(App.amountOfPointsForOneChat));

                        if (response.has("errorMessage")) {


                            InAppMessage message = new InAppMessage.Builder(MessageType.INFO)

                                    .setTitle(getString(R.string.cannot_send_message))
                                    .setBody(response.getString("errorMessage"))
                                    .build();

                            InAppMessageManager.getInstance().show(requireActivity(), message);

                        } else {
                            // إظهار رسالة عند الخطأ
                            Toast.makeText(getActivity(), getString(R.string.msg_send_msg_error), Toast.LENGTH_SHORT).show();
                        }

                    }





                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    loading = false;
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the balance alone, because the cost is charged only in
                // the response listener.
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ChatFragment Not Added to Activity");
                    return;
                }

                loading = false;
                hidepDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // The profile id was read when sendMessage ran, so the message goes to the
                // super-liked card and not the one that replaced it.
                params.put("profileId", Long.toString(profileId));
                params.put("chatId", Long.toString(0));
                params.put("messageText", superLikeText);
                params.put("chatFromUserId", Long.toString(App.getInstance().getId()));

                // الرسايل للشخص الذي يعمل الشات معه
                params.put("chatToUserId", Long.toString(profileId));

                params.put("basedOnMessages",App.basedOnMessages);

                // application language
                params.put("lang", getString(R.string.language));
                params.put("security_version", Integer.toString(1));
                if (firstMessageDelta >= 0) {
                     params.put("first_message_after", String.valueOf(firstMessageDelta));
                }




                return params;
            }
        };
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                1.0f));

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq);
    }
}
