package com.dalneLio.dating.core.inappmessage.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.dalneLio.dating.core.inappmessage.listener.InAppMessageListener;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.ui.renderer.InAppMessageBottomSheet;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Single app-wide queue that shows in-app messages one at a time as bottom sheets. It skips
 * repeated ids and keeps showings at least 1200 ms apart.
 */
public class InAppMessageManager {

    private static final String TAG = "InAppMessageManager";

    // حداقل فاصله زمانی بین دو نمایش
    private static final long MIN_INTERVAL_MS = 1200;

    // پنجره جلوگیری از تکرار (5 دقیقه)
    private static final long DEDUP_WINDOW_MS = 5 * 60 * 1000;

    private static InAppMessageManager instance;

    private final Queue<InAppMessage> messageQueue = new LinkedList<>();
    /**
     * Maps a message id to the time it was last shown. cleanupDedup prunes old entries.
     */
    private final Map<String, Long> recentlyShown = new LinkedHashMap<>();

    private InAppMessageListener listener;
    /**
     * Remembered so the next queued message can be shown after the current one finishes. Held
     * weakly, so a destroyed activity is not kept alive by this app-wide queue.
     */
    private WeakReference<Activity> lastActivity;

    private boolean isShowing = false;
    private long lastShownTime = 0;

    private InAppMessageManager() {}

    public static synchronized InAppMessageManager getInstance() {
        if (instance == null) {
            instance = new InAppMessageManager();
        }
        return instance;
    }

    public void setListener(InAppMessageListener listener) {
        this.listener = listener;
    }

    // =========================================================
    // ENTRY POINT
    // =========================================================
    public void show(Activity activity, InAppMessage message) {

        if (activity == null) {
            Log.w(TAG, "Activity is null, message ignored");
            return;
        }

        // Stored before the validity check. onMessageFinished checks the activity again before
        // using it.
        this.lastActivity = new WeakReference<>(activity);

        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w(TAG, "Activity not valid, message ignored");
            return;
        }

        try {
            long now = System.currentTimeMillis();

            cleanupDedup(now);

            // جلوگیری از نمایش تکراری
            if (message.getId() != null) {
                // Messages without an id are never deduplicated. For example, an id shown at t=0
                // is ignored at t=299,999 ms and allowed at t=300,000.
                Long lastShown = recentlyShown.get(message.getId());
                if (lastShown != null && (now - lastShown) < DEDUP_WINDOW_MS) {
                    return;
                }
                // The same id already waiting in the queue is not queued twice.
                for (InAppMessage queued : messageQueue) {
                    if (message.getId().equals(queued.getId())) return;
                }
            }

            // کنترل فاصله زمانی بین پیام‌ها
            if (now - lastShownTime < MIN_INTERVAL_MS) {
                // Too soon after the last showing. The message waits in the queue until the
                // interval has passed (or a finished message shows it first).
                messageQueue.offer(message);
                new Handler(Looper.getMainLooper()).postDelayed(
                        this::showNextIfHostAlive, MIN_INTERVAL_MS - (now - lastShownTime));
                return;
            }

            // Offered, then polled, so messages already waiting are shown first.
            messageQueue.offer(message);
            showNext(activity);

        } catch (Exception e) {
            // A null message or any other failure is logged and the message is dropped.
            Log.e(TAG, "Error while showing InAppMessage", e);
        }
    }

    // =========================================================
    // INTERNAL
    // =========================================================

    private void showNext(Activity activity) {

        // Only one sheet at a time. The next one is shown from onMessageFinished.
        if (isShowing) return;

        if (messageQueue.isEmpty()) return;

        InAppMessage message = messageQueue.poll();
        if (message == null) return;

        isShowing = true;
        // Set before the activity check, so a discarded message still starts the 1200 ms interval.
        lastShownTime = System.currentTimeMillis();

        try {
            if (!(activity instanceof FragmentActivity)) {
                // The polled message is discarded when the host is not a FragmentActivity.
                isShowing = false;
                return;
            }

            FragmentActivity fa = (FragmentActivity) activity;

            InAppMessageBottomSheet sheet = InAppMessageBottomSheet.newInstance(message);

            if (message.getId() != null) {
                // Recorded before show(), so a show that throws still blocks the same id for five
                // minutes.
                recentlyShown.put(message.getId(), System.currentTimeMillis());
            }

            sheet.show(fa.getSupportFragmentManager(), "in_app_message");

        } catch (Exception e) {
            Log.e(TAG, "Error while showing InAppMessage", e);
            isShowing = false;
            if (((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
                // The host is stopped: the message waits at the head of the queue for the next
                // showing.
                ((LinkedList<InAppMessage>) messageQueue).addFirst(message);
            } else {
                // The message itself cannot be shown: it is dropped and the queue moves on.
                showNextIfHostAlive();
            }
        }
    }

    // =========================================================
    // CALLBACKS FROM UI
    // =========================================================

    public void notifyAction(InAppMessage message, String actionId) {
        if (listener != null) {
            listener.onActionClicked(message, actionId);
        }
        // The listener runs first, then the queue advances.
        onMessageFinished();
    }

    public void notifyDismiss(InAppMessage message) {
        if (listener != null) {
            listener.onDismissed(message);
        }
        onMessageFinished();
    }

    private void onMessageFinished() {
        isShowing = false;
        showNextIfHostAlive();
    }

    private void showNextIfHostAlive() {
        // The next message is shown only while the last host is alive. Otherwise it stays queued.
        Activity host = lastActivity != null ? lastActivity.get() : null;
        if (host != null && !host.isFinishing() && !host.isDestroyed()) {
            showNext(host);
        }
    }

    private void cleanupDedup(long now) {

        Iterator<Map.Entry<String, Long>> iterator =
                recentlyShown.entrySet().iterator();

        while (iterator.hasNext()) {
            // Strictly greater, so an entry exactly 300,000 ms old survives this pass. show()
            // still lets that id through because its check is strict less-than.
            if (now - iterator.next().getValue() > DEDUP_WINDOW_MS) {
                iterator.remove();
            }
        }
    }
}
