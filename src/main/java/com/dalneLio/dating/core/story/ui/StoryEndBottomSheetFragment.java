/*
 * Shows a bottom sheet at the end of a story, where the user rates three fixed criteria and sends
 * them to the server. onViewCreated builds the criterion list and inflates one rating row per
 * criterion; each row's listener writes its value back into its criterion. Submitting packs the
 * ratings into a JSON object and sends them through ApiManager only when all three are non-zero.
 * On success it disables the button and locks every rating bar. The back button also closes the
 * host activity.
 */
package com.dalneLio.dating.core.story.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.apimanager.ApiCallback;
import com.dalneLio.dating.core.apimanager.ApiManager;
import com.dalneLio.dating.core.story.models.RatingCriterion;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoryEndBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Kept so lockRatings() can freeze every row after a successful send.
     */
    private final List<RatingBar> ratingBars = new ArrayList<>();
    private Button btnSubmitRating;
    private LinearLayout ratingsContainer;
    private List<RatingCriterion> criteria = new ArrayList<>();


    public static StoryEndBottomSheetFragment newInstance() {
        return new StoryEndBottomSheetFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_story_end, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View btnBack = view.findViewById(R.id.btnBackToStories);
        btnBack.setOnClickListener(v -> {
            dismiss();
            // Closes the host activity as well as the sheet.
            requireActivity().finish();
        });
        btnSubmitRating = view.findViewById(R.id.btnSubmitRating);
        btnSubmitRating.setOnClickListener(v -> submitRating());
        ratingsContainer = view.findViewById(R.id.ratingsContainer);
        // The key becomes the JSON field name and must match the names sendRatingToServer() reads.
        criteria.add(new RatingCriterion("plot", getString(R.string.plot)));
        criteria.add(new RatingCriterion("pace", getString(R.string.pace)));
        criteria.add(new RatingCriterion("dialect", getString(R.string.dialect)));
        inflateRatings();
    }
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog == null) return;

        // design_bottom_sheet is the Material sheet container; without it the default size is
        // kept.
        View sheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (sheet == null) return;

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);

        // ارتفاع مرتب
        ViewGroup.LayoutParams lp = sheet.getLayoutParams();
        // Takes 75% of the full display height from the system metrics; for example, 2400 px gives
        // 1800. Using the same value as the peek height opens the sheet at that size.
        lp.height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.75);
        behavior.setPeekHeight(lp.height);

        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }
    private void inflateRatings() {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (RatingCriterion criterion : criteria) {

            View row = inflater.inflate(
                    R.layout.item_story_rating,
                    ratingsContainer,
                    false
            );

            TextView txtTitle = row.findViewById(R.id.txtTitle);
            RatingBar ratingBar = row.findViewById(R.id.ratingBar);
            ratingBars.add(ratingBar);
            txtTitle.setText(criterion.title);

            // The float is truncated, so 3.5 stars stores 3; every change, whether from the user
            // or not, updates the criterion.
            ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> criterion.rating = (int) rating
            );

            ratingsContainer.addView(row);
        }
    }

    private void lockRatings() {
        for (RatingBar bar : ratingBars) {
            // Indicator mode makes the bar display-only; the other calls also stop clicks and
            // focus.
            bar.setIsIndicator(true);   // ❗ هذا يمنع الضغط نهائيًا (بدون علامات جانبية)
            bar.setEnabled(false);
            bar.setClickable(false);
            bar.setFocusable(false);
        }
    }



    private void submitRating() {

        JSONObject json = new JSONObject();
        // Any failure in put is swallowed, and the partly filled object is still passed on.
        try {
            for (RatingCriterion criterion : criteria) {
                json.put(criterion.key, criterion.rating);
            }
        } catch (Exception ignored) {}

        sendRatingToServer(json);
    }
    private void sendRatingToServer(JSONObject ratings) {

        int plot = ratings.optInt("plot", 0);
        int pace = ratings.optInt("pace", 0);
        int dialect = ratings.optInt("dialect", 0);

        // Nothing is sent while any criterion is still 0, and the user gets no message; for
        // example, plot 4, pace 0, dialect 5 returns here.
        if (plot == 0 || pace == 0 || dialect == 0) return;

        // The story id comes from the host activity's intent extra and defaults to 0.
        int storyId = requireActivity()
                .getIntent()
                .getIntExtra("story_id", 0);


        ApiManager.rateStory(storyId, plot, pace, dialect, new ApiCallback() {
            @Override
            public void onSuccess() {
                Log.e("RATING", "Rating sent successfully");
                if (btnSubmitRating != null) {
                    // Stops before getString() once the fragment is no longer added.
                    if (!isAdded()) return;
                    // 1. تعطيل الزر منعاً للإرسال المتكرر
                    btnSubmitRating.setEnabled(false);
                    btnSubmitRating.setClickable(false);

                    // 2. تغيير النص لإخبار المستخدم بنجاح العملية
                    btnSubmitRating.setText(getString(R.string.review_sent_success));

                    // 3. تغيير الشفافية لإعطاء إحساس بأن الزر "خامل/مكتمل"
                    btnSubmitRating.setAlpha(0.7f);
                }
                lockRatings();
            }

            @Override
            public void onError() {
                // On failure the button stays enabled, so the user can submit again.
                Log.e("RATING", "Rating failed");
            }
        });
    }

    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }
}
