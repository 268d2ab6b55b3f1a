/*
 * Turns a denied camera or photo permission into the matching bottom sheet. A caller passes the
 * permanentlyDenied flag from PermissionCoordinator to onCameraDenied or onGalleryDenied.
 * Permanent denial shows PermissionSettingsBottomSheet; otherwise PermissionRetryBottomSheet
 * opens, wired to the retry handler set for that kind. Sheets go on the fragment's child
 * FragmentManager under fixed tags, and the tag is checked first, so a call while a sheet of that
 * kind is already registered does nothing.
 */
package com.dalneLio.dating.core.imagepicker.permission;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalneLio.dating.R;

/**
 * Handles permission denial UX (retry + permanent denial settings flow).
 */
public class PermissionUxController {

    public interface RetryHandler {
        void onRetry();
    }

    private final Fragment fragment;
    /**
     * Null until set; while null, a non-permanent camera denial shows nothing.
     */
    private RetryHandler cameraRetryHandler;
    private RetryHandler galleryRetryHandler;

    public PermissionUxController(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    public void setCameraRetryHandler(@Nullable RetryHandler handler) {
        this.cameraRetryHandler = handler;
    }

    public void setGalleryRetryHandler(@Nullable RetryHandler handler) {
        this.galleryRetryHandler = handler;
    }

    /**
     * Example: onCameraDenied(false) with a camera handler set shows the retry sheet with the
     * camera "needed" strings, and Allow calls that handler. onCameraDenied(true) shows the camera
     * "disabled" settings sheet whatever the handler.
     */
    public void onCameraDenied(boolean permanentlyDenied) {
        // Skipped when the fragment is detached, since getString and its child FragmentManager
        // need an attached fragment.
        if (!fragment.isAdded()) return;

        if (permanentlyDenied) {
            showSettingsSheet(
                    R.string.perm_camera_disabled_title,
                    R.string.perm_camera_disabled_message
            );
        } else {
            showRetrySheet(
                    R.string.perm_camera_needed_title,
                    R.string.perm_camera_needed_message,
                    cameraRetryHandler
            );
        }
    }

    public void onGalleryDenied(boolean permanentlyDenied) {
        if (!fragment.isAdded()) return;

        if (permanentlyDenied) {
            showSettingsSheet(
                    R.string.perm_photos_disabled_title,
                    R.string.perm_photos_disabled_message
            );
        } else {
            showRetrySheet(
                    R.string.perm_photos_needed_title,
                    R.string.perm_photos_needed_message,
                    galleryRetryHandler
            );
        }
    }

    private void showRetrySheet(
            int titleRes,
            int messageRes,
            @Nullable RetryHandler handler
    ) {
        // With no handler, Allow would do nothing, so no retry sheet is shown at all.
        if (handler == null) return;

        if (!fragment.isAdded()) return;
        // Retry and settings sheets use separate tags, so one of each can be present at once.
        if (isSheetAlreadyShown("permission_retry")) return;

        PermissionRetryBottomSheet.newInstance(
                fragment.getString(titleRes),
                fragment.getString(messageRes),
                handler::onRetry
        ).show(fragment.getChildFragmentManager(), "permission_retry");
    }

    private boolean isSheetAlreadyShown(@NonNull String tag) {
        return fragment.getChildFragmentManager()
                .findFragmentByTag(tag) != null;
    }

    private void showSettingsSheet(int titleRes, int messageRes) {
        if (!fragment.isAdded()) return;
        if (isSheetAlreadyShown("permission_settings")) return;

        PermissionSettingsBottomSheet.newInstance(
                fragment.getString(titleRes),
                fragment.getString(messageRes)
        ).show(fragment.getChildFragmentManager(), "permission_settings");
    }
}
