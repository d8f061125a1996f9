package com.melravel.handicalendar.shared.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.path.PathHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains help methods made for use with photos/images
 */
public class ImageUtil {
    private final static String FILE_CONTENT = "file://";
    private final static String MMS_CONTENT = "content://mms";
    private final static int MAX_CONTACTS_IMAGE_SIZE = 4096;
    /**
     * Sentinel that getInternalId returns when MediaStore has no row matching the path.
     */
    public final static int NO_INTERNAL_ID_FOUND = -1;

    private static final String[] ALLOWED_CUSTOM_THUMBNAIL_EXTENSIONS = new String[] { "gif", "jpg", "png" };

    public static Bitmap getThumbnail(final String thumb, final Context c) {
        return getThumbnail(thumb, c, true);
    }

    public static Bitmap getThumbnail(String thumb, Context c, boolean orientationAdjust) {
        if (getContactUtil().isContactImage(thumb)) {
            return getContactUtil().getContactBitmap(thumb, c, MAX_CONTACTS_IMAGE_SIZE);
        }else if (isFile(thumb)) {
            return decodeFile(getFile(thumb), MAX_CONTACTS_IMAGE_SIZE, c);
        }else if (isResource(thumb)) {
            return decodeResource(thumb, MAX_CONTACTS_IMAGE_SIZE, c);
        }
        // Storage URIs become an absolute path here because both the MediaStore DATA lookup and
        // the FileInputStream-based decode below work on a filesystem path.
        if(isStorageUri(thumb)) {
            thumb = PathHandler.relativeOrUriToAbsolute(thumb);
        }
        int internalId = getInternalId(thumb, c);
        // When MediaStore knows the image, its MINI_KIND thumbnail is used; otherwise the file
        // itself is decoded, bounded by the media_thumbnail_size dimension (getDimension returns a
        // float, truncated here).
        Bitmap thumbnail = NO_INTERNAL_ID_FOUND != internalId ?
                MediaStore.Images.Thumbnails.getThumbnail(c.getContentResolver(), internalId, getThumbnailSize(), null) :
                decodeFile(thumb, (int) c.getResources().getDimension(R.dimen.media_thumbnail_size), c);
        // EXIF is read from the source path, not from the thumbnail bitmap, so the rotation
        // reflects how the original photo was stored.
        if (orientationAdjust) {
            return fixOrientation(thumb, thumbnail);
        }
        return thumbnail;
	}

    /**
     * Matches android.resource URIs, which decodeResource opens through the ContentResolver.
     */
    private static boolean isResource(String path) {
        return path.startsWith("android.resource");
    }

    private static boolean isStorageUri(String path) {
        return PathHandler.isPathUri(path);
    }

    private static Bitmap decodeResource(String thumb, int size, Context c) {
        return decodeResource(thumb, size, size, c);
    }

    /**
     * Uses two passes: the first stream reads only the dimensions, and because that pass consumes
     * it, a second stream is opened for the real decode. No exact rescale follows, so the result
     * can exceed the bounds when rounding picks a smaller sample size.
     */
    private static Bitmap decodeResource(String thumb, int maxWidth, int maxHeight, Context c) {
        Bitmap bitmap = null;
        try {
            Logg.d("ImageUtil: Decode resource: " + thumb);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;

            Uri uri = Uri.parse(thumb);

            InputStream openInputStream = c.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(openInputStream, null, boundsOptions);
            openInputStream.close();

            int scale = 1;
            if (boundsOptions.outHeight > maxHeight || boundsOptions.outWidth > maxWidth) {
                // Each axis gives 2 raised to round(log2(original / bound)), and the larger value
                // wins. Example: a 1500x3000 image with bound 1000 gives round(1.58)=1 for the
                // width and round(0.58)... rather, height log2(3)=1.58 rounds to 2 giving 4, width
                // log2(1.5)=0.58 rounds to 1 giving 2, so the sample is 4 and the decode is about
                // 375x750.
                scale = Math.max(
                        (int) Math.pow(
                                2,
                                (int) Math.round(Math.log(maxHeight
                                        / (double) boundsOptions.outHeight)
                                        / Math.log(0.5))),
                        (int) Math.pow(
                                2,
                                (int) Math.round(Math.log(maxWidth
                                        / (double) boundsOptions.outWidth)
                                        / Math.log(0.5))));
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            InputStream inputStream = c.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null,
                    decodeOptions);
            inputStream.close();
        } catch (FileNotFoundException e) {
            Logg.d("Couldn't find Resource: " + thumb);
        } catch (IOException e) {
            Logg.exception(e, "Error decoding resource");
        }

        if (bitmap != null)
            return bitmap;

        // A failure or a null decode result yields the bundled image_missing drawable instead of
        // null.
        return BitmapFactory.decodeResource(c.getResources(), R.drawable.image_missing);
    }

    private static String getFile(String thumb) {
        return HandiUtil.combine(PathHandler.getBasePath(), thumb.substring(FILE_CONTENT.length()));
    }

    private static boolean isFile(String thumb) {
        return thumb.startsWith(FILE_CONTENT);
    }

    /**
     * A new ContactImages is created on every call, so the contact branch of getThumbnail builds
     * one instance for the check and another for the load.
     */
    private static ContactImages getContactUtil() {
        return new ContactImages();
    }

    private static boolean isMms(String name) {
        return name.startsWith(MMS_CONTENT);
    }

    /**
     * Uses thumbSize as both the width and the height bound.
     */
    public static Bitmap getBitmap(final String thumb, final Context c, final int thumbSize) {
        return getBitmap(thumb, c, thumbSize, thumbSize);
    }

    /**
     * Returns a new bitmap with the size and config of speakerBox, with speakerBox drawn unscaled
     * and speaker drawn on top. The speaker is stretched to size times the box's width and height
     * independently, so its aspect ratio follows the box rather than its own.
     */
    public static Bitmap drawOverlay(final Bitmap speakerBox, final Bitmap speaker,final float size,final float PaddingSpeakerX,final float PaddingSpeakerY,final boolean center) {

        Bitmap bmOverlay = Bitmap.createBitmap(speakerBox.getWidth(), speakerBox
                .getHeight(), speakerBox.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Matrix matrix = new Matrix();
        matrix.postScale(speakerBox.getWidth()*size/speaker.getWidth(), speakerBox.getHeight()*size/speaker.getHeight());
        if(center) {
            // Centers the scaled overlay: with a 100x100 box and size 0.5 the overlay is 50x50 and
            // moves by 50 - 25 = 25 on each axis. The box halves use integer division, so an odd
            // width shifts half a pixel less.
            matrix.postTranslate((speakerBox.getWidth()/2)-(speakerBox.getWidth()*size/2), (speakerBox.getHeight()/2)-(speakerBox.getHeight()*size/2));
        }
        // Padding is added after scaling and centering, so it is an offset in output pixels and
        // applies whether or not center is set.
        matrix.postTranslate( PaddingSpeakerX, PaddingSpeakerY);
        canvas.drawBitmap(speakerBox, new Matrix(), null);
        canvas.drawBitmap(speaker, matrix, null);
        return bmOverlay;
    }

    public static Bitmap getBitmap(final String thumb, final Context c, final int thumbWidth, final int thumbHeight) {
        return getBitmap(thumb, c, thumbWidth, thumbHeight, true);
    }

    /**
     * Returns the MediaStore thumbnail kind constant, not a pixel size; getThumbnail passes it as
     * the kind argument.
     */
    public static int getThumbnailSize() {
        return MediaStore.Images.Thumbnails.MINI_KIND;
    }

    /**
     * Dispatches on the same prefixes as getThumbnail, but there is no contact branch and no
     * MediaStore thumbnail lookup, so the image is always decoded from its source. MMS content
     * URIs are read through the ContentResolver.
     */
    public static Bitmap getBitmap(String thumb, Context c, int thumbWidth, int thumbHeight, boolean orientationAdjust) {
        Bitmap bitmap = null;
		if (isFile(thumb)) {
            bitmap = decodeFile(getFile(thumb), thumbWidth, thumbHeight, c);
		} else if (isResource(thumb)) {
            bitmap = decodeResource(thumb, thumbWidth, thumbHeight, c);
		} else if (isMms(thumb)) {
            bitmap = decodeFile(Uri.parse(thumb), thumbWidth, thumbHeight, c);
        }else{
            if (isStorageUri(thumb)) {
                thumb = PathHandler.relativeOrUriToAbsolute(thumb);
            }
            if (orientationAdjust) {
                bitmap = fixOrientation(thumb, decodeFile(thumb, thumbWidth, thumbHeight, c));
            } else {
                bitmap = decodeFile(thumb, thumbWidth, thumbHeight, c);
            }
		}
		return bitmap;
    }

    private static Bitmap decodeFile(final String imagePath, final int size, final Context c) {
        return decodeFile(imagePath, size, size, c);
    }

    /**
     * Decodes at a power-of-two sample size, then rescales to fit within thumbWidth x thumbHeight,
     * keeping the aspect ratio, if both sides still exceed the bounds. If only one side exceeds,
     * the sampled bitmap is returned as is.
     */
    private static Bitmap decodeFile(final String imagePath, final int thumbWidth, final int thumbHeight, final Context c) {
		Bitmap b = null;
		try {
			Logg.d("ImageUtil: Decode file: " + imagePath);
			FileInputStream input = new FileInputStream(imagePath);
			int scale = getBitmapMaximumScale(input, thumbWidth, thumbHeight);
            input.close();
            // The bounds pass consumed the first stream, so a fresh stream is needed for the pixel
            // decode.
            input = new FileInputStream(imagePath);
            b = decodeBitmapWithScale(input, scale);
            int oldBWidth, oldBHeight;
            if (b != null && (b.getWidth() > thumbWidth && b.getHeight() > thumbHeight)) {
                oldBWidth = b.getWidth();
                oldBHeight = b.getHeight();
                // Landscape example: 2000x1000 with bounds 500x500 gives ratio 0.5 and newHeight
                // 250, then scaleBitmap uses min(0.25, 0.25), yielding 500x250.
                if (oldBWidth > oldBHeight) {
                    double ratio = (double) oldBHeight / (double) oldBWidth;
                    int newHeight = (int) (ratio * thumbHeight);
                    b = scaleBitmap(b, thumbWidth, newHeight);
                } else if (oldBWidth < oldBHeight) {
                    double ratio = (double) oldBWidth / (double) oldBHeight;
                    int newWidth = (int) (ratio * thumbWidth);
                    b = scaleBitmap(b, newWidth, thumbHeight);
                } else {
                    b = scaleBitmap(b, thumbWidth, thumbHeight);
                }
            }
            input.close();
		} catch (FileNotFoundException e) {
			Logg.d("ImageUtil: Couldn't find file: " + imagePath + " probably because the file has been removed!");
		} catch (IOException e) {
			Logg.exception(e, "Error decoding file");
		}
		if (b != null)
			return b;
		
		return BitmapFactory.decodeResource(c.getResources(), R.drawable.image_missing);
	}

    /**
     * Variant for content URIs such as MMS parts. It uses the same two-pass sampled decode through
     * the ContentResolver, but has no exact rescale afterwards, so the output can be larger than
     * the bounds.
     */
    private static Bitmap decodeFile(final Uri imagePath, final int thumbWidth, final int thumbHeight, final Context c) {
        Bitmap b = null;
        try {
            InputStream input = c.getContentResolver().openInputStream(imagePath);
            int scale = getBitmapMaximumScale(input, thumbWidth, thumbHeight);
            input.close();
            input = c.getContentResolver().openInputStream(imagePath);
            b = decodeBitmapWithScale(input, scale);
            input.close();
        } catch (FileNotFoundException e) {
            Logg.d("Couldn't find file: " + imagePath);
        } catch (IOException e) {
            Logg.exception(e, "Error decoding file");
        }
        if (b != null)
            return b;

        return BitmapFactory.decodeResource(c.getResources(), R.drawable.image_missing);
    }
	
	/**
	 * Reads only the stream header (inJustDecodeBounds), which fills outWidth and outHeight
	 * without allocating pixels, and returns 1 when the image already fits. Because the exponent
	 * is rounded, a side can stay up to about 1.41 times its bound: 1400 over a bound of 1000
	 * gives log2(1.4)=0.49, which rounds to 0 and keeps sample 1.
	 */
	private static int getBitmapMaximumScale(InputStream inputBitmapStream, final int thumbWidth, final int thumbHeight) {
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputBitmapStream, null, boundsOptions);
        if (boundsOptions.outHeight > thumbHeight || boundsOptions.outWidth > thumbWidth) {
        	int heightScale = (int) Math.pow(2, (int) Math.round(Math.log(thumbHeight / (double) boundsOptions.outHeight) / Math.log(0.5)));
        	int widthScale = (int) Math.pow(2, (int) Math.round(Math.log(thumbWidth / (double) boundsOptions.outWidth) / Math.log(0.5)));
        	return Math.max(heightScale, widthScale);
        }
        return 1;
	}
	
	/**
	 * With inSampleSize N, BitmapFactory decodes at about 1/N of each dimension; it returns null
	 * if the stream is not a decodable image.
	 */
	private static Bitmap decodeBitmapWithScale(InputStream inputBitmapStream, final int scale) {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;
        return BitmapFactory.decodeStream(inputBitmapStream, null, decodeOptions);
	}

    /**
     * Finds the MediaStore _ID of an external image whose DATA column matches the path through a
     * LIKE comparison, taking the first row if several match. Returns NO_INTERNAL_ID_FOUND when
     * there is no cursor or no row, and closes any cursor that was returned.
     */
    public static int getInternalId(final String path, final Context c) {
        int internalId = NO_INTERNAL_ID_FOUND;
        String[] projection = {MediaStore.Images.Media._ID};
        ContentResolver cr = c.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " like ?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                internalId = cursor.getInt(columnIndex);
            }
            cursor.close();
        }
        return internalId;
    }

    /**
     * Rotates clockwise by the EXIF angle of the file at thumb and produces a new filtered bitmap;
     * an angle of 0 returns the input unchanged.
     */
    private static Bitmap fixOrientation(final String thumb, Bitmap image) {
        int orientation = getOrientation(thumb);
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        }
        return image;
    }

    /**
     * Enlarges a bitmap that is smaller than <code>minWidth</code> x
     * <code>minHeight</code> so that it fits within those bounds, keeping its aspect ratio.
     * @param bitmap the bitmap to enlarge
     * @param minWidth the width bound of the new bitmap
     * @param minHeight the height bound of the new bitmap
     * @return the enlarged bitmap, or the given bitmap if it is not smaller in both dimensions
     */
    public static Bitmap enlargeBitmap(Bitmap bitmap, int minWidth, int minHeight) {
        if (bitmap == null || (bitmap.getHeight() >= minHeight || bitmap.getWidth() >= minWidth)) {
            return bitmap;
        }
        // Tries to fill the width first and falls back to filling the height if that would
        // overshoot. Example: 50x100 with bounds 200x200 gives scale 4 and a height of 400, which
        // is too tall, so scale 2 is used and the result is 100x200.
        float scale = minWidth / (float) bitmap.getWidth();
        if (bitmap.getHeight() * scale <= minHeight) {
            return Bitmap.createScaledBitmap(bitmap, minWidth, (int) (bitmap.getHeight() * scale), true);
        } else {
            scale = minHeight / (float) bitmap.getHeight();
            return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), minHeight, true);
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Any other value, including mirrored
     * orientations or a missing tag, gives 0, as does a read error.
     */
    public static int getOrientation(String thumb) {
        try {
            ExifInterface exif = new ExifInterface(thumb);
            int orientationExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientationExif == ExifInterface.ORIENTATION_ROTATE_90)
                return 90;
            if (orientationExif == ExifInterface.ORIENTATION_ROTATE_180)
                return 180;
            if (orientationExif == ExifInterface.ORIENTATION_ROTATE_270)
                return 270;
        } catch (IOException e) {
            Logg.exception(e);
        }
        return 0;
    }

    /**
     * Scales uniformly by the smaller axis factor so the result fits inside maxWidth x maxHeight,
     * without bilinear filtering.
     */
    private static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly rather than a copy, so the caller shares
     * it with the drawable. Other drawables are rendered onto a new ARGB_8888 bitmap at their
     * intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable mDrawable) {
        Bitmap bm;

        if(mDrawable instanceof BitmapDrawable) {
            bm = ((BitmapDrawable)mDrawable).getBitmap();
        } else {
            bm = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas bmCanvas = new Canvas(bm);

            mDrawable.setBounds(0, 0, bmCanvas.getWidth(), bmCanvas.getHeight());
            mDrawable.draw(bmCanvas);
        }

        return bm;
    }
}
