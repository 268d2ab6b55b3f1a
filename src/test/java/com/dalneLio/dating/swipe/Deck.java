package com.dalneLio.dating.swipe;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.TestEnv;

import org.robolectric.shadows.ShadowDialog;

/** What the swipe tests do on the deck MainActivity shows, the way a user does it. */
final class Deck {

    private Deck() {}

    /** The app's start, up to the first bound card. */
    static MainActivity launch() {
        MainActivity main = TestEnv.launchMain();
        TestEnv.waitFor(() -> !name(main).isEmpty());
        return main;
    }

    static String name(MainActivity main) {
        return ((TextView) main.findViewById(R.id.itemFullname)).getText().toString();
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
    }

    /** Drags the card by fraction of its width (negative = left) and lets go. */
    static void drag(MainActivity main, float fraction) {
        View card = main.findViewById(R.id.swipe_card);
        float x = card.getWidth() / 2f, y = card.getHeight() / 2f, to = x + fraction * card.getWidth();
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Waits until the card shows someone other than before. */
    static void nextCard(MainActivity main, String before) {
        TestEnv.waitFor(() -> !name(main).equals(before));
    }

    /** Opens the card's more sheet. */
    static Dialog more(MainActivity main) {
        click(main, R.id.btn_more);
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the in-app message sheet that is showing. */
    static String message(MainActivity main) {
        return texts(TestEnv.dialog(main, "in_app_message").getView());
    }

    static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
