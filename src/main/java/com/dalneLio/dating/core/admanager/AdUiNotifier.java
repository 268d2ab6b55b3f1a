/*
 * Holds one static callback that notifyStateChanged runs, or skips when none is set.
 */
package com.dalneLio.dating.core.admanager;

public class AdUiNotifier {

    private static Runnable listener;

    public static void setListener(Runnable r) {
        listener = r;
    }

    public static void notifyStateChanged() {
        if (listener != null) listener.run();
    }
}
