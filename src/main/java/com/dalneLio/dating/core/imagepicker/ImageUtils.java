package com.dalneLio.dating.core.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dalneLio.dating.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compresses large images to max 1080px (width or height) while preserving aspect ratio.
 * Saves output to the app storage directory.
 */
public class ImageUtils {

    private ImageUtils() {
        // Prevent instantiation
    }

    /**
     * Decodes the image at the largest power-of-two reduction whose longest edge still reaches
     * 1080, scales the longest edge down to 1080 and writes a quality-90 JPEG to the app storage
     * dir.
     */
    public static File compressImage(Context context, Uri imageUri) throws IOException {
        // 1. Decode image bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.decodeStream(input, null, options);
        input.close();

        // 2. Decode bitmap, sampled down by the bounds: a 4000x3000 photo decodes at 2000x1500
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 1080) {
            options.inSampleSize *= 2;
        }
        input = context.getContentResolver().openInputStream(imageUri);
        Bitmap original = BitmapFactory.decodeStream(input, null, options);
        input.close();

        if (original == null) {
            throw new IOException("Failed to decode bitmap");
        }

        int srcW = original.getWidth();
        int srcH = original.getHeight();
        int maxSize = 1080;

        // Smaller images are never enlarged. For example, 2000x1500 gives min(0.54, 0.72) = 0.54,
        // which is 1080x810.
        float ratio = Math.min((float) maxSize / srcW, (float) maxSize / srcH);

        Bitmap resized = original;
        if (ratio < 1f) {
            int newW = Math.round(srcW * ratio);
            int newH = Math.round(srcH * ratio);
            resized = Bitmap.createScaledBitmap(original, newW, newH, true);
            // When no scaling happens, resized is the same bitmap as original, so neither is
            // recycled here or below.
            original.recycle();
        }

        // 3. Save compressed output to the app storage directory
        File outFile = new File(
                App.getInstance().getStorageDir(),
                "img_" + System.currentTimeMillis() + ".jpg"
        );

        // Ensure directory exists
        File parentDir = outFile.getParentFile();
        // The result of mkdirs is ignored. If the folder is still missing, FileOutputStream throws
        // FileNotFoundException.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            if (!resized.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Failed to compress bitmap");
            }
            out.flush();
        } finally {
            out.close();
        }

        if (resized != original) {
            resized.recycle();
        }

        return outFile;
    }
}
