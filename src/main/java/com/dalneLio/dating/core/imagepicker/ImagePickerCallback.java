/*
 * Receives the picked image file; cancel and error do nothing unless overridden.
 */
package com.dalneLio.dating.core.imagepicker;

import java.io.File;

public interface ImagePickerCallback {

    void onImageReady(File file);

    default void onCanceled() {
        // optional
    }

    default void onError(Throwable throwable) {
        // optional
    }
}
