/*
 * Turns an ErrorKind into an ERROR message with a fixed title per kind and, when retryAction is
 * given, a single retry button; ErrorMessage is its caller here.
 */
package com.dalneLio.dating.core.inappmessage.error;

import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.model.MessageAction;
import com.dalneLio.dating.core.inappmessage.model.MessageDismissPolicy;
import com.dalneLio.dating.core.inappmessage.model.MessageType;

import java.util.Collections;

public class ErrorMessageFactory {

    /**
     * body is read only for VALIDATION and SERVER; the other kinds ignore it and use fixed
     * text. Every result is ERROR and can be dismissed by the user.
     */
    public static InAppMessage create(
            ErrorKind kind,
            String body,
            String retryAction
    ) {
        InAppMessage.Builder b = new InAppMessage.Builder(MessageType.ERROR)
                .setDismissPolicy(MessageDismissPolicy.USER_DISMISS);

        // Without retryAction setActions is never called, so the actions stay at whatever the
        // builder holds by default.
        if (retryAction != null) {
            b.setActions(Collections.singletonList(
                    new MessageAction("إعادة المحاولة", "retry_" + retryAction)
            ));
        }

        // A null kind makes this switch throw NullPointerException.
        switch (kind) {
            case NETWORK:
                b.setTitle("📡 لا يوجد اتصال")
                        .setBody("تحقق من اتصال الإنترنت ثم حاول مرة أخرى");
                break;

            case TIMEOUT:
                b.setTitle("⏳ تأخر في الاستجابة")
                        .setBody("السيرفر لم يرد، حاول لاحقًا");
                break;

            case VALIDATION:
                b.setTitle("⚠️ خطأ في الإدخال")
                        .setBody(body != null
                                ? body
                                : "تحقق من البيانات المدخلة");
                break;

            case SERVER:
                b.setTitle("🚫 خطأ في السيرفر")
                        .setBody(body != null
                                ? body
                                : "حدث خطأ غير متوقع، حاول لاحقًا");
                break;

            // Reached by UNKNOWN, the one constant without its own case.
            default:
                b.setTitle("❌ خطأ")
                        .setBody("حدث خطأ غير معروف");
                break;
        }

        return b.build();
    }
}
