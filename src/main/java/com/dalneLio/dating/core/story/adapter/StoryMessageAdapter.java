/*
 * Renders a story chat as a RecyclerView of messages: left or right text bubbles, images and
 * stickers, centred time labels, and styled cards. getItemViewType maps each message's messageType
 * and sender to a view-type constant. onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder picks the bind branch by holder class. Whether a message counts as "mine"
 * depends on the id given to setMyUserId, so that id should be set before messages are bound.
 * Messages arrive one at a time through addMessage or all together through setMessages, and taps
 * on images go to the optional OnImageClickListener.
 */
package com.dalneLio.dating.core.story.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.story.StoryMessage;
import com.bumptech.glide.Glide;

public class StoryMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TEXT_LEFT = 1;        // other
    private static final int TYPE_TEXT_RIGHT = 2;       // me
    private static final int TYPE_IMAGE_LEFT = 3;       // other image
    private static final int TYPE_IMAGE_RIGHT = 4;      // me image
    private static final int TYPE_STICKER_LEFT = 5;     // other sticker
    private static final int TYPE_STICKER_RIGHT = 6;    // me sticker
    private static final int TYPE_TIME = 7;             // center time
    private static final int TYPE_CARD = 8;

    private final java.util.List<StoryMessage> items = new java.util.ArrayList<>();
    /**
     * With the default of -1, only messages whose senderId is also -1 are treated as sent by the
     * current user.
     */
    private int myUserId = -1;

    public void setMyUserId(int myUserId) {
        this.myUserId = myUserId;
    }

    public void addMessage(StoryMessage msg) {
        items.add(msg);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        StoryMessage msg = items.get(position);
        // Time and card messages ignore this flag; only the image, sticker and text types use it
        // to pick a side.
        boolean isMe = msg.senderId == myUserId;

        // Type checks run in this order, and any messageType that matches none of them, including
        // null, falls through to a text bubble.
        if ("time".equals(msg.messageType)) {
            return TYPE_TIME;
        }
        if ("card".equals(msg.messageType)) {
            return TYPE_CARD;
        }
        if ("image".equals(msg.messageType)) {
            return isMe ? TYPE_IMAGE_RIGHT : TYPE_IMAGE_LEFT;
        }
        if ("sticker".equals(msg.messageType)) {
            return isMe ? TYPE_STICKER_RIGHT : TYPE_STICKER_LEFT;
        }
        return isMe ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
    }
    private OnImageClickListener imageClickListener;

    public interface OnImageClickListener {
        void onImageClick(String imageUrl);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());


        View view;

        // Left and right variants share one layout and holder; onBindViewHolder sets the side by
        // changing gravity.
        if (viewType == TYPE_IMAGE_LEFT || viewType == TYPE_IMAGE_RIGHT) {
            view = inflater.inflate(
                    R.layout.story_item_message_image,
                    parent,
                    false
            );
            return new ImageVH(view);
        }

        if (viewType == TYPE_STICKER_LEFT || viewType == TYPE_STICKER_RIGHT) {
            view = inflater.inflate(
                    R.layout.story_item_message_sticker,
                    parent,
                    false
            );
            return new StickerVH(view);
        }
        if (viewType == TYPE_TIME) {
            view = inflater.inflate(
                    R.layout.story_item_message_time,
                    parent,
                    false
            );
            return new TimeVH(view);
        }
        if (viewType == TYPE_CARD) {
            view = inflater.inflate(
                    R.layout.story_item_message_card,
                    parent,
                    false
            );
            return new CardVH(view);
        }
        // Text is the fallback layout, which matches the fallback type in getItemViewType.
        view = inflater.inflate(
                R.layout.story_item_message_text,
                parent,
                false
        );
        return new TextVH(view);


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StoryMessage msg = items.get(position);
        // This must match the decision made in getItemViewType, so that the side matches the
        // layout chosen for this position.
        boolean isMe = msg.senderId == myUserId;


        if (holder instanceof ImageVH) {
            ImageVH vh = (ImageVH) holder;



                // No placeholder is set here, so a recycled ImageView can show the old image until
                // Glide replaces the request.
                Glide.with(holder.itemView)
                        .load(msg.imageUrl)
                        .into(vh.image);


            vh.image.setBackgroundResource(
                    isMe
                            ? R.drawable.story_bg_message_right
                            : R.drawable.story_bg_message_left
            );


            // The cast assumes the image's parent in story_item_message_image is a FrameLayout.
            // Gravity then pushes the image to the right for my messages and to the left for
            // others.
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) vh.image.getLayoutParams();
            params.gravity = isMe ? Gravity.RIGHT : Gravity.LEFT;
            vh.image.setLayoutParams(params);
            // The URL is captured from this message, so a recycled holder reports the image it
            // shows now. The listener is read on tap and may be null.
            vh.image.setOnClickListener(v -> {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(msg.imageUrl);
                }
            });
            return;

        }

        if (holder instanceof StickerVH) {
            StickerVH vh = (StickerVH) holder;


            Glide.with(holder.itemView)
                    .load(msg.stickerUrl)
                    .into(vh.sticker);

            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) vh.sticker.getLayoutParams();
            params.gravity = isMe ? Gravity.RIGHT : Gravity.LEFT;
            vh.sticker.setLayoutParams(params);
            return;
        }
        if (holder instanceof TimeVH) {
            TimeVH vh = (TimeVH) holder;
            // Time rows show the message's text as-is and have no side.
            vh.text.setText(msg.text);
            return;
        }
        if (holder instanceof CardVH) {

            CardVH vh = (CardVH) holder;

            // text
            vh.text.setText(msg.text);

            // text color
            if (msg.cardTextColor != null) {
                // Color.parseColor throws on strings it cannot parse, such as an empty string. The
                // catch falls back to black text, the same as when no color is given.
                try {
                    vh.text.setTextColor(Color.parseColor(msg.cardTextColor));
                } catch (Exception e) {
                    vh.text.setTextColor(Color.BLACK);
                }
            } else {
                vh.text.setTextColor(Color.BLACK);
            }

            // card icon
            if (msg.cardIconUrl != null && !msg.cardIconUrl.isEmpty()) {

                vh.icon.setVisibility(View.VISIBLE);

                Glide.with(holder.itemView)
                        .load(msg.cardIconUrl)
                        .into(vh.icon);

                // The tint is cleared in every fallback path, so a recycled icon does not keep the
                // tint from an earlier card.
                if (msg.cardIconTint != null) {
                    try {
                        int tint = Color.parseColor(msg.cardIconTint);
                        vh.icon.setColorFilter(tint);
                    } catch (Exception ignored) {
                        vh.icon.clearColorFilter();
                    }
                } else {
                    vh.icon.clearColorFilter();
                }

            } else {
                vh.icon.setVisibility(View.GONE);
            }

            // background
            GradientDrawable bg = new GradientDrawable();
            // A new drawable is built on each bind. The radius is 16dp converted to pixels, for
            // example 32px at density 2.0.
            bg.setCornerRadius(dp(vh.text, 16));

            // A gradient is used only when both ends are set; it then takes priority over
            // cardColor. If either end fails to parse, the whole background becomes plain white.
            if (msg.cardGradientStart != null && msg.cardGradientEnd != null) {
                try {
                    int start = Color.parseColor(msg.cardGradientStart);
                    int end = Color.parseColor(msg.cardGradientEnd);

                    bg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                    bg.setColors(new int[]{start, end});

                } catch (Exception e) {
                    bg.setColor(Color.WHITE);
                }

            } else {

                if (msg.cardColor != null) {
                    try {
                        bg.setColor(Color.parseColor(msg.cardColor));
                    } catch (Exception e) {
                        bg.setColor(Color.WHITE);
                    }
                } else {
                    bg.setColor(Color.WHITE);
                }
            }

            // border
            if (msg.cardBorderColor != null) {
                // The 1dp border is added only when the color parses; otherwise the card has no
                // stroke.
                try {
                    int border = Color.parseColor(msg.cardBorderColor);
                    bg.setStroke(dp(vh.text, 1), border);
                } catch (Exception ignored) {}
            }

            vh.cardContainer.setBackground(bg);

            // animation
            if (!msg.cardAnimated) {

                // The fade-in plays once per message object, because the flag is set on the model
                // itself. Rebinding the same message, for example after scrolling back, shows the
                // card at whatever alpha it has, with no new animation.
                vh.cardContainer.setAlpha(0f);

                vh.cardContainer.animate()
                        .alpha(1f)
                        .setDuration(550)
                        .start();

                msg.cardAnimated = true;
            }

            return;
        }

        // =========================
        // TEXT
        // =========================
        TextVH vh = (TextVH) holder;

        // Text messages are the only branch without an early return; they reach here because
        // TextVH is the remaining holder type.
        vh.text.setText(msg.text);

        vh.text.setBackgroundResource(
                isMe
                        ? R.drawable.story_bg_message_right
                        : R.drawable.story_bg_message_left
        );


        // As in the image branch, this assumes the bubble sits in a FrameLayout.
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) vh.text.getLayoutParams();

        params.gravity = isMe ? Gravity.RIGHT : Gravity.LEFT;

        // The wide 60dp margin goes on the side away from the bubble's own edge. For example, my
        // messages get 60dp on the left and 8dp on the other sides, so the bubble never spans the
        // full width.
        int margin = dp(vh.text, 8);
        int big = dp(vh.text, 60);

        if (isMe) {
            params.setMargins(big, margin, margin, margin);
        } else {
            params.setMargins(margin, margin, big, margin);
        }

        vh.text.setLayoutParams(params);
    }

    /* ================= ViewHolders ================= */

    static class TextVH extends RecyclerView.ViewHolder {

        TextView text;

        TextVH(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txtMessage);
        }
    }

    static class ImageVH extends RecyclerView.ViewHolder {
        ImageView image;
        ImageVH(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgMessage);
        }
    }

    static class StickerVH extends RecyclerView.ViewHolder {
        ImageView sticker;
        StickerVH(View itemView) {
            super(itemView);
            sticker = itemView.findViewById(R.id.imgSticker);
        }
    }

    static class TimeVH extends RecyclerView.ViewHolder {
        TextView text;


        TimeVH(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txtTime);
        }
    }
    static class CardVH extends RecyclerView.ViewHolder {

        TextView text;
        View cardContainer;
        ImageView icon;

        CardVH(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.txtCard);
            cardContainer = itemView.findViewById(R.id.cardContainer);
            icon = itemView.findViewById(R.id.imgCardIcon);
        }
    }

    /**
     * It can be set or cleared at any time; image rows read it when tapped.
     */
    public void setOnImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
    /**
     * Replaces the whole list in one refresh. The list's contents are copied into items, so later
     * changes to the caller's list are not seen.
     */
    public void setMessages(java.util.List<StoryMessage> messages) {
        items.clear();
        items.addAll(messages);
        notifyDataSetChanged();
    }
    /**
     * Converts dp to pixels and truncates, for example 8dp at density 2.625 gives 21px.
     */
    private int dp(View v, int dp) {
        return (int) (dp * v.getResources().getDisplayMetrics().density);
    }
}
