/*
 * Exercises the country filter dialog opened from MainActivity's filter button: its order into
 * sections, the paid badge and lock on some countries, search by code, applying a choice and
 * resetting it. The user's country is planted in the country_filter_prefs store before launch, and
 * an applied choice ends up in CountryManager, after which the deck reloads from the stub server
 * with that filter. The helpers lay the dialog's RecyclerView out at a fixed large size so that
 * rows far down the list have view holders to inspect.
 */
package com.dalneLio.dating.core.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.MainActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.ServerTest;
import com.dalneLio.dating.TestEnv;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.core.country.utils.CountryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** C1: the country filter from MainActivity, with the account's free countries, and the deck it filters. */
@RunWith(RobolectricTestRunner.class)
public class CountryFilterTest extends ServerTest {

    /**
     * Idles the main looper for 100 ms so pending list changes land, then measures and lays out by
     * hand; without a layout pass, findViewHolderForAdapterPosition can return null.
     */
    private static RecyclerView list(Dialog dialog) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = dialog.findViewById(R.id.rv_countries);
        // Rows below the 6000 pixel height get no view holder, so this height bounds the highest
        // position that can be read; the test reads up to position 24.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 6000);
        return rv;
    }

    private static View row(Dialog dialog, int position) {
        // Each call lays the list out again, so a row read after a click or a search reflects the
        // adapter's current items.
        return list(dialog).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(Dialog dialog, int position) {
        View row = row(dialog, position);
        TextView text = row.findViewById(R.id.tv_country_name);
        // Header rows carry tv_header instead of tv_country_name; a row with neither is reported
        // as "ALL", which is how position 0 is recognised.
        if (text == null) text = row.findViewById(R.id.tv_header);
        return text == null ? "ALL" : text.getText().toString();
    }

    private static String name(MainActivity main) {
        return ((TextView) main.findViewById(R.id.itemFullname)).getText().toString();
    }

    @Test
    public void ordersCountriesLocksPaidOnesAndAppliesTheChoice() {
        // Storing DE as the user's country before launch gives Germany its own section near the
        // top, ahead of the Arab countries.
        App.getInstance().getSharedPreferences("country_filter_prefs", Context.MODE_PRIVATE).edit()
                .putString("user_country_code", "DE").commit();
        MainActivity main = TestEnv.launchMain();
        TestEnv.waitFor(() -> name(main).equals("سارة"));
        main.findViewById(R.id.btn_country_filter).performClick();
        // getLatestDialog returns the filter dialog only if no other dialog was shown after the
        // click.
        Dialog dialog = ShadowDialog.getLatestDialog();

        // All, then the user's country (free as the user's), then the Arab countries, then the rest.
        assertEquals("ALL", name(dialog, 0));
        assertEquals(main.getString(R.string.country_section_user), name(dialog, 1));
        assertEquals("ألمانيا", name(dialog, 2));
        assertEquals(main.getString(R.string.country_section_arabic), name(dialog, 3));
        assertEquals("المغرب", name(dialog, 4));
        // Position 24 is the world header, so positions 4 to 23 hold the Arab section's twenty
        // countries.
        assertEquals(main.getString(R.string.country_section_world), name(dialog, 24));
        assertEquals(R.drawable.de, shadowOf(((ImageView) row(dialog, 2).findViewById(R.id.iv_flag))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(dialog, 2).findViewById(R.id.badge_pro).getVisibility());
        // SA at position 5 shows no badge while AE at position 6 shows one: within the Arab
        // section some countries are free and some need premium.
        assertEquals(View.GONE, row(dialog, 5).findViewById(R.id.badge_pro).getVisibility()); // SA, free
        assertEquals(View.VISIBLE, row(dialog, 6).findViewById(R.id.badge_pro).getVisibility()); // AE

        // A locked country is refused: the toast says why and the choice stays.
        TextView apply = dialog.findViewById(R.id.btn_apply);
        String before = apply.getText().toString();
        // A click on the locked row must leave the apply button's text, and so the pending choice,
        // as it was.
        row(dialog, 6).performClick();
        assertEquals(main.getString(R.string.country_premium_required), ShadowToast.getTextOfLatestToast());
        assertEquals(before, apply.getText().toString());

        // Search by code: only Saudi Arabia, with no section headers.
        ((EditText) dialog.findViewById(R.id.et_search)).setText("sa");
        // The search for "sa" narrows the adapter to a single item with no header rows, so Saudi
        // Arabia sits at position 0.
        assertEquals(1, list(dialog).getAdapter().getItemCount());
        assertEquals("السعودية", name(dialog, 0));
        row(dialog, 0).performClick();
        assertEquals(main.getString(R.string.country_show_members, "السعودية"), apply.getText().toString());
        apply.performClick();
        assertFalse(dialog.isShowing());
        // Applying closes the dialog, stores the code in CountryManager, and toasts the chosen
        // country's name.
        assertEquals("SA", CountryManager.getInstance(main).getSelectedCountry());
        assertEquals("السعودية", ShadowToast.getTextOfLatestToast());
        // The deck starts again with Saudi Arabia's one member, then has no one left.
        TestEnv.waitFor(() -> name(main).equals(server.state().profile(11).get("fullname")));
        // One dislike uses up the filtered deck, which then shows the empty state rather than
        // members of other countries.
        main.findViewById(R.id.btn_dislike).performClick();
        TestEnv.waitFor(() -> main.findViewById(R.id.empty_state_container).getVisibility() == View.VISIBLE);

        // Reopened, it starts from the saved choice; reset goes back to all countries.
        main.findViewById(R.id.btn_country_filter).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Position 5 is the saved SA row, now marked as selected when the dialog opens again.
        assertTrue(row(dialog, 5).isSelected());
        // Reset switches the pending choice to all countries, which the apply text reflects; apply
        // then stores ALL_COUNTRIES.
        dialog.findViewById(R.id.btn_reset).performClick();
        assertEquals(main.getString(R.string.country_show_all),
                ((TextView) dialog.findViewById(R.id.btn_apply)).getText().toString());
        dialog.findViewById(R.id.btn_apply).performClick();
        assertEquals(CountryManager.ALL_COUNTRIES, CountryManager.getInstance(main).getSelectedCountry());
        // With the filter cleared, the deck starts again from the first profile and leaves the
        // empty state.
        TestEnv.waitFor(() -> name(main).equals("سارة"));
        assertEquals(View.GONE, main.findViewById(R.id.empty_state_container).getVisibility());
    }
}
