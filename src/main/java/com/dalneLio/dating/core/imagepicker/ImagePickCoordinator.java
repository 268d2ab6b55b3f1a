/*
 * Runs the camera or gallery permission request through PermissionCoordinator and sends the result
 * to one of the four handlers given at construction. pickCamera and pickGallery each wrap the
 * result in a callback: a grant runs the matching Runnable, and a denial passes the "permanent"
 * flag to the matching PermissionHandler. The handlers are not checked for null, so each must be
 * supplied.
 */
package com.dalneLio.dating.core.imagepicker;

import androidx.fragment.app.Fragment;

import com.dalneLio.dating.core.imagepicker.permission.PermissionCoordinator;

public class ImagePickCoordinator {

    /**
     * The flag tells the handler whether the denial was reported as permanent, so it can decide
     * between asking again and sending the user elsewhere.
     */
    public interface PermissionHandler {
        void onDenied(boolean permanent);
    }

    private final PermissionCoordinator permissionCoordinator;

    private final Runnable onCameraGranted;
    private final Runnable onGalleryGranted;

    private final PermissionHandler onCameraDenied;
    private final PermissionHandler onGalleryDenied;

    public ImagePickCoordinator(
            Fragment fragment,
            Runnable onCameraGranted,
            Runnable onGalleryGranted,
            PermissionHandler onCameraDenied,
            PermissionHandler onGalleryDenied
    ) {
        // The PermissionCoordinator is built here from the same fragment, so this object is tied
        // to that fragment.
        this.permissionCoordinator = new PermissionCoordinator(fragment);
        this.onCameraGranted = onCameraGranted;
        this.onGalleryGranted = onGalleryGranted;
        this.onCameraDenied = onCameraDenied;
        this.onGalleryDenied = onGalleryDenied;
    }

    public void pickCamera() {

        permissionCoordinator.requestCamera(
                new PermissionCoordinator.Callback() {

                    @Override
                    public void onGranted() {
                        onCameraGranted.run();
                    }

                    @Override
                    public void onDenied(boolean permanently) {
                        onCameraDenied.onDenied(permanently);
                    }
                }
        );
    }

    public void pickGallery() {

        permissionCoordinator.requestGallery(
                new PermissionCoordinator.Callback() {

                    @Override
                    public void onGranted() {
                        onGalleryGranted.run();
                    }

                    @Override
                    public void onDenied(boolean permanently) {
                        onGalleryDenied.onDenied(permanently);
                    }
                }
        );
    }
}
