/*
 * Turns an image uri into a downsized JPEG in the cache directory without blocking the caller.
 * process queues the work on one shared background thread. resizeAndCompress reads only the image
 * bounds first, picks a power-of-two sample size so that both edges fit config.maxSizePx, then
 * decodes at that size and writes a JPEG at config.jpegQuality. The result or failure is posted
 * back to the main looper, so the callback always runs on the main thread.
 */
package com.dalneLio.dating.core.imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageProcessor {

    public interface Callback {
        void onSuccess(File file);
        void onError(Throwable throwable);
    }

    /**
     * A single thread runs jobs one at a time in the order they are submitted, so several calls
     * queue instead of decoding large images at the same time.
     */
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor();

    private static final Handler MAIN_HANDLER =
            new Handler(Looper.getMainLooper());

    private ImageProcessor() {}

    public static void process(
            Context context,
            Uri sourceUri,
            ImagePickConfig config,
            Callback callback
    ) {

        EXECUTOR.execute(() -> {

            try {

                File outFile =
                        resizeAndCompress(
                                context,
                                sourceUri,
                                config
                        );

                // Posting through the main handler puts the callback on the UI thread, not the
                // executor thread.
                MAIN_HANDLER.post(() ->
                        callback.onSuccess(outFile)
                );

            } catch (Throwable t) {

                // Catching Throwable also catches errors such as OutOfMemoryError during decoding,
                // so the callback always receives exactly one of success or error.
                MAIN_HANDLER.post(() ->
                        callback.onError(t)
                );
            }
        });
    }

    private static File resizeAndCompress(
            Context context,
            Uri sourceUri,
            ImagePickConfig config
    ) throws IOException {

        ContentResolver resolver =
                context.getContentResolver();

        //------------------------------------------------
        // DECODE BOUNDS ONLY
        //------------------------------------------------

        BitmapFactory.Options boundsOptions =
                new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills outWidth
        // and outHeight.
        boundsOptions.inJustDecodeBounds = true;

        try (InputStream in =
                     resolver.openInputStream(sourceUri)) {

            BitmapFactory.decodeStream(
                    in,
                    null,
                    boundsOptions
            );
        }

        // The decoder sets the bounds to -1 when the stream is not a readable image, so such input
        // stops here.
        if (boundsOptions.outWidth <= 0 ||
                boundsOptions.outHeight <= 0) {

            throw new IOException("Invalid image bounds");
        }

        //------------------------------------------------
        // CALCULATE SAMPLE SIZE
        //------------------------------------------------

        int sampleSize = 1;

        int maxSize = config.maxSizePx;

        // For a 4000x3000 image with a max of 1080: a sample of 1 gives 4000, a sample of 2 gives
        // 2000, and a sample of 4 gives 1000x750, which fits. The result can end up well below the
        // limit.
        while (
                boundsOptions.outWidth / sampleSize > maxSize ||
                        boundsOptions.outHeight / sampleSize > maxSize
        ) {
            sampleSize *= 2;
        }

        //------------------------------------------------
        // FINAL DECODE
        //------------------------------------------------

        BitmapFactory.Options finalOptions =
                new BitmapFactory.Options();

        // The decoder reduces each edge by this factor while reading, so a large image never has
        // to be held at full size.
        finalOptions.inSampleSize = sampleSize;

        Bitmap bitmap;

        // The stream is opened again because the bounds pass has already consumed the first one.
        try (InputStream in =
                     resolver.openInputStream(sourceUri)) {

            bitmap =
                    BitmapFactory.decodeStream(
                            in,
                            null,
                            finalOptions
                    );
        }

        // decodeStream returns null when the image cannot be decoded even though its bounds were
        // read.
        if (bitmap == null) {
            throw new IOException("Failed to decode bitmap");
        }

        //------------------------------------------------
        // TEMP OUTPUT FILE
        //------------------------------------------------

        File outFile =
                new File(
                        context.getCacheDir(),
                        "img_" +
                                System.currentTimeMillis() +
                                ".jpg"
                );

        //------------------------------------------------
        // COMPRESS
        //------------------------------------------------

        try (FileOutputStream out =
                     new FileOutputStream(outFile)) {

            // Writing the JPEG is done through Bitmap.compress, which returns false instead of
            // throwing when it fails, so that case is turned into an IOException here.
            boolean success =
                    bitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            config.jpegQuality,
                            out
                    );

            if (!success) {
                throw new IOException(
                        "Bitmap compress failed"
                );
            }

        } finally {

            // The bitmap is recycled whether compression succeeds or throws. Nothing uses it after
            // this point, only the file.
            bitmap.recycle();
        }

        // The file is in the cache directory, so the system may delete it once it is no longer
        // needed.
        return outFile;
    }
}
