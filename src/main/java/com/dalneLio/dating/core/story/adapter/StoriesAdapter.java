/*
 * Shows a list of story cards in a RecyclerView, each with a title, a description, a Glide-loaded
 * cover image and an icon that is visible only for some stories. Callers append pages of items
 * with addItems or reset with clear, and the adapter inflates item_story_card and binds each row
 * through ViewHolder. A tap on a card goes to the listener set with setListener.
 */
package com.dalneLio.dating.core.story.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.story.models.StoryItem;
import com.bumptech.glide.Glide;

public class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.ViewHolder> {

    private final Context context;
    /**
     * Backing list for the rows. Adapter positions index straight into it, so it must change only
     * through addItems or clear, which also send the matching notifications.
     */
    private final java.util.List<StoryItem> items = new java.util.ArrayList<>();

    public interface OnStoryClickListener {
        void onStoryClick(StoryItem story);
    }

    /**
     * Optional tap callback. It may be null or replaced at any time, because it is read when a tap
     * happens, not when the row is bound.
     */
    private OnStoryClickListener listener;

    public void setListener(OnStoryClickListener listener) {
        this.listener = listener;
    }

    public StoriesAdapter(Context context) {
        this.context = context;
    }

    // ---------------------------
    // Public API
    // ---------------------------

    public void addItems(java.util.List<StoryItem> newItems) {
        // The new rows start at the old size. For example, 10 existing items plus 5 new ones send
        // an insert of 5 at position 10, so rows already shown are not rebound.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void clear() {
        items.clear();
        // A full refresh is used because every row is removed at once.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_story_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgCover;
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtDescription;
        TextView txtMeta;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgCover = itemView.findViewById(R.id.imgCover);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDescription = itemView.findViewById(R.id.txtDescription);
        }

        /**
         * Runs again each time a recycled holder is reused, so every view it touches is reset for
         * the new item.
         */
        void bind(StoryItem item) {

            txtTitle.setText(item.title);
            txtDescription.setText(item.description);


            // The placeholder shows while the image loads and again if loading fails. Loading into
            // a recycled ImageView lets Glide replace any request still pending from the item the
            // holder showed before.
            Glide.with(imgCover)
                    .load(item.storyImage)
                    .placeholder(R.drawable.story_placeholder)
                    .error(R.drawable.story_placeholder)
                    .centerCrop()
                    .into(imgCover);


            // Only a storyteller value of exactly 1 shows the icon. Any other value hides it with
            // GONE, so it takes no space.
            if (item.storyteller == 1) {
                imgIcon.setVisibility(View.VISIBLE);
            } else {
                imgIcon.setVisibility(View.GONE);
            }

            // The lambda captures this row's item. Setting it again on each bind makes a recycled
            // row report the story it shows now.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onStoryClick(item);
                }
            });
        }
    }
}
