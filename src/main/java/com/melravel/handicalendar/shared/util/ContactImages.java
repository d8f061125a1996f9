/*
 * Turns contact image paths into bitmaps. The two marker paths map to bundled placeholders, and
 * other paths are decoded from the content resolver. Large images are decoded at a power-of-two
 * reduction sized against the requested height. A path that cannot be decoded gets a not-found
 * placeholder.
 */
package com.melravel.handicalendar.shared.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ContactImages {
    public static final String CONTACT_DEFAULT_IMAGE = "content://com.android.contacts/DefaultContactImage";
    public final String NO_CONTACT_IMAGE = "content://com.android.contacts/NoContactImage";
    /**
     * Both marker strings start with this prefix, so isContactImage is true for them too.
     */
    private static final String CONTACT_STORE_SCHEME = "content://com.android.contacts/";

    public boolean isContactImage(String imagePath) {
        return imagePath.startsWith(CONTACT_STORE_SCHEME);
    }

    /**
     * NO_CONTACT_IMAGE is matched as a prefix and CONTACT_DEFAULT_IMAGE exactly. Any other path is
     * decoded, and a null result becomes the not-found placeholder.
     */
    public Bitmap getContactBitmap(String mImagePath, Context context, int requestedHeight) {
        Bitmap bm = null;
        if (mImagePath.startsWith(NO_CONTACT_IMAGE)) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_contact);
        } else if (mImagePath.equals(CONTACT_DEFAULT_IMAGE)) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
        } else {
            bm = getContactImage(mImagePath, context, requestedHeight);
            if (bm == null) {
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image_found);
            }

        }
        return bm;
    }

    /**
     * Decodes in two passes. The first reads only the bounds, and the second decodes with
     * inSampleSize. The stream is opened again for the second pass because the first one consumed
     * it. Returns null if the resource is missing or reading fails.
     */
    private Bitmap getContactImage(String imagePath, Context context, int requestedHeight) {
        Bitmap bitmap = null;
        try {
            Logg.d("ImageUtil: Decode resource: " + imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Uri resUri = Uri.parse(imagePath);
            InputStream curThumb = context.getContentResolver().openInputStream(resUri);
            BitmapFactory.decodeStream(curThumb, null, options);
            curThumb.close();

            int scale = 1;
            // Both sides are measured against requestedHeight. For 100 and an 800x400 image:
            // 100/800 = 0.125 gives log base 0.5 of 3, so 8. 100/400 = 0.25 gives 2, so 4. The
            // larger value, 8, is used, and the decoded bitmap is 100x50.
            if (options.outHeight > requestedHeight || options.outWidth > requestedHeight) {
                double scaleFactorHeight = (double) requestedHeight / (double) options.outHeight;
                int heightRound = (int) Math.round(Math.log(scaleFactorHeight) / Math.log(0.5));
                heightRound = (int) Math.pow(2d, heightRound);

                double scaleFactorWidth = (double) requestedHeight / (double) options.outWidth;
                int widthRound = (int) Math.round(Math.log(scaleFactorWidth) / Math.log(0.5));
                widthRound = (int) Math.pow(2d, widthRound);
                scale = Math.max(heightRound, widthRound);
            }
            BitmapFactory.Options outOptions = new BitmapFactory.Options();
            outOptions.inSampleSize = scale;

            curThumb = context.getContentResolver().openInputStream(resUri);
            bitmap = BitmapFactory.decodeStream(curThumb, null, outOptions);
            curThumb.close();
        } catch (FileNotFoundException e) {
            Logg.d("Couldn't find Resource: " + imagePath);
        } catch (IOException e) {
            Logg.exception(e, "Error decoding resource");
        }
        return bitmap;
    }
}
