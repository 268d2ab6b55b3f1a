/*
 * Builds the in-app message that asks a user without a profile photo to add one. It carries two
 * actions with the ids add_profile_image and never_ask_profile_image and uses the fixed message id
 * profile_image_prompt. It reads App.getInstance() for the package name, so that instance must be
 * ready before create() is called.
 */
package com.dalneLio.dating.core.imagepicker.prompt;

import android.content.Context;

import com.dalneLio.dating.R;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.model.MessageAction;
import com.dalneLio.dating.core.inappmessage.model.MessageDismissPolicy;
import com.dalneLio.dating.core.inappmessage.model.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Central place to build the profile-image prompt message.
 */
public final class ProfileImageMessageFactory {

    private ProfileImageMessageFactory() {}

    public static InAppMessage create() {
        List<MessageAction> actions = new ArrayList<>();

        actions.add(new MessageAction(
                "إضافة صورة",
                "add_profile_image"
        ));

        actions.add(new MessageAction(
                "لا تسأل مرة أخرى",
                "never_ask_profile_image"
        ));

        // The application context supplies the package name for the image URI.
        Context appContext = App.getInstance().getApplicationContext();

        // Each call builds a new message, but with the same fixed id, so repeated prompts share
        // one identity.
        return new InAppMessage.Builder(MessageType.INFO)
                .setId("profile_image_prompt")
                .setTitle("أضف صورة لملفك الشخصي")
                .setImageUrl("android.resource://"
                        + appContext.getPackageName()
                        + "/" + R.drawable.profile_placeholder_circle)
                .setBody("الملف الشخصي الذي يحتوي على صورة يحصل على تفاعل أعلى.")
                .setActions(actions)
                .setDismissPolicy(MessageDismissPolicy.USER_DISMISS)
                .build();
    }
}
