/*
 * Default ImageHandlerClient for local file paths. A thumbnail comes from the MediaStore micro
 * thumbnail when the path is indexed there; otherwise, or when that lookup returns null, it falls
 * back to a 96x96-bounded decode of the file itself. Full images are decoded through BitmapUtil,
 * and the bundled image_missing drawable stands in when decoding fails. The Context is taken from
 * RootProject once, at construction.
 */
package com.melravel.handicalendar.common.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;

public class FileSystemImageHandler implements ImageHandlerClient {
	private Context mContext;
	private static final int THUMBNAIL_SIZE = 96;
	private static final int NO_MEDIA_STORE_ID_FOUND = -1;

	public FileSystemImageHandler() {
		mContext = RootProject.getContext();
	}
	
	@Override
	public Bitmap getThumbnail(String path) {
		int id = getMediaStoreId(path);
		Bitmap bitmap;
		if (id == NO_MEDIA_STORE_ID_FOUND) {
			bitmap = getBitmap(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		} else {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			// This fallback already goes through BitmapUtil's orientation fix, which is why it
			// returns before the fixOrientation call below.
			if (bitmap == null) {
				return getBitmap(path, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
			}
			bitmap = BitmapUtil.fixOrientation(path, bitmap);
		}
		return bitmap;
	}

	@Override
	public Bitmap getBitmap(String path, int width, int height) {
		return readFileFromDisk(path, width, height);
	}

	/**
	 * Matches the DATA column with LIKE and the path as the pattern, so any % or _ in the path
	 * acts as a wildcard. It returns the first row's id, or -1 when there is no cursor or no row.
	 */
	private int getMediaStoreId(String path) {
		String[] projection = { MediaStore.Images.ImageColumns._ID };
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.ImageColumns.DATA + " like ?", new String[] { path }, null);
		int id = NO_MEDIA_STORE_ID_FOUND;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * A zero width or height means a full-resolution decode. The placeholder drawable replaces a
	 * null result.
	 */
	private Bitmap readFileFromDisk(String path, int width, int height) {
		Bitmap ret = null;
		if (width == 0 || height == 0) {
			ret = BitmapUtil.decodeBitmap(path);
		} else {
			ret = BitmapUtil.decodeBitmapWithSizeAtMost(path, width, height);
		}
		if (ret != null) {
			return ret;
		}
		return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_missing);
	}

}
