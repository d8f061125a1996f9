/*
 * Helpers for taking a photo through an external camera app. getOutputPhotoFile picks a
 * timestamped path under DCIM/Handi, and getCameraIntent hands that path to the camera as a
 * FileProvider content URI. When the camera returns, getUriFromIntent takes the file behind the
 * returned intent's URI if there is one and otherwise falls back to the pre-chosen path.
 * addImageToGallery asks the media scanner to index a finished file. All methods are static and
 * get their Context from RootProject.
 */
package com.melravel.handicalendar.shared.views.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.util.DeviceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraUtil {
    private static final String DCIM = "%/dcim/%";
    private static final String HANDI_CAMERA_DIR = "Handi";
    /**
     * Produces names such as img_, then eight date digits, an underscore, six time digits and
     * .jpg; two photos taken within the same second get the same path.
     */
    private static final String PHOTO_DATE_FORMAT = "yyyyMMdd_HHmmss";
    private static final String PHOTO_FILE_PREFIX = "img_";
    private static final String PHOTO_FILE_EXTENSION = ".jpg";
    private static final String SORT_ORDER_DESC = " DESC";

    public static void addImageToGallery(File file) {
        Uri contentUri = Uri.fromFile(file);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        RootProject.getContext().sendBroadcast(mediaScanIntent);
    }

    public static File getOutputPhotoFile() {
        final File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), CameraUtil.HANDI_CAMERA_DIR);
        if (!mediaStorageDir.exists()) {
            // Returns null after logging, so callers of getOutputPhotoFile must handle a missing
            // file.
            if (!mediaStorageDir.mkdirs()) {
                Logg.logAndCrasch("failed to create directory " + mediaStorageDir);
                return null;
            }
        }
        final SimpleDateFormat sdf = new SimpleDateFormat(CameraUtil.PHOTO_DATE_FORMAT);
        final String date = sdf.format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + CameraUtil.PHOTO_FILE_PREFIX + date + CameraUtil.PHOTO_FILE_EXTENSION);
    }

    public static Intent getCameraIntent(final File file) {
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final Context context = RootProject.getContext();
        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        final Uri photoURI = FileProvider.getUriForFile(context,
                "com.melravel.handicalendar.provider",
                file);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        return cameraIntent;
    }

    public static String getUriFromIntent(final Intent data, final String saveFileUri) {
        File photoFile = null;
        if (data != null) {
            final Uri uri = data.getData();
            if (uri != null) {
                photoFile = getLastPhotoOnUri(uri);
            }
        }
        // A null photoFile, from a missing intent, URI or row, makes the saved path the only
        // candidate.
        return getValidatedPhotoUri(photoFile, saveFileUri);
    }

    private static String getValidatedPhotoUri(final File returningFile, final String saveFileUri) {
        final File photoFile;
        if (returningFile == null || !returningFile.exists()) {
            photoFile = new File(saveFileUri);
        } else {
            photoFile = returningFile;
            final File saveFile = new File(saveFileUri);
            // The camera wrote its own file elsewhere, so the unused pre-chosen path is deleted to
            // avoid leaving a stray file.
            if (!saveFile.equals(photoFile)) {
                saveFile.delete();
            }
        }
        // Returns null only when neither the returned file nor the saved path exists.
        if (photoFile.exists()) {
            return photoFile.getAbsolutePath();
        } else {
            Logg.logAndCrasch("CameraUtil: Handi did not successfully receive an photo from the camera application. Device name: " + DeviceUtil.getModel());
            return null;
        }
    }

    private static File getLastPhotoOnUri(final Uri uri) {
        final String[] projection = {MediaStore.Images.Media.DATA};
        final ContentResolver resolver = RootProject.getContext().getContentResolver();
        // Sorting by DATE_TAKEN descending makes the first row the newest image behind the URI.
        final Cursor cursor = resolver.query(uri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + SORT_ORDER_DESC);
        if (cursor == null) {
            return null;
        }
        final String column;
        try {
            if (cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                column = cursor.getString(columnIndex);
            } else {
                column = null;
            }
        } finally {
            // Closed in finally so the cursor is released even if getColumnIndexOrThrow throws.
            cursor.close();
        }
        // An empty cursor or a null DATA value both yield null, which sends the caller to the
        // saved path.
        if (column != null) {
            return new File(column);
        } else {
            return null;
        }
    }

}
