/*
 * Shows one InAppMessage in a bottom sheet. newInstance stores the message in the fragment
 * arguments, and onViewReady reads it back when the base class reports the view ready. It hands
 * the message and its dismiss policy to the inherited currentMessage and dismissPolicy fields,
 * then fills the title, body, image, up to two action buttons and a type-based icon. The close
 * button is shown only for the USER_DISMISS policy. A tap on an action button goes through
 * onAction, which reports the chosen action id to the InAppMessageManager singleton, clears
 * currentMessage and closes the sheet.
 */
package com.dalneLio.dating.core.inappmessage.ui.renderer;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.model.MessageAction;
import com.dalneLio.dating.core.inappmessage.model.MessageDismissPolicy;
import com.dalneLio.dating.core.inappmessage.model.MessageSubType;
import com.dalneLio.dating.core.inappmessage.model.MessageType;
import com.dalneLio.dating.core.inappmessage.ui.base.BaseInAppBottomSheet;
import com.bumptech.glide.Glide;

import java.io.Serializable;

/**
 * Concrete implementation of in-app messages using a Bottom Sheet.
 * <p>
 * This class serves as the specific renderer for {@link InAppMessage} objects
 * shown in a bottom sheet. It extends {@link BaseInAppBottomSheet} and manages
 * the specific layout and view-binding logic for this UI element.
 */
public class InAppMessageBottomSheet extends BaseInAppBottomSheet {

    /**
     * Bundle key under which newInstance stores the message and onViewReady reads it back, so both
     * sides must use the same key.
     */
    private static final String KEY_MESSAGE = "key_message";
    private InAppMessage message;
    /**
     * Factory to use instead of the constructor. The message travels as a Serializable argument,
     * so Android keeps it with the fragment's arguments when the fragment is recreated.
     * onViewReady closes the sheet at once if the argument is absent or is not an InAppMessage.
     */
    public static InAppMessageBottomSheet newInstance(InAppMessage message) {
        InAppMessageBottomSheet sheet = new InAppMessageBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MESSAGE, message);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inapp_message_base_bottom_sheet;
    }

    @Override
    protected void onViewReady(View view) {

        // With no arguments, or with a value of another type, there is nothing to render. The
        // sheet closes before any view is touched, and dismissAllowingStateLoss lets this happen
        // even after instance state has been saved.
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            return;
        }

         Serializable obj = getArguments().getSerializable(KEY_MESSAGE);
        if (!(obj instanceof InAppMessage)) {
            dismissAllowingStateLoss();
            return;
        }

         message = (InAppMessage) obj;
        currentMessage = message;
        dismissPolicy = message.getDismissPolicy();
        View btnClose = view.findViewById(R.id.btnCloseContainer);
        // Only USER_DISMISS gets a tappable close button. Every other policy hides it, so the user
        // cannot close the sheet from this button.
        if (dismissPolicy ==  MessageDismissPolicy.USER_DISMISS) {
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(v -> dismissAllowingStateLoss());
        } else {
            btnClose.setVisibility(View.GONE);
        }
         TextView tvTitle = view.findViewById(R.id.tvTitle);
         TextView tvBody = view.findViewById(R.id.tvBody);
        ImageView imgIcon = view.findViewById(R.id.imgIcon);
        ImageView imgMessage = view.findViewById(R.id.imgMessage);

        // The title and body are filled and shown only when non-empty; otherwise their visibility
        // stays as the layout defines it.
        if (message.getTitle() != null && !message.getTitle().isEmpty()) {
            tvTitle.setText(message.getTitle());
            tvTitle.setVisibility(View.VISIBLE);
        }

        if (message.getBody() != null && !message.getBody().isEmpty()) {
            tvBody.setText(message.getBody());
            tvBody.setVisibility(View.VISIBLE);
        }

        if (message.getImageUrl() != null && !message.getImageUrl().isEmpty()) {
            imgMessage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(message.getImageUrl()) && message.getImageUrl().startsWith("android.resource://")) {
                Uri uri = Uri.parse(message.getImageUrl());
                String pathSegment = uri.getLastPathSegment();
                if (pathSegment != null) {
                    try {
                        int resId = Integer.parseInt(pathSegment);
                        imgMessage.setVisibility(View.VISIBLE);
                        imgMessage.setImageResource(resId);
                    } catch (NumberFormatException e) {
                        // Invalid resource ID
                        imgMessage.setVisibility(View.GONE);
                    }
                } else {
                    imgMessage.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(message.getImageUrl())) {
                imgMessage.setVisibility(View.VISIBLE);
                // Any other non-empty string, such as an http URL, goes to Glide, which loads it
                // asynchronously into the image view.
                Glide.with(imgMessage).load(message.getImageUrl()).into(imgMessage);
            }
        }

        Button btnAction = view.findViewById(R.id.btnAction);
        Button btnSecondaryAction = view.findViewById(R.id.btnSecondaryAction);

        // Only the first two actions are rendered, on the primary and secondary buttons; any
        // further actions are ignored. An action that lacks its title or its id leaves its button
        // as the layout defines it, with no click listener.
        if (message.getActions() != null && !message.getActions().isEmpty()) {
            MessageAction action1 = message.getActions().get(0);
            if (action1.getTitle() != null && action1.getActionId() != null) {
                btnAction.setText(action1.getTitle());
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setOnClickListener(v -> onAction(message, action1.getActionId()));
            }
            if (message.getActions().size() > 1) {
                MessageAction action2 = message.getActions().get(1);
                if (action2.getTitle() != null && action2.getActionId() != null) {
                    btnSecondaryAction.setText(action2.getTitle());
                    btnSecondaryAction.setVisibility(View.VISIBLE);
                    btnSecondaryAction.setOnClickListener(v -> onAction(message, action2.getActionId()));
                }
            }
        }

        // Each check needs one exact type and subtype pair, and the five pairs all differ, so at
        // most one icon is set. Any other combination leaves imgIcon as the layout defines it.
        if (message.getType() == MessageType.SUCCESS && message.getSubType() == MessageSubType.SUBSCRIPTION_SUCCESS) {
            imgIcon.setImageResource(R.drawable.ic_subscription_success);
            imgIcon.setVisibility(View.VISIBLE);
        }

        if (message.getType() == MessageType.INFO && message.getSubType() == MessageSubType.NO_BALANCE) {
            imgIcon.setImageResource(R.drawable.no_enough_coin);
            imgIcon.setVisibility(View.VISIBLE);
        }

        if (message.getType() == MessageType.CRITICAL && message.getSubType() == MessageSubType.ACCOUNT_BLOCKED) {
            imgIcon.setImageResource(R.drawable.inapp_block);
            imgIcon.setVisibility(View.VISIBLE);
        }

        if (message.getType() == MessageType.ERROR && message.getSubType() == MessageSubType.NONE) {
            imgIcon.setImageResource(R.drawable.inapp_close);
            imgIcon.setVisibility(View.VISIBLE);
        }

        if (message.getType() == MessageType.SUCCESS && message.getSubType() == MessageSubType.NONE) {
            imgIcon.setImageResource(R.drawable.inapp_success);
            imgIcon.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The manager is told which action was chosen before the sheet closes. notifyAction has already
     * moved the queue on, so the message is cleared to keep onDismiss from doing it a second time.
     */
    private void onAction(InAppMessage message, String actionId) {
        InAppMessageManager.getInstance().notifyAction(message, actionId);
        currentMessage = null;
        dismissAllowingStateLoss();
    }
}
