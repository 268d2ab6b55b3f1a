/*
 * Runs the whole pick flow for one fragment. A source sheet or a direct call goes through
 * ImagePickCoordinator for permission, then opens the camera or the gallery, then sends the chosen
 * uri to PreviewActivity along with the config. A confirmed preview is compressed by ImageUtils
 * and the file goes to the callback. All three result launchers are registered in the constructor,
 * so the delegate has to be built before the fragment starts. cameraImageUri is the state shared
 * between openCamera and the camera result.
 */
package com.dalneLio.dating.core.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dalneLio.dating.PreviewActivity;
import com.dalneLio.dating.core.imagepicker.permission.PermissionUxController;

import java.io.File;

public class ImagePickerDelegate {

    private final Fragment fragment;
    private final ImagePickConfig config;
    private final ImagePickerCallback callback;

    private final PermissionUxController permissionUxController;
    private final ImagePickCoordinator coordinator;

    /**
     * These launchers chain together: the camera or gallery result feeds openPreview, and the
     * preview result feeds handleFinalImage.
     */
    private ActivityResultLauncher<Uri> cameraLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> previewLauncher;

    /**
     * openCamera sets this before launching the camera. The TakePicture result carries only a
     * success flag, so this is how the result finds the photo.
     */
    private Uri cameraImageUri;

    public ImagePickerDelegate(
            Fragment fragment,
            ImagePickConfig config,
            ImagePickerCallback callback
    ) {

        this.fragment = fragment;
        this.config = config;
        this.callback = callback;

        this.permissionUxController = new PermissionUxController(fragment);

        // Registering here ties each result to this fragment's lifecycle, which is why
        // construction must happen early.
        registerLaunchers();

        this.coordinator = new ImagePickCoordinator(
                fragment,
                this::openCamera,
                this::openGallery,
                permanent -> permissionUxController.onCameraDenied(permanent),
                permanent -> permissionUxController.onGalleryDenied(permanent)
        );

        // A retry from the permission UI runs the full permission request again through the
        // coordinator, not the camera or gallery directly.
        permissionUxController.setCameraRetryHandler(coordinator::pickCamera);
        permissionUxController.setGalleryRetryHandler(coordinator::pickGallery);
    }

    public void pick() {
        Log.e("GALLERY_DEBUG","pick() CALLED");
        // The sheet is shown with the child fragment manager, which needs an attached fragment, so
        // a detached fragment makes this a silent no-op.
        if (!fragment.isAdded()) return;

        ImageSourceBottomSheet.newInstance(
                new ImageSourceBottomSheet.Callback() {

                    @Override
                    public void onCameraSelected() {
                        coordinator.pickCamera();
                    }

                    @Override
                    public void onGallerySelected() {
                        coordinator.pickGallery();
                    }
                }
        ).show(fragment.getChildFragmentManager(), "image_source");
    }

    /**
     * Skips the source sheet when the caller has already asked for camera or gallery.
     */
    public void pickCamera() {
        if (!fragment.isAdded()) return;
        coordinator.pickCamera();
    }

    public void pickGallery() {
        if (!fragment.isAdded()) return;
        coordinator.pickGallery();
    }

    private void registerLaunchers() {

        cameraLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.TakePicture(),
                success -> {
                    // A failed or abandoned capture returns here without calling onCanceled or
                    // onError.
                    if (success && cameraImageUri != null) {
                        openPreview(cameraImageUri);
                    }
                }
        );

        galleryLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {

                    // A gallery cancel only logs; the callback hears nothing.
                    if (result.getResultCode() != Activity.RESULT_OK) {
                        Log.e("GALLERY_DEBUG","Gallery canceled");
                        return;
                    }

                    Intent data = result.getData();

                    if (data == null) {
                        Log.e("GALLERY_DEBUG","data == null");
                        return;
                    }

                    Uri uri = data.getData();

                    Log.d("GALLERY_DEBUG","ACTION_PICK uri=" + uri);

                    if (uri != null) {
                        openPreview(uri);
                    }
                }
        );

        previewLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {

                    if (result.getResultCode() != Activity.RESULT_OK) {
                        return;
                    }

                    Intent data = result.getData();

                    // The preview returns its uri under the same key openPreview used for its
                    // input.
                    Uri uri =
                            data != null
                                    ? data.getParcelableExtra("extra_image_uri")
                                    : null;

                    if (uri == null) {
                        // If the result intent carries no uri, the value held by PreviewActivity
                        // is used instead. onCanceled fires only when both are missing after
                        // RESULT_OK.
                        uri = PreviewActivity.getLastResultUri();
                    }

                    if (uri != null) {
                        handleFinalImage(uri);
                    } else if (callback != null) {
                        callback.onCanceled();
                    }
                }
        );
    }

    private void openCamera() {

        if (!fragment.isAdded()) return;

        try {

            // Photos go to filesDir/chat. The file is named by the current time in milliseconds,
            // for example img_1700000000000.jpg.
            File dir =
                    new File(
                            fragment.requireContext().getFilesDir(),
                            "chat"
                    );

            if (!dir.exists()) {
                boolean ok = dir.mkdirs();
                Log.d("IMAGE_PICKER", "Camera dir created = " + ok);
            }

            File imageFile =
                    new File(
                            dir,
                            "img_" + System.currentTimeMillis() + ".jpg"
                    );

            // The authority must match a provider the app declares, and that provider's paths must
            // cover this directory, or getUriForFile throws. The catch below then sends the error
            // to onError.
            cameraImageUri =
                    FileProvider.getUriForFile(
                            fragment.requireContext(),
                            "com.dalneLio.dating.fileprovider",
                            imageFile
                    );

            // TakePicture writes the full photo into this uri instead of returning a bitmap.
            cameraLauncher.launch(cameraImageUri);

        } catch (Exception e) {

            if (callback != null) {
                callback.onError(e);
            } else {
                Log.w("IMAGE_PICKER", "callback null in openCamera", e);
            }
        }
    }

    private void openGallery() {
        Log.d("GALLERY_DEBUG","openGallery() via ACTION_PICK");

        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );

        intent.setType("image/*");

        // The result arrives in galleryLauncher, which forwards any returned uri to the preview.
        galleryLauncher.launch(intent);
    }

    private void openPreview(Uri uri) {

        Intent intent = new Intent(
                fragment.requireContext(),
                PreviewActivity.class
        );

        intent.putExtra("extra_image_uri", uri);

        // Passing the config lets PreviewActivity apply the same settings. The uri itself is sent
        // under the key the preview result is read back with.
        intent.putExtra(
                "extra_config",
                config
        );

        intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
        );

        previewLauncher.launch(intent);
    }

    /**
     * Compression runs synchronously in the result callback. Any exception from decoding or
     * writing the file is sent to onError instead of onImageReady.
     */
    private void handleFinalImage(Uri finalUri) {

        try {

            File file =
                    ImageUtils.compressImage(
                            fragment.requireContext(),
                            finalUri
                    );

            // The size uses integer division, so a 1500-byte file logs as 1 KB.
            Log.d(
                    "IMAGE_DEBUG",
                    "Final Image = " +
                            file.getAbsolutePath() +
                            " | Size = " +
                            file.length() / 1024 +
                            " KB"
            );

            if (callback != null) {
                callback.onImageReady(file);
            } else {
                Log.w("IMAGE_PICKER", "callback lost before onImageReady");
            }

        } catch (Exception e) {

            if (callback != null) {
                callback.onError(e);
            } else {
                Log.w("IMAGE_PICKER", "callback null in handleFinalImage", e);
            }
        }
    }
}
