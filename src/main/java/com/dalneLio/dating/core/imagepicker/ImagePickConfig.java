/*
 * Holds the settings for one image pick: the upload type, the crop aspect ratio, the longest
 * allowed edge in pixels and the JPEG quality. All fields are final and set once. The class is
 * Parcelable so it can travel in an Intent extra or in fragment arguments.
 */
package com.dalneLio.dating.core.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

public class ImagePickConfig implements Parcelable {

    /**
     * These are the known upload types. The constructor does not check that uploadType is one of
     * them.
     */
    public static final int TYPE_PROFILE_PHOTO = 0;
    public static final int TYPE_PROFILE_COVER = 1;
    public static final int TYPE_REEL = 2;

    public final int uploadType;
    public final int aspectX;
    public final int aspectY;
    /**
     * ImageProcessor uses this as the limit each edge must not exceed after power-of-two sampling.
     */
    public final int maxSizePx;
    /**
     * This is passed straight to Bitmap.compress, which takes a value from 0 to 100.
     */
    public final int jpegQuality;

    public ImagePickConfig(
            int uploadType,
            int aspectX,
            int aspectY,
            int maxSizePx,
            int jpegQuality
    ) {
        this.uploadType = uploadType;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.maxSizePx = maxSizePx;
        this.jpegQuality = jpegQuality;
    }

    /**
     * The fields are read in the same order writeToParcel writes them. A new field has to be added
     * at the same position in both methods, or every later field gets the wrong value.
     */
    protected ImagePickConfig(Parcel in) {
        uploadType = in.readInt();
        aspectX = in.readInt();
        aspectY = in.readInt();
        maxSizePx = in.readInt();
        jpegQuality = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uploadType);
        dest.writeInt(aspectX);
        dest.writeInt(aspectY);
        dest.writeInt(maxSizePx);
        dest.writeInt(jpegQuality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImagePickConfig> CREATOR =
            new Creator<ImagePickConfig>() {
                @Override
                public ImagePickConfig createFromParcel(Parcel in) {
                    return new ImagePickConfig(in);
                }

                @Override
                public ImagePickConfig[] newArray(int size) {
                    return new ImagePickConfig[size];
                }
            };
}
