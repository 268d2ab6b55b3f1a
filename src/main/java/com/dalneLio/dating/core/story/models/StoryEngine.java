/*
 * Steps through a list of story steps one at a time and hands each one to a Callback. An index, a
 * chosen branch path and flags for paused, waiting for acknowledgement and ended decide whether
 * next() may dispatch. Message, pause and branch steps then wait: the index moves on only through
 * ackStepConsumed() or choose(). Conversation switches and filtered-out steps advance at once.
 * pause(), resume() and restart() gate dispatch but never call next() themselves, so the caller
 * drives playback.
 */
package com.dalneLio.dating.core.story.models;

import android.util.Log;

import java.util.List;

public class StoryEngine {

    private static final String TAG = "STORY_ENGINE";
    private StoryStep currentStep;

    private final List<StoryStep> steps;
    private final Callback callback;
    /**
     * True once the current step has been put into the waiting state, so markStepDispatched() sets
     * waitingForAck at most once per step; next() clears it for each new step.
     */
    private boolean stepDispatched = false;
    private boolean storyEnded = false;
    // ===== STATE =====
    private int index = 0;
    private String currentPath = null;
    private boolean paused = false;
    private boolean waitingForAck = false;
    // ===== PLAYBACK LISTENER =====
    private PlaybackListener playbackListener;

    public StoryEngine(List<StoryStep> steps, Callback callback) {
        this.steps = steps;
        this.callback = callback;
    }

    // ===============================
    // PUBLIC CONTROLS
    // ===============================
    public void pause() {
        paused = true;
        if (playbackListener != null) playbackListener.onPlaybackStateChanged(true);
        Log.e(TAG, "⛔ ENGINE PAUSED");
    }

    /**
     * Only clears the paused flag and notifies the listener; waitingForAck is left as it was, and
     * nothing is dispatched until the caller calls next().
     */
    public void resume() {
        if (!paused) return;

        if (storyEnded) {
            Log.e(TAG, "🚫 resume() blocked. Story ended.");
            return;
        }

        paused = false;

        if (playbackListener != null) playbackListener.onPlaybackStateChanged(false);

        Log.e(TAG, "RESUME | paused=" + paused +
                " waitingForAck=" + waitingForAck +
                " index=" + index);
    }

    /**
     * Rewinds to the first step but leaves the engine paused, so resume() and then next() are
     * needed to play again.
     */
    public void restart() {
        index = 0;
        currentPath = null;
        waitingForAck = false;
        paused = true;
        storyEnded = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void next() {

        if (storyEnded) {
            Log.e(TAG, "🚫 Story already ended. next() ignored.");
            return;
        }

        Log.d(TAG, "next() | paused=" + paused +
                " waitingForAck=" + waitingForAck +
                " index=" + index);

        if (paused || waitingForAck) {
            Log.w(TAG, "❌ next() blocked");
            return;
        }

        // ===== END OF STORY =====
        if (index >= steps.size()) {
            // Once set, next(), resume() and ackStepConsumed() all return early until restart()
            // clears it.
            storyEnded = true;
            paused = true;

            if (callback != null) callback.onStoryEnd();

            Log.i(TAG, "🏁 end of story");
            return;
        }

        // A step is skipped only when both it and the engine have a path and they differ. For
        // example, a step with path "b" after choose("a") is skipped, while a step with a null
        // path always runs.
        StoryStep step = steps.get(index);

        // ===== BRANCH FILTERING =====
        if (step.path != null && currentPath != null && !step.path.equals(currentPath)) {
            index++;
            next();
            return;
        }
        currentStep = step;
        stepDispatched = false; // يعيد الضبط لكل Step جديد

        Log.d(TAG, "➡️ DISPATCH STEP[" + index + "] type=" + step.type);

        // A type not listed here dispatches nothing and leaves index and waitingForAck unchanged.
        switch (step.type) {

            case "message":
                // Message steps do not wait here; the receiver must call markStepDispatched() to
                // start waiting, or its ackStepConsumed() is rejected.
                callback.onMessage(step);
                break;      // ✔ رسالة داخل نفس المحادثة (Step-based ack)

            // The wait is set before the callback, so an acknowledgement made during onPause or
            // onBranch is accepted.
            case "pause":
                // ✔ STEP-BASED ACK
                waitingForAck = true;
                stepDispatched = true;
                callback.onPause(step.pauseMs);
                break;

            case "branch":
                waitingForAck = true;
                stepDispatched = true;
                callback.onBranch(step);
                break;

            case "switch_conversation":
                // ❌ لا ينتظر ACK
                callback.onConversationSwitch(step);
                // Advances without waiting and recurses, so consecutive switch steps all run
                // within one next() call.
                index++;
                next();
                break;

            case "switch_back":
                // ❌ لا ينتظر ACK أيضاً
                callback.onConversationBack();
                index++;
                next();
                break;
        }

        // كل الأنواع التي تحتاج ACK (message/pause/branch).
        // switch_* لا تحتاج أي ack و لا يجب أن تؤثر على waitingForAck.
        // ولكن reset index يتم عند تأكيد ACK.
    }


    // يُستدعى عند اكتمال عرض الخطوة الحالية
    public void ackStepConsumed() {

        if (storyEnded) {
            Log.e(TAG, "🚫 ACK ignored. Story ended.");
            return;
        }

        // An acknowledgement that arrives while paused is dropped and waitingForAck stays true, so
        // the same step is still pending after resume().
        if (paused || !waitingForAck) {
            Log.e(TAG, "⚠️ ACK rejected: Engine is paused or not waiting");
            return;
        }

        waitingForAck = false;
        index++; // ✔ هنا فقط نزيد الـ index بعد تأكيد الظهور
        currentStep = null;

        Log.e(TAG, "✅ ACK accepted → index=" + index);

        next();
    }
    /**
     * Clears the wait without moving index, so the following next() dispatches the same step
     * again.
     */
    public void resetAckOnly() {
        waitingForAck = false;
        Log.e(TAG, "🔄 Reset Ack: Staying at index " + index);
    }

    /**
     * Records the chosen path and moves past the branch step without an acknowledgement. For
     * example, a branch at index 4 followed by choose("a") continues at index 5, skipping later
     * steps whose path is not "a".
     */
    public void choose(String currentPath) {

        this.currentPath = currentPath;
        waitingForAck = false;
        index++; // ✔ هنا زدنا الـ index (وداع الاختيارات!)
        next();
    }

    public void clear() {
        paused = true;
        waitingForAck = false;
    }

    public boolean isWaitingForAck() {
        return waitingForAck;
    }

    /**
     * Has the same effect as forceResetAck(), but only acts while waiting.
     */
    public void resetCurrentStep() {
        if (waitingForAck) {
            // لا تزيد الـ index هنا لأنك تريد إعادة محاولة نفس الخطوة إذا فشلت
            waitingForAck = false;
            Log.e(TAG, "🔄 Resetting current step at index: " + index);
        }
    }
    public void forceResetAck() {
        waitingForAck = false;
        Log.e(TAG, "🔄 ACK Reset: Engine is ready to retry current index: " + index);
    }

    public int getIndex() {
        return index;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void markStepDispatched() {

        if (paused) return;

        if (!stepDispatched) {
            stepDispatched = true;
            waitingForAck = true;

            Log.e(TAG, "📦 Step officially dispatched at index " + index);
        }

    }
    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }


    public interface PlaybackListener {
        void onPlaybackStateChanged(boolean paused);
    }
    public boolean isStoryEnded() {
        return storyEnded;
    }

    /**
     * Drops a pending step before pausing, so after resume() a call to next() redispatches the
     * same index instead of waiting for an acknowledgement.
     */
    public void pauseCleanly() {
        if (waitingForAck) {
            Log.e(TAG, "🧹 Cleaning pending step before pause");
            waitingForAck = false;
            stepDispatched = false;
        }
        pause();
    }

    // ===============================
    // CALLBACK
    // ===============================
    public interface Callback {

        void onMessage(StoryStep step);

        void onPause(int ms);

        void onBranch(StoryStep step);

        void onConversationSwitch(StoryStep step);

        void onConversationBack();

        void onStoryEnd();
    }
}
