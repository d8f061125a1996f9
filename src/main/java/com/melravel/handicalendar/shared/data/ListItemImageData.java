/*
 * Wraps one of four image sources for a list row and knows how to draw it into an ImageView and
 * how to parcel it. The ImageType tag decides which field is meaningful: a Bitmap, a drawable
 * resource id, a file path, or a SharedInternalImage built from a context, resource id and path.
 * Static factories build each kind, and fromBitmap and fromFilePath return null instead of an
 * instance for null input. Parceling writes the tag name and then only the field for that tag, and
 * the Parcel constructor reads them back the same way.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.melravel.handicalendar.shared.util.ImageCache;
import com.melravel.handicalendar.shared.util.ImageUtil;

/**
 * Holds data about the list item's image. The image can be a bitmap instance, a
 * path to a file or a resource id.
 */
public class ListItemImageData implements Parcelable {

    private enum ImageType {
        BitmapInstance, ResourceId, FilePath, StoredInternally,
    }

    private ImageType mImageType;
    private Bitmap mBitmap;
    private int mDrawableId;
    private String mFilePath;
    private SharedInternalImage mSharedImage;

    public static ListItemImageData fromBitmap(Bitmap image) {
        if (image == null) {
            return null;
        }

        return new ListItemImageData(ImageType.BitmapInstance, image, 0, null, null);
    }

    public static ListItemImageData fromResource(int imageResourceId) {
        return new ListItemImageData(ImageType.ResourceId, null, imageResourceId, null, null);
    }

    public static ListItemImageData fromFilePath(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        return new ListItemImageData(ImageType.FilePath, null, 0, imagePath, null);
    }

    /**
     * The resulting instance holds no bitmap until first drawn; setImageToImageView then fetches
     * it from the shared image.
     */
    public static ListItemImageData shareBetweenProcesses(Context context, int imageResourceId, String imagePath) {
        SharedInternalImage sharedImage = new SharedInternalImage(context, imageResourceId, imagePath);
        return new ListItemImageData(ImageType.StoredInternally, null, 0, null, sharedImage);
    }

    /**
     * File paths go through the cache's decodeOrLoadThumbnail when both cache and view are
     * present; every other case, including a missing cache, falls back to the uncached overload.
     */
    public void setImageToImageView(ImageView imageView, ImageCache imageCache) {
        if (mImageType == ImageType.FilePath && imageCache != null && imageView != null) {
            imageView.setImageBitmap(imageCache.decodeOrLoadThumbnail(mFilePath));
        } else {
            setImageToImageView(imageView);
        }
    }

    public void setImageToImageView(ImageView imageView) {
        if (imageView != null) {
            // A stored bitmap wins over the tag, which also covers StoredInternally items after
            // their first draw, because the bitmap fetched below is kept in mBitmap.
            if (mBitmap != null) {
                imageView.setImageBitmap(mBitmap);
            } else if (mImageType == ImageType.ResourceId) {
                imageView.setImageResource(mDrawableId);
            } else if (mImageType == ImageType.FilePath) {
        		imageView.setImageBitmap(ImageUtil.getThumbnail(mFilePath, imageView.getContext()));
        	} else {
                mBitmap = mSharedImage.getBitmap(imageView.getContext());
                imageView.setImageBitmap(mBitmap);
            }
        }
    }

    private ListItemImageData(ImageType imageType, Bitmap bitmap, int drawableId, String filePath,
            SharedInternalImage sharedImage) {
        mImageType = imageType;
        mBitmap = bitmap;
        mDrawableId = drawableId;
        mFilePath = filePath;
        mSharedImage = sharedImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum name, for example "FilePath", is written as the tag and restored with valueOf,
        // so renaming a constant makes parcels written under the old name fail to read.
        dest.writeString(mImageType.name());
        switch (mImageType) {
            case BitmapInstance:
                dest.writeParcelable(mBitmap, 0);
                break;
            case FilePath:
                dest.writeString(mFilePath);
                break;
            case ResourceId:
                dest.writeInt(mDrawableId);
                break;
            case StoredInternally:
                dest.writeParcelable(mSharedImage, 0);
                break;
        }
    }

    public static final Parcelable.Creator<ListItemImageData> CREATOR = new Parcelable.Creator<ListItemImageData>() {

        @Override
        public ListItemImageData createFromParcel(Parcel source) {
            return new ListItemImageData(source);
        }

        @Override
        public ListItemImageData[] newArray(int size) {
            return new ListItemImageData[size];
        }
    };

    private ListItemImageData(Parcel in) {
        mImageType = ImageType.valueOf(in.readString());
        switch (mImageType) {
            case BitmapInstance:
                mBitmap = in.readParcelable(null);
                break;
            case FilePath:
                mFilePath = in.readString();
                break;
            case ResourceId:
                mDrawableId = in.readInt();
                break;
            case StoredInternally:
                mSharedImage = in.readParcelable(SharedInternalImage.class.getClassLoader());
                break;
        }
    }
}
