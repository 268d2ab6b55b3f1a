/*
 * Shows a bottom-anchored dialog for choosing a country filter, listing countries from
 * CountryManager with an All row, section headers and live search. The adapter holds one mutable
 * list, filteredList, which filterList and rebuildList refill in place so the adapter always reads
 * the current rows. Tapping a country only changes pendingCode and the apply button label; nothing
 * is stored until apply. Apply saves the code in CountryManager, reports the code and Arabic name
 * to the listener, and closes the dialog. Codes the adapter sends with the __LOCKED__: prefix only
 * show an upgrade toast.
 */
package com.dalneLio.dating.core.country;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.country.adapters.CountryFilterAdapter;
import com.dalneLio.dating.core.country.models.Country;
import com.dalneLio.dating.core.country.utils.CountryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * CountryFilterDialog — نافذة اختيار الدولة
 *
 * الأجزاء:
 *   1. شريط البحث في الأعلى
 *   2. قسم "دولتك" (إذا متوفرة)
 *   3. قسم "عربية"
 *   4. قسم "عالمية"
 *   5. زر "تطبيق" في الأسفل مع اسم الدولة
 *
 * السلوك:
 *   - البحث يصفّي الأعلام في الوقت الفعلي
 *   - الاختيار يظهر عند "تطبيق" فقط
 */
public class CountryFilterDialog extends Dialog implements CountryFilterAdapter.OnCountrySelectedListener {

    private final OnFilterAppliedListener applyListener;
    private final boolean isPremiumUser;

    private CountryManager countryManager;
    private String pendingCode; // الكود المختار مؤقتاً (لم يُطبَّق بعد)

    private List<Object> fullList;    // القائمة الكاملة (مع العناوين)
    /**
     * This is the same instance the adapter holds. It must be cleared and refilled rather than
     * replaced, or the adapter would keep drawing the old rows.
     */
    private List<Object> filteredList; // القائمة بعد البحث
    private CountryFilterAdapter adapter;
    private RecyclerView rv;
    /**
     * Detected once in onCreate and reused for every rebuild, so the user section does not change
     * while the dialog is open.
     */
    private String userCountryCode;

    // ==================== Callback ====================
    public interface OnFilterAppliedListener {
        void onFilterApplied(String countryCode, String countryName);
    }

    public CountryFilterDialog(Context context,
                               boolean isPremium,
                               OnFilterAppliedListener listener) {
        super(context, R.style.CountryFilterDialogTheme);
        this.isPremiumUser  = isPremium;
        this.applyListener  = listener;
    }

    // ==================== Lifecycle ====================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_country_filter, null);
        setContentView(root);

        // عرض النافذة كـ Bottom Sheet
        Window window = getWindow();
        // Full width, wrapped height, bottom gravity and zero decor padding make the dialog sit
        // flush against the bottom edge.
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
        }

        countryManager  = CountryManager.getInstance(getContext());
        userCountryCode = countryManager.detectUserCountry();
        // Starts from the saved choice, so pressing apply without a tap re-saves the current
        // filter.
        pendingCode     = countryManager.getSelectedCountry();

        // بناء القائمة الكاملة
        fullList     = buildDisplayList(userCountryCode, null);
        filteredList = new ArrayList<>(fullList);

        // RecyclerView
        rv = root.findViewById(R.id.rv_countries);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CountryFilterAdapter(getContext(), filteredList, pendingCode, isPremiumUser,
                this);
        rv.setAdapter(adapter);

        // شريط البحث — يصفي في الوقت الفعلي
        EditText etSearch = root.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is trimmed, so whitespace-only input counts as empty and restores the
                // sectioned list.
                filterList(s.toString().trim());
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // زر تطبيق
        root.findViewById(R.id.btn_apply).setOnClickListener(v -> applyAndDismiss());

        // زر إغلاق
        root.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());

        // زر إعادة ضبط
        root.findViewById(R.id.btn_reset).setOnClickListener(v -> {
            // Reset selects all countries and installs a fresh adapter, because the current one
            // was built with the old code. rebuildList(null) then restores the unfiltered,
            // sectioned rows, while any text in the search field stays as typed.
            pendingCode = CountryManager.ALL_COUNTRIES;
            adapter = new CountryFilterAdapter(getContext(), filteredList, pendingCode, isPremiumUser, this);
            rv.setAdapter(adapter);
            rebuildList(null); // إعادة بناء القائمة بدون فلتر
            updateApplyButton();
        });
    }

    // ==================== ترتيب العرض ====================

    /**
     * يبني قائمة العرض مع العناوين:
     * ___header___ دولتك (إذا موجودة ولم يتم البحث)
     * [دولة دولتك]
     * ___header___ عربية
     * [الدول العربية]
     * ___header___ دول أخرى
     * [الدول العالمية]
     *
     * عند البحث: يُعرض مباشرة بدون عناوين
     */
    private List<Object> buildDisplayList(String userCode, String searchQuery) {
        // Rows mix three kinds of item. The All row is a String carrying the __ALL__ prefix,
        // headers are plain Strings, and countries are Country objects, so rendering must tell
        // them apart by type and prefix.
        List<Object> display = new ArrayList<>();
        // أضف "الكل" في أعلى القائمة عند عدم البحث أو عند تطابقه مع البحث
        if (searchQuery == null || searchQuery.isEmpty() ||
                getContext().getString(R.string.country_all).contains(searchQuery) ||
                "all".contains(searchQuery.toLowerCase())) {
            // The All row is kept with no query, or when the query appears in the localized All
            // label or in "all". For example, "L" lowercases to "l" and keeps it, while "x" drops
            // it.
            display.add("__ALL__" + getContext().getString(R.string.country_all));
        }
        // Group order depends on getSortedCountries, because a header is inserted just before the
        // first country of its group as the loop meets it.
        List<Country> sorted = countryManager.getSortedCountries(userCode);

        if (searchQuery != null && !searchQuery.isEmpty()) {
            // بحث: أضف مباشرة بدون عناوين
            for (Country c : sorted) {
                // Search matches the Arabic name exactly as typed, or the code ignoring case, so
                // "eg" matches a code such as "EG". Countries matched by search are listed without
                // headers.
                if (c.getNameAr().contains(searchQuery) ||
                        c.getCode().toLowerCase().contains(searchQuery.toLowerCase())) {
                    display.add(c);
                }
            }
        } else {
            // بدون بحث: أضف مع العناوين
            boolean userHeaderAdded   = false;
            boolean arabicHeaderAdded = false;
            boolean worldHeaderAdded  = false;

            for (Country c : sorted) {
                // isUserCountry is tested before isArabic, so a country that is both appears only
                // in the user section.
                if (c.isUserCountry()) {
                    // Each flag allows one header per group. If the sorted order interleaved
                    // groups, an Arabic country A, a world country W and then an Arabic country B
                    // would give: Arabic header, A, world header, W, B, so B would sit under the
                    // world header.
                    if (!userHeaderAdded) {
                        display.add(getContext().getString(R.string.country_section_user));
                        userHeaderAdded = true;
                    }
                    display.add(c);
                } else if (c.isArabic()) {
                    if (!arabicHeaderAdded) {
                        display.add(getContext().getString(R.string.country_section_arabic));
                        arabicHeaderAdded = true;
                    }
                    display.add(c);
                } else {
                    if (!worldHeaderAdded) {
                        display.add(getContext().getString(R.string.country_section_world));
                        worldHeaderAdded = true;
                    }
                    display.add(c);
                }
            }
        }
        return display;
    }

    // ==================== فلترة في الوقت الفعلي ====================
    private void filterList(String query) {
        // Refilled in place so the adapter's reference stays valid; notifyDataSetChanged then
        // redraws every row.
        filteredList.clear();
        filteredList.addAll(buildDisplayList(userCountryCode, query));
        adapter.notifyDataSetChanged();
    }

    /**
     * Does the same refill as filterList; reset calls it with null to bring the headers back.
     */
    private void rebuildList(String query) {
        filteredList.clear();
        filteredList.addAll(buildDisplayList(userCountryCode, query));
        adapter.notifyDataSetChanged();
    }

    // ==================== عند الاختيار ====================
    @Override
    public void onCountrySelected(String code) {
        // A locked code leaves pendingCode and the button label untouched.
        if (code.startsWith("__LOCKED__:")) {
            // دولة مقفولة — اقتراح ترقية
            showUpgradePrompt();
            return;
        }
        pendingCode = code;
        updateApplyButton();
    }

    private void updateApplyButton() {
        TextView btn = findViewById(R.id.btn_apply);
        // findViewById returns null before the content view is set, hence the early return.
        if (btn == null) return;
        if (CountryManager.ALL_COUNTRIES.equals(pendingCode)) {
            btn.setText(getContext().getString(R.string.country_show_all));
        } else {
            // An unknown code leaves the button's previous label in place.
            Country c = countryManager.getCountryByCode(pendingCode);
            if (c != null) {
                btn.setText(getContext().getString(R.string.country_show_members, c.getNameAr()));
            }
        }
    }

    // ==================== تطبيق ====================
    private void applyAndDismiss() {
        countryManager.saveSelectedCountry(pendingCode);
        // The name is the All label for all countries, the Arabic name for a known code, or an
        // empty string for an unknown code. For a known code getCountryByCode is called twice.
        String name = CountryManager.ALL_COUNTRIES.equals(pendingCode)
                ? getContext().getString(R.string.country_all)
                : (countryManager.getCountryByCode(pendingCode) != null
                ? countryManager.getCountryByCode(pendingCode).getNameAr()
                : "");
        if (applyListener != null) applyListener.onFilterApplied(pendingCode, name);
        // Dismissed only after the listener has run, so the listener still sees the dialog open.
        dismiss();
    }

    // ==================== ترقية ====================
    private void showUpgradePrompt() {
        // Only a long toast is shown; the dialog stays open and the pending choice is unchanged.
        android.widget.Toast.makeText(getContext(),
                getContext().getString(R.string.country_premium_required),
                android.widget.Toast.LENGTH_LONG).show();
    }

    // ==================== Static helper ====================
    public static void show(Context context, boolean isPremium, OnFilterAppliedListener listener) {
        // Builds a new dialog on each call, and its onCreate reloads the saved selection.
        new CountryFilterDialog(context, isPremium, listener).show();
    }
}
