/*
 * Runs the app under Robolectric against StubServer and captures its first screen. It waits until
 * the itemFullname text is filled, prints every visible non-empty text in the view tree, and draws
 * the decor view into a bitmap saved as a PNG. The server is stopped in finally, so a failed wait
 * still frees it.
 */
package com.dalneLio.dating;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.StubServer;

/**
 * The README's start command (build/start.sh): the stub server, then the app from its launcher;
 * prints what the first screen shows and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = TestEnv.startServer();
        try {
            MainActivity main = TestEnv.launchMain();
            // The screen is captured only after the name field has text.
            TestEnv.waitFor(() -> ((TextView) main.findViewById(R.id.itemFullname)).getText().length() > 0);
            View root = main.getWindow().getDecorView();
            System.out.println("=== First screen: " + main.getClass().getSimpleName());
            print(root);
            // NATIVE graphics mode makes this draw produce real pixels; the size follows the
            // w411dp-h891dp qualifier.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // The quality of 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== Screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is not visible skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Walks the children depth first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
