/*
 * Runs an interactive chat story: once the story loads, the intro dialog's listener starts
 * reading, and StoryEngine then calls engineCallback for each message, pause, branch, conversation
 * switch or end. A message step is marked dispatched, shown after its delay or a tap on next, and
 * only then acked so the engine can go on; pause acks and branch choices also hand control back to
 * the engine. Messages are kept per conversation in a map, and the adapter is pointed at the list
 * of the current conversationId. Playback stops in onPause and while the image viewer is open, and
 * resumePlayback asks the engine to dispatch again once the back stack is empty.
 */
package com.dalneLio.dating.core.story;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.apimanager.ApiManager;
import com.dalneLio.dating.core.story.adapter.StoryMessageAdapter;
import com.dalneLio.dating.core.story.models.BranchOption;
import com.dalneLio.dating.core.story.models.Story;
import com.dalneLio.dating.core.story.models.StoryCharacter;
import com.dalneLio.dating.core.story.models.StoryEngine;
import com.dalneLio.dating.core.story.models.StoryStep;
import com.dalneLio.dating.core.story.ui.StoryEndBottomSheetFragment;
import com.dalneLio.dating.core.story.ui.StoryStartDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays one story as a chat. The story comes from story.get, or from the bundled asset when the
 * server cannot give it. The intro dialog starts it, then StoryEngine hands over the steps one at
 * a time and each step is acked once it has been shown.
 */
public class StoryReaderFragment extends Fragment implements StoryContentOpener {

    private static final String ARG_STORY_ID = "story_id";
    /**
     * Used both to show the intro dialog and to find it again after the fragment is recreated.
     */
    private static final String TAG_START = "story_start";

    private int storyId;
    /**
     * Null until onStoryLoaded; the callbacks and helpers that read it run only after the engine
     * exists, which is created in the same method.
     */
    private Story story;
    /**
     * Created in onStoryLoaded; pausePlayback, resumePlayback and onPause touch it only after
     * started is set.
     */
    private StoryEngine engine;
    private StoryMessageAdapter adapter;
    /**
     * Either the dialog restored by the child fragment manager or a new one; its listener is set
     * again on every view creation.
     */
    private StoryStartDialogFragment startDialog;
    /**
     * Main-thread handler for step delays and pause acks; removeCallbacksAndMessages(null) on it
     * drops every pending step at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Messages of each conversation, keyed by the character id a switch step names. The main
     * conversation is keyed by the story's mainConversationId.
     */
    private final Map<Integer, List<StoryMessage>> conversations = new HashMap<>();
    /**
     * Key of the conversation on screen; addMessage appends to the list stored under this key.
     */
    private int conversationId;

    /**
     * Set when the intro dialog starts reading; until then pausing, resuming and progress
     * reporting do nothing.
     */
    private boolean started = false;
    /**
     * Taken from elapsedRealtime, so readSeconds is not affected by changes to the wall clock.
     */
    private long startedAt;
    /**
     * In click mode the waiting message is shown when the reader taps next.
     */
    private Runnable pendingTap;

    private RecyclerView recycler;
    private TextView txtTitle;
    private TextView txtTyping;
    private View branchContainer;
    private TextView txtQuestion;
    private LinearLayout optionsContainer;
    private Button btnNext;
    private View inputBar;

    // The image viewer is the only entry this reader puts on the activity's back stack.
    private final FragmentManager.OnBackStackChangedListener viewerClosed = () -> {
        // Runs for every back stack change; playback restarts only when this fragment is resumed
        // and the stack is empty again, which is the case when the viewer has been popped.
        if (isResumed()
                && requireActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            resumePlayback();
        }
    };

    private final StoryEngine.Callback engineCallback = new StoryEngine.Callback() {
        @Override
        public void onMessage(StoryStep step) {
            showStep(step);
        }

        @Override
        public void onPause(int ms) {
            // A pause step shows nothing; its ack is just delayed by ms, so the engine waits that
            // long before the next step. The post sits on handler, so pausePlayback cancels it as
            // well.
            handler.postDelayed(() -> engine.ackStepConsumed(), ms);
        }

        @Override
        public void onBranch(StoryStep step) {
            showBranch(step);
        }

        @Override
        public void onConversationSwitch(StoryStep step) {
            // The title becomes the character's name, or the story title when no character has
            // that id.
            switchConversation(step.characterId, characterName(step.characterId));
        }

        @Override
        public void onConversationBack() {
            // Going back puts the main conversation's stored list and the story title on screen
            // again.
            switchConversation(story.mainConversationId, story.title);
        }

        @Override
        public void onStoryEnd() {
            // Reports the final index, path and seconds read; the end sheet is shown in this
            // fragment's child manager.
            ApiManager.storyReadReachedEnd(storyId, engine.getIndex(), engine.getCurrentPath(),
                    readSeconds(), null);
            StoryEndBottomSheetFragment.newInstance()
                    .show(getChildFragmentManager(), "story_end");
        }
    };

    public static StoryReaderFragment newInstance(int storyId) {
        Bundle args = new Bundle();
        args.putInt(ARG_STORY_ID, storyId);

        StoryReaderFragment fragment = new StoryReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story_reader, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read on every view creation from the arguments set by newInstance.
        storyId = requireArguments().getInt(ARG_STORY_ID);

        recycler = view.findViewById(R.id.recyclerMessages);
        txtTitle = view.findViewById(R.id.txtReaderTitle);
        txtTyping = view.findViewById(R.id.txtTyping);
        branchContainer = view.findViewById(R.id.branchContainer);
        txtQuestion = view.findViewById(R.id.txtQuestion);
        optionsContainer = view.findViewById(R.id.optionsContainer);
        btnNext = view.findViewById(R.id.btnNext);
        inputBar = view.findViewById(R.id.txtInputBar);

        view.findViewById(R.id.btnReaderClose).setOnClickListener(v -> requireActivity().finish());
        // Next does something only in click mode, where showStep has parked a message in
        // pendingTap.
        btnNext.setOnClickListener(v -> {
            if (pendingTap != null) pendingTap.run();
        });

        adapter = new StoryMessageAdapter();
        adapter.setOnImageClickListener(this::openImage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // Stacking from the end keeps the newest messages at the bottom, as in a chat.
        layoutManager.setStackFromEnd(true);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        // Removed again in onDestroyView, because the activity's manager outlives this view.
        requireActivity().getSupportFragmentManager().addOnBackStackChangedListener(viewerClosed);

        // After recreation the child fragment manager brings the intro dialog back by itself.
        Fragment shown = getChildFragmentManager().findFragmentByTag(TAG_START);
        startDialog = shown instanceof StoryStartDialogFragment
                ? (StoryStartDialogFragment) shown
                : StoryStartDialogFragment.newInstance();
        // The listener is not part of saved state, so it is set on the restored dialog as well as
        // on a new one.
        startDialog.setListener(this::startReading);
        if (shown == null) {
            // The dialog's own back and exit buttons leave the reader.
            startDialog.setCancelable(false);
            startDialog.show(getChildFragmentManager(), TAG_START);
        }

        // Loading starts on each view creation; both callbacks return early if the fragment is no
        // longer added by then.
        StoryRepository.loadStoryFromApi(requireContext(), storyId,
                new StoryRepository.StoryCallback() {
                    @Override
                    public void onSuccess(Story loaded) {
                        if (!isAdded()) return;
                        onStoryLoaded(loaded);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (!isAdded()) return;
                        // Without the server's copy the story bundled with the app is read.
                        Story local = StoryRepository.loadStory(requireContext());
                        if (local == null) {
                            Toast.makeText(requireContext(), R.string.story_load_error,
                                    Toast.LENGTH_SHORT).show();
                            // With neither copy of the story there is nothing to read, so the
                            // screen closes.
                            requireActivity().finish();
                            return;
                        }
                        onStoryLoaded(local);
                    }
                });
    }

    /**
     * Sets the title, the reader's side, the input bar, the main conversation and the engine for
     * the loaded story, then binds the story to the intro dialog.
     */
    private void onStoryLoaded(Story loaded) {
        story = loaded;
        txtTitle.setText(story.title);

        // The reader's own character is the one on the right.
        if (story.characters != null) {
            for (StoryCharacter c : story.characters) {
                if ("RIGHT".equals(c.side)) {
                    // Only the first RIGHT character counts; with none, setMyUserId is never
                    // called.
                    adapter.setMyUserId(c.id);
                    break;
                }
            }
        }
        // A story without settings shows the input bar.
        inputBar.setVisibility(story.settings == null || story.settings.shouldShowInputText()
                ? View.VISIBLE : View.GONE);

        conversationId = story.mainConversationId;
        List<StoryMessage> main = conversation(conversationId);
        // The story's own messages fill the main conversation before any step plays; a null list
        // leaves it empty.
        if (story.messages != null) main.addAll(story.messages);
        adapter.setMessages(main);

        // A story without steps still gets an engine, over an empty list.
        engine = new StoryEngine(
                story.steps != null ? story.steps : Collections.<StoryStep>emptyList(),
                engineCallback);

        // bindStory needs the dialog's views, which may not exist yet.
        startDialog.getViewLifecycleOwnerLiveData().observe(this, owner -> {
            // A null owner means the dialog has no view at the moment, so binding waits for the
            // next one.
            if (owner != null) startDialog.bindStory(story);
        });
    }

    /**
     * Called by the intro dialog: records the start time for readSeconds, reports the start and
     * asks the engine for the first step.
     */
    private void startReading() {
        started = true;
        startedAt = SystemClock.elapsedRealtime();
        ApiManager.storyReadStart(storyId, null);
        engine.next();
    }

    private void showStep(StoryStep step) {
        // The step counts as dispatched now but is acked only inside show, so until show runs the
        // engine has a step out that is not yet consumed.
        engine.markStepDispatched();
        StoryMessage msg = toMessage(step);

        // The one place a message step finishes: it hides the tap and typing hints, appends the
        // message and acks, which lets the engine send the next step.
        Runnable show = () -> {
            pendingTap = null;
            btnNext.setVisibility(View.GONE);
            txtTyping.setVisibility(View.GONE);
            addMessage(msg);
            engine.ackStepConsumed();
        };

        if (story.settings != null && story.settings.isClickMode()) {
            // Click mode waits for the reader instead of the step's delay.
            pendingTap = show;
            btnNext.setVisibility(View.VISIBLE);
            return;
        }
        // The typing hint names the sender while the delay runs; show hides it again.
        if (step.typing) {
            txtTyping.setText(getString(R.string.story_typing, step.senderName));
            txtTyping.setVisibility(View.VISIBLE);
        }
        // Example: delayMs 1500 shows the message 1.5 seconds later, unless pausePlayback removes
        // the callback first.
        handler.postDelayed(show, step.delayMs);
    }

    /**
     * Builds one button per option; the engine gets nothing until one of them is tapped.
     */
    private void showBranch(StoryStep step) {
        txtQuestion.setText(step.question);
        // A branch without a question shows only its options.
        txtQuestion.setVisibility(step.question != null ? View.VISIBLE : View.GONE);
        // Clears buttons left from an earlier branch.
        optionsContainer.removeAllViews();
        if (step.options != null) {
            for (BranchOption option : step.options) {
                Button button = new Button(requireContext());
                button.setText(option.text);
                button.setOnClickListener(v -> {
                    branchContainer.setVisibility(View.GONE);
                    // The chosen option's next goes to the engine, which carries on from that
                    // step.
                    engine.choose(option.next);
                });
                optionsContainer.addView(button);
            }
        }
        branchContainer.setVisibility(View.VISIBLE);
    }

    private void switchConversation(int id, String title) {
        conversationId = id;
        // The adapter gets the stored list for id, so a conversation seen before shows its earlier
        // messages; a new id starts empty.
        adapter.setMessages(conversation(id));
        txtTitle.setText(title);
        scrollToEnd();
    }

    private void addMessage(StoryMessage msg) {
        // Kept in the stored list so that switching back to this conversation later shows it, and
        // passed to the adapter for the screen.
        conversation(conversationId).add(msg);
        adapter.addMessage(msg);
        scrollToEnd();
    }

    private void scrollToEnd() {
        // Guards the empty list, where position -1 would be invalid.
        if (adapter.getItemCount() > 0) recycler.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Returns the list for id, creating and storing an empty one the first time, so callers can
     * add to it directly.
     */
    private List<StoryMessage> conversation(int id) {
        List<StoryMessage> list = conversations.get(id);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(id, list);
        }
        return list;
    }

    private String characterName(int id) {
        if (story.characters != null) {
            for (StoryCharacter c : story.characters) {
                if (c.id == id) return c.name;
            }
        }
        // Falls back to the story title when there are no characters or none has this id.
        return story.title;
    }

    /**
     * Copies a step's display fields into a new message; messageType is overwritten only when the
     * step has one, so otherwise StoryMessage keeps its own value.
     */
    private static StoryMessage toMessage(StoryStep step) {
        StoryMessage m = new StoryMessage();
        m.senderId = step.senderId;
        m.side = step.side;
        m.senderName = step.senderName;
        m.text = step.text;
        m.typing = step.typing;
        m.delayMs = step.delayMs;
        if (step.messageType != null) m.messageType = step.messageType;
        m.imageUrl = step.imageUrl;
        m.stickerUrl = step.stickerUrl;
        m.cardColor = step.cardColor;
        m.cardIconUrl = step.cardIconUrl;
        m.cardTextColor = step.cardTextColor;
        m.cardIconTint = step.cardIconTint;
        m.cardGradientStart = step.cardGradientStart;
        m.cardGradientEnd = step.cardGradientEnd;
        m.cardBorderColor = step.cardBorderColor;
        return m;
    }

    private int readSeconds() {
        // Whole seconds since startReading, rounded down: 61,900 ms gives 61.
        return (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
    }

    /**
     * Drops whatever step is on its way, so resuming dispatches it again from the start.
     */
    private void pausePlayback() {
        // Before the start or after the end there is no playback to stop.
        if (!started || engine.isStoryEnded()) return;
        // Removes every pending show and pause ack posted on this handler.
        handler.removeCallbacksAndMessages(null);
        pendingTap = null;
        btnNext.setVisibility(View.GONE);
        txtTyping.setVisibility(View.GONE);
        branchContainer.setVisibility(View.GONE);
        engine.pauseCleanly();
    }

    private void resumePlayback() {
        if (!started || engine.isStoryEnded()) return;
        // Undoes pauseCleanly, then next asks the engine to dispatch again.
        engine.resume();
        engine.next();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the image viewer is still on the back stack playback stays paused; viewerClosed
        // resumes it once the stack is empty.
        if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the reader before the end reports how far it got.
        if (started && !engine.isStoryEnded()) {
            ApiManager.storyReadProgress(storyId, engine.getIndex(), engine.getCurrentPath(),
                    readSeconds(), null);
        }
        pausePlayback();
    }

    @Override
    public void onDestroyView() {
        // Pending steps would otherwise run against views that no longer exist.
        handler.removeCallbacksAndMessages(null);
        requireActivity().getSupportFragmentManager()
                .removeOnBackStackChangedListener(viewerClosed);
        super.onDestroyView();
    }

    // ===============================
    // StoryContentOpener
    // ===============================
    @Override
    public void openImage(String url) {
        // Playback stops before the viewer covers the reader; viewerClosed restarts it after the
        // viewer is popped.
        pausePlayback();
        // addToBackStack is what makes the back stack count non-zero while the viewer is open.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, ImageViewerFragment.newInstance(url))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void openVideo(String url) {
        openExternal(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }

    @Override
    public void openCustom(String cardItemUrl, String cardName) {
        // A chooser titled with cardName lists the apps that can open the URL.
        openExternal(Intent.createChooser(
                new Intent(Intent.ACTION_VIEW, Uri.parse(cardItemUrl)), cardName));
    }

    /**
     * When no app handles the intent, a toast is shown instead of letting
     * ActivityNotFoundException escape.
     */
    private void openExternal(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.story_open_error, Toast.LENGTH_SHORT).show();
        }
    }
}
