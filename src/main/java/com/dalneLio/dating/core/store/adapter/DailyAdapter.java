/*
 * Binds a fixed array of daily reward entries to rows. Each row shows the day number, the points
 * to gain, and an icon whose background and image reflect the entry's status. The array is given
 * once in the constructor and read by position in onBindViewHolder, and getItemCount treats a null
 * array as empty.
 */
package com.dalneLio.dating.core.store.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.store.StoreState;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.Holder> {

    private StoreState.DailyItem[] items;

    public DailyAdapter(StoreState.DailyItem[] items) {
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_daily_day, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int pos) {

        StoreState.DailyItem item = items[pos];

        // The day label gets a fixed prefix, and points get a leading plus, so 10 is shown as +10.
        h.tvDay.setText("اليوم " + item.day);
        h.tvPoints.setText("+" + item.points);

        // Only "available" and "claimed" show the coin, on an active or completed background. Any
        // other status string, including an unknown one, falls to the locked background with the
        // lock icon.
        switch (item.status) {
            case "available":
                h.icon.setBackgroundResource(R.drawable.bg_day_active);
                h.icon.setImageResource(R.drawable.ic_coin_small);
                break;

            case "claimed":
                h.icon.setBackgroundResource(R.drawable.bg_day_completed);
                h.icon.setImageResource(R.drawable.ic_coin_small);
                break;

            default:
                h.icon.setBackgroundResource(R.drawable.bg_day_locked);
                h.icon.setImageResource(R.drawable.ic_lock);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * Finds the three views once per inflated row, so binding a recycled row doesn't search the
     * layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {

        TextView tvDay, tvPoints;
        ImageView icon;

        Holder(View v) {
            super(v);
            tvDay = v.findViewById(R.id.tvDay);
            tvPoints = v.findViewById(R.id.tvPoints);
            icon = v.findViewById(R.id.imgIcon);
        }
    }
}
