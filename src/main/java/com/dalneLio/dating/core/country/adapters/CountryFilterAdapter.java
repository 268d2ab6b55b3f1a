/*
 * Renders a country-filter list from a mixed list: a String starting with "__ALL__" becomes the
 * all-countries row, any other String becomes a section header, and every other element is cast to
 * Country. The adapter keeps the selected code itself, so a tap updates selectedCode, rebinds
 * every row to move the indicator, then reports the code to the listener. A country that is
 * premium while the user is not is dimmed and badged, and a tap on it reports a
 * "__LOCKED__:"-prefixed code instead of selecting it; for example, a locked "SA" sends
 * "__LOCKED__:SA".
 */
package com.dalneLio.dating.core.country.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.country.models.Country;
import com.dalneLio.dating.core.country.utils.CountryManager;

import java.util.List;

public class CountryFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ALL = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    private final Context context;
    /**
     * Elements must be Strings or Country instances, because any other type would fail the Country
     * cast in onBindViewHolder. The list reference is kept as passed, so if the caller changes it,
     * the adapter must be notified before the change shows.
     */
    private final List<Object> items;
    /**
     * Compared with CountryManager.ALL_COUNTRIES for the all row and with Country.getCode() for
     * country rows, using case-sensitive equals.
     */
    private String selectedCode;
    private final boolean isPremiumUser;
    private final OnCountrySelectedListener listener;

    public interface OnCountrySelectedListener {
        void onCountrySelected(String code);
    }

    public CountryFilterAdapter(Context context, List<Object> items, String selectedCode, boolean isPremium, OnCountrySelectedListener listener) {
        this.context = context;
        this.items = items;
        this.selectedCode = selectedCode;
        this.isPremiumUser = isPremium;
        this.listener = listener;
    }

    public void filter(String query) {
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The prefix check must run before the plain String check, or the all row would be
        // rendered as a header.
        if (item instanceof String && ((String) item).startsWith("__ALL__")) return TYPE_ALL;
        if (item instanceof String) return TYPE_HEADER;
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ALL) {
            return new AllViewHolder(inflater.inflate(R.layout.item_country_all, parent, false));
        } else if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_country_header, parent, false));
        } else {
            return new CountryViewHolder(inflater.inflate(R.layout.item_country, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        if (holder instanceof AllViewHolder) {
            AllViewHolder allViewHolder = (AllViewHolder) holder;
            // The row counts as selected only when the code is exactly "ALL"; null or any other
            // code hides the indicator with INVISIBLE, which keeps its space in the layout.
            boolean isSelected = CountryManager.ALL_COUNTRIES.equals(selectedCode);
            allViewHolder.indicator.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            allViewHolder.itemView.setSelected(isSelected);
            allViewHolder.itemView.setOnClickListener(v -> {
                 selectedCode = CountryManager.ALL_COUNTRIES;
                 // A full rebind is needed because the previously selected row, wherever it is,
                 // must hide its indicator.
                 notifyDataSetChanged();
                 listener.onCountrySelected(CountryManager.ALL_COUNTRIES);
            });

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.header.setText((String) item);

        } else if (holder instanceof CountryViewHolder) {
            CountryViewHolder countryHolder = (CountryViewHolder) holder;
            Country country = (Country) item;
            boolean isSelected = country.getCode().equals(selectedCode);
            // A row is locked when the country is premium and the user is not; a free country, or
            // any country for a premium user, stays selectable.
            boolean isLocked = country.isPremium() && !isPremiumUser;

            countryHolder.name.setText(country.getNameAr());

            // Looks up a drawable named by the lowercased code, for example "MA" gives "ma";
            // getIdentifier returns 0 when no such drawable exists, and that selects the
            // placeholder.
            int resId = context.getResources().getIdentifier(country.getFlagResourceName(), "drawable", context.getPackageName());
            if (resId != 0) {
                countryHolder.flag.setImageResource(resId);
            } else {
                countryHolder.flag.setImageResource(R.drawable.ic_flag_placeholder);
            }

            countryHolder.badgeUser.setVisibility(country.isUserCountry() ? View.VISIBLE : View.GONE);
            countryHolder.badgePro.setVisibility(isLocked ? View.VISIBLE : View.GONE);
            countryHolder.indicator.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            countryHolder.itemView.setSelected(isSelected);
            countryHolder.itemView.setAlpha(isLocked ? 0.5f : 1.0f);

            // isLocked and country are captured at each bind, so a recycled view gets a new
            // listener that matches its current row.
            countryHolder.itemView.setOnClickListener(v -> {
                if (isLocked) {
                    // A locked tap leaves selectedCode and the rows unchanged, and the prefixed
                    // code lets the listener tell this case apart from a real selection.
                    listener.onCountrySelected("__LOCKED__:" + country.getCode());
                    return;
                }
                selectedCode = country.getCode();
                notifyDataSetChanged();
                listener.onCountrySelected(country.getCode());
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AllViewHolder extends RecyclerView.ViewHolder {
        View indicator;
        AllViewHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.view_indicator);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        HeaderViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.tv_header);
        }
    }

    /**
     * Views are looked up once per holder and reused on every bind; an id missing from
     * item_country leaves its field null.
     */
    static class CountryViewHolder extends RecyclerView.ViewHolder {
        ImageView flag;
        TextView name;
        View indicator, badgePro, badgeUser;
        CountryViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.iv_flag);
            name = itemView.findViewById(R.id.tv_country_name);
            indicator = itemView.findViewById(R.id.view_indicator);
            badgePro = itemView.findViewById(R.id.badge_pro);
            badgeUser = itemView.findViewById(R.id.badge_user);
        }
    }
}
