/*
 * Requests one runtime permission at a time for a Fragment and reports the outcome through a
 * Callback. requestCamera or requestGallery picks the permission string, request stores it with
 * the callback, and the launcher registered in the constructor delivers the result. Once the
 * result is handled, both pending fields are cleared. Only the latest request's callback is kept,
 * so a second request made before the first result arrives replaces the first callback.
 */
package com.dalneLio.dating.core.imagepicker.permission;

import android.Manifest;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Coordinates runtime permissions (restricted to Camera + Gallery) for Fragments.
 */
public class PermissionCoordinator {

    /**
     * onGranted or onDenied is called once for each result that finds a pending callback.
     */
    public interface Callback {
        void onGranted();

        void onDenied(boolean permanentlyDenied);
    }

    private final Fragment fragment;
    private final ActivityResultLauncher<String> permissionLauncher;
    private Callback pendingCallback;
    private String pendingPermission;

    public PermissionCoordinator(@NonNull Fragment fragment) {
        this.fragment = fragment;
        // registerForActivityResult must run while the fragment is being created, so this
        // constructor belongs in the fragment's field initialisation or onCreate, not in a click
        // handler.
        this.permissionLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (pendingCallback == null) return;

                    if (isGranted) {
                        pendingCallback.onGranted();
                    } else {
                        // After a denial, a false rationale flag is read as the user having chosen
                        // not to be asked again, so callers can send them to settings instead of
                        // retrying.
                        boolean permanentlyDenied = !fragment.shouldShowRequestPermissionRationale(pendingPermission);
                        pendingCallback.onDenied(permanentlyDenied);
                    }
                    // Clearing after dispatch keeps a late or repeated result from reaching an old
                    // callback.
                    pendingCallback = null;
                    pendingPermission = null;
                });
    }

    public void requestCamera(@NonNull Callback callback) {
        request(Manifest.permission.CAMERA, callback);
    }

    public void requestGallery(@NonNull Callback callback) {
        // From API 33 (TIRAMISU) image access uses READ_MEDIA_IMAGES; older versions ask for
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            request(Manifest.permission.READ_MEDIA_IMAGES, callback);
        } else {
            request(Manifest.permission.READ_EXTERNAL_STORAGE, callback);
        }
    }

    private void request(@NonNull String permission, @NonNull Callback callback) {
        pendingPermission = permission;
        pendingCallback = callback;
        permissionLauncher.launch(permission);
    }
}
