/*
 * Base activity that, on creation, styles the status and navigation bars for the running API level
 * and builds a loading dialog that subclasses show and hide through helper methods. On API 30 and
 * up the window goes edge to edge. One insets listener pads the first content view and redraws
 * tagged colored bands behind both system bars each time insets arrive. The navigation band color
 * and icon style come from two overridable hooks. Older levels set fixed window bar colors
 * instead, four activity classes keep the platform's default bars, and onDestroy hides the dialog.
 */
package com.dalneLio.dating.common;

import android.app.ProgressDialog;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalneLio.dating.AppActivity;
import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.PhotoViewActivity;
import com.dalneLio.dating.ProfileActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;

public class ActivityBase extends AppCompatActivity implements Constants {

    /**
     * Created during onCreate by initpDialog, so the show and hide helpers dereference null if a
     * subclass calls them before super.onCreate.
     */
    private ProgressDialog pDialog;
    public static final String TAG="ActivityBase";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawSystemBars();
        initpDialog();
    }

    /**
     * Works only on API 35 and up, and pads the whole decor view at the bottom by the navigation
     * bar height while zeroing its other padding. A view keeps a single insets listener, so this
     * replaces the one drawSystemBars installed on the same decor view, and the reverse.
     */
    public void addNavBarPadding() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return;
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setOnApplyWindowInsetsListener((v, insets) -> {
            Insets navBars = insets.getInsets(WindowInsets.Type.navigationBars());
            v.setPadding(0, 0, 0, navBars.bottom); // Apply padding at the bottom
            return insets;
        });
    }


    /* ===================== SYSTEM BARS (EDGE-TO-EDGE SAFE) ===================== */

    private void drawSystemBars() {

        // Exact class comparison, so a subclass of one of these activities is still styled below.
        if (getClass() == MainActivity.class ||
                getClass() == ProfileActivity.class ||
                getClass() == PhotoViewActivity.class
        || getClass() == AppActivity.class) {
            return;
        }

        Window window = getWindow();

        // API 30 and up: the content draws behind the bars, and colored views placed in the decor
        // replace the window bar colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            window.setDecorFitsSystemWindows(false);
            View decorView = window.getDecorView();

            // Runs on every insets dispatch, not just once, so each pass must undo what the
            // previous pass added.
            decorView.setOnApplyWindowInsetsListener((v, insets) -> {

                Insets statusBars = insets.getInsets(WindowInsets.Type.statusBars());
                Insets navBars = insets.getInsets(WindowInsets.Type.navigationBars());

                // Content padding
                View content =
                        ((ViewGroup) decorView.findViewById(android.R.id.content))
                                .getChildAt(0);

                // The first child of the content frame is null until a layout has been set, and
                // then only the scrims are drawn.
                if (content != null) {
                    content.setPadding(
                            0,
                            statusBars.top,
                            0,
                            navBars.bottom
                    );
                }

                // Remove old scrims
                FrameLayout root = (FrameLayout) decorView;
                // Without this, every insets pass would stack another pair of scrims. Walking from
                // the last index down keeps removals from shifting children that have not been
                // checked yet.
                for (int i = root.getChildCount() - 1; i >= 0; i--) {
                    Object tag = root.getChildAt(i).getTag();
                    if ("statusScrim".equals(tag) || "navScrim".equals(tag)) {
                        root.removeViewAt(i);
                    }
                }

                // ===== STATUS BAR SCRIM =====
                View statusScrim = new View(this);
                statusScrim.setTag("statusScrim");
                statusScrim.setBackgroundColor(
                        ContextCompat.getColor(this, R.color.colorPrimary)
                );
                // The band is as tall as the status bar inset (an inset of 63 px gives a 63 px
                // band) and sits at the top-left, which is the FrameLayout default.
                root.addView(
                        statusScrim,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                statusBars.top
                        )
                );

                // ===== NAV BAR SCRIM  =====
                View navScrim = new View(this);
                navScrim.setTag("navScrim");
                // navigationBarColor returns a color resource id, which is resolved to a color
                // value here.
                navScrim.setBackgroundColor(
                        ContextCompat.getColor(this, navigationBarColor())
                );
                // Bottom gravity pins this band to the screen edge with the navigation bar's
                // height; a zero inset gives a zero-height band.
                root.addView(
                        navScrim,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                navBars.bottom,
                                Gravity.BOTTOM
                        )
                );

                // ===== ICON CONTRAST =====
                WindowInsetsController controller = window.getInsetsController();
                // setSystemBarsAppearance takes the value and then the mask, so passing 0 under
                // the light-navigation mask clears that flag and gives light icons.
                if (controller != null) {
                    if (lightNavigationBarIcons()) {
                        // dark icons (for light background)
                        controller.setSystemBarsAppearance(
                                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        );
                    } else {
                        // light icons (for dark background)
                        controller.setSystemBarsAppearance(
                                0,
                                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        );
                    }
                }

                return insets;
            });

            // Triggers the first insets pass so padding and scrims appear without waiting for a
            // layout change.
            decorView.requestApplyInsets();

        }
        // ================= ANDROID 8.x – 10 =================
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 26

            // API 26 to 29: the two hooks are not consulted, and the bars get a fixed primary
            // status color, a white navigation bar and dark navigation icons.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Status bar → your primary color
            window.setStatusBarColor(
                    ContextCompat.getColor(this, R.color.colorPrimary)
            );

            // Navigation bar → white
            window.setNavigationBarColor(
                    ContextCompat.getColor(this, android.R.color.white)
            );

            // Icon contrast control (dark icons on light navigation bar)
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();

            // OR-ing keeps whatever visibility flags are already set on the decor view.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

            decorView.setSystemUiVisibility(flags);
        }
        else {
            // Below API 26 the light-navigation-bar flag does not exist, so the navigation bar is
            // made black to suit its default light icons.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(
                    ContextCompat.getColor(this, R.color.colorPrimary)
            );

            window.setNavigationBarColor(
                    ContextCompat.getColor(this, android.R.color.black)
            );

        }
    }

    // Default true (global)
    protected boolean lightNavigationBarIcons() {
        // Hook read only on API 30 and up; true asks for dark navigation icons and false for light
        // ones.
        return true;
    }

    /**
     * Must return a color resource id, not a color value, because drawSystemBars resolves it with
     * ContextCompat.getColor.
     */
    protected int navigationBarColor() {
        return android.R.color.white; // global default
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would outlive this activity's window.
        hidepDialog();
        super.onDestroy();
    }

    /* ===================== PROGRESS DIALOG ===================== */

    // init def progress dialog
    protected void initpDialog() {
        // Not cancelable, so it stays up until hidepDialog runs.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.msg_loading));
        pDialog.setCancelable(false);
    }

    // showing dialog
    protected void showpDialog() {
        // The isShowing check keeps repeated calls from showing it twice. Any exception from show
        // is printed and swallowed, so the caller is not told whether it appeared.
        if (!pDialog.isShowing()) {
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // dismissing dialog
    protected void hidepDialog() {
        // Does nothing when not showing. Exceptions from dismiss are printed and swallowed so that
        // onDestroy can go on.
        if (pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
