/*
 * Full-screen dialog that introduces a story before it starts. It opens in a loading state and
 * switches to the story card once bindStory() supplies a Story. Confirming notifies the Listener
 * and dismisses the dialog, while the exit and back buttons close the host activity. onStart
 * stretches the window over the whole screen with a white, light status bar. The top safe area is
 * padded by the status bar inset so content stays below it.
 */
package com.dalneLio.dating.core.story.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.story.models.Story;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class StoryStartDialogFragment extends DialogFragment {

    /**
     * onCreate parses a Story from this JSON argument when arguments exist; newInstance() sets
     * none.
     */
    private static final String ARG_STORY = "arg_story";
    private View storyCard;
    private View btnStart;
    private View loadingContainer;

    private Story story;
    private Listener listener;
    private TextView txtStoryTitle;
    private TextView txtStoryDescription;
    private TextView txtStoryAuthor;
    private ImageView imgStoryCover;

    // ===============================
    // Factory
    // ===============================
    public static StoryStartDialogFragment newInstance() {
        return new StoryStartDialogFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_STORY);
            story = new Gson().fromJson(json, Story.class);
        }
        setStyle(
                DialogFragment.STYLE_NO_TITLE,
                R.style.StoryFullscreenDialog
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.dialog_story_start,
                container,
                false
        );
    }


    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnStart = view.findViewById(R.id.btnStartStory);
        View btnExit = view.findViewById(R.id.btnExit);
        View btnBack = view.findViewById(R.id.btnBack);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        storyCard = view.findViewById(R.id.storyCard);
        // The card stays hidden, loading stays shown and start stays disabled until bindStory()
        // runs.
        storyCard.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        btnStart.setEnabled(false);
        txtStoryTitle = view.findViewById(R.id.txtStoryTitle);
        txtStoryDescription = view.findViewById(R.id.txtStoryDescription);
        txtStoryAuthor = view.findViewById(R.id.txtStoryAuthor);
        imgStoryCover = view.findViewById(R.id.imgStoryCover);
        View topSafeArea = view.findViewById(R.id.topSafeArea);

        // The window draws behind the status bar, so this view takes the status bar height as its
        // top padding; for example, a 63 px inset gives 63 px of padding.
        ViewCompat.setOnApplyWindowInsetsListener(topSafeArea, (v, insets) -> {

            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

            v.setPadding(0, top, 0, 0);

            return insets;
        });

        btnStart.setOnClickListener(v -> {
            // Without a listener the button only dismisses the dialog.
            if (listener != null) {
                listener.onStoryStartConfirmed();
            }
            dismiss();
        });

        btnExit.setOnClickListener(v -> {
            requireActivity().finish();
        });

        btnBack.setOnClickListener(v -> {
            requireActivity().finish();
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // The no-limits layout lets the window extend under the system bars; the
            // light-status-bar flag keeps the icons dark on the white bar.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setStatusBarColor(Color.WHITE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
    }

    /**
     * Converts dp to pixels using the screen density, rounding the result; for example, 16 at
     * density 2.75 gives 44.
     */
    private int dp(int value) {
        return Math.round(value * requireContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Must run after onViewCreated, since it writes to the views found there; a null story is
     * ignored and the loading state stays.
     */
    public void bindStory(Story story) {

        if (story == null) return;

        this.story = story;

        txtStoryTitle.setText(story.title);
        txtStoryDescription.setText(story.description);
        txtStoryAuthor.setText(story.author);

        // Shows the placeholder drawable while the cover image loads.
        Glide.with(imgStoryCover)
                .load(story.coverUrl)
                .placeholder(R.drawable.story_placeholder)
                .into(imgStoryCover);
        loadingContainer.setVisibility(View.GONE);
        storyCard.setVisibility(View.VISIBLE);
        btnStart.setEnabled(true);
    }

    // ===============================
    // Listener
    // ===============================
    public interface Listener {
        /**
         * Called when the user confirms the start; register it with setListener() before the start
         * button is tapped.
         */
        void onStoryStartConfirmed();

    }
}
