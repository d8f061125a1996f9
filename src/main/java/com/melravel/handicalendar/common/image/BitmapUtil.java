/*
 * Decodes image files into Bitmaps, optionally downsampled through BitmapFactory's inSampleSize,
 * and rotates them to match the file's EXIF orientation tag. Scaled decoding first reads only the
 * image bounds, turns those bounds and the requested box into a sample size, then rewinds or
 * reopens the stream for the real decode. A missing file is logged and yields null instead of an
 * exception. scaleAndCropBitmapToExactSize works on an already decoded bitmap: it center-crops it
 * to the target aspect ratio and draws it into a new bitmap of exactly the requested size.
 */
package com.melravel.handicalendar.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.utils.CbAssert;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static final int BUFFER_SIZE = 32 * 1024; // Decode stream into
														// bitmap
	private static final int AT_LEAST = 0;
	/**
	 * Selectors passed to decodeBitmapWithScale: AT_LEAST picks getBitmapScaleAtLeast, and any
	 * other value picks getBitmapScaleAtMost.
	 */
	private static final int AT_MOST = 1;

	/**
	 * Full-resolution decode. Returns null when the file is missing or BitmapFactory cannot decode
	 * it. The stream is closed before fixOrientation runs because ExifInterface opens the file on
	 * its own.
	 */
	public static Bitmap decodeBitmap(final String filePath) {
		Logg.d("BitmapUtil: decodeBitmap: " + filePath);
		Bitmap ret = null;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(filePath),
					BUFFER_SIZE);
			ret = BitmapFactory.decodeStream(is);
			closeSilently(is);
			// Rotation is applied only to a successful decode, since fixOrientation reads the
			// bitmap's width and height.
			if (ret != null) {
				ret = fixOrientation(filePath, ret);
			}
		} catch (FileNotFoundException e) {
			Logg.d("BitmapUtil: Couldn't find file: " + filePath + " probably because the file has been removed!");
		}
		return ret;
	}

	public static Bitmap decodeBitmapWithSizeAtLeast(String filePath, int width, int height) {
		Logg.d("BitmapUtil: decodeBitmapWithSizeAtLeast: " + filePath);
		return decodeBitmapWithScale(filePath, width, height, AT_LEAST);
	}

	public static Bitmap decodeBitmapWithSizeAtMost(String filePath, int width, int height) {
		Logg.d("BitmapUtil: decodeBitmapWithSizeAtMost: " + filePath);
		return decodeBitmapWithScale(filePath, width, height, AT_MOST);
	}

	/**
	 * Example: a 400x300 source with a 100x100 target has ratio 1.33 > 1. That gives a source rect
	 * of (50,0,350,300), and the rect is drawn into (0,0,100,100). FILTER_BITMAP_FLAG smooths the
	 * scaling.
	 */
	public static Bitmap scaleAndCropBitmapToExactSize(Bitmap src, int width, int height) {
		Rect srcRect = calculateSrcRect(src.getWidth(), src.getHeight(), width, height);
		Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), width, height);
		Bitmap dst = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dst);
		canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return dst;
	}

	/**
	 * Returns the same bitmap when no rotation is needed. Otherwise it returns a new filtered,
	 * rotated copy; the input is not recycled here. A 90 or 270 rotation swaps width and height.
	 */
	public static Bitmap fixOrientation(String filePath, Bitmap bitmap) {
		int orientation = getOrientation(filePath);
		if (orientation != 0) {
			Matrix m = new Matrix();
			m.postRotate(orientation);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	/**
	 * Keeps the full dimension that limits the target aspect ratio and trims the other one equally
	 * on both sides. Example: a 300x400 source with a 100x100 target takes the else branch, so
	 * scaledSrcHeight=300, ySkip=50 and the rect is (0,50,300,350). Equal ratios also take the
	 * else branch and give the whole source.
	 */
	private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		if ((float) srcWidth / srcHeight > (float) dstWidth / dstHeight) {
			int scaledSrcWidth = (int) ((float) srcHeight * ((float) dstWidth / dstHeight));
			int xSkip = (srcWidth - scaledSrcWidth) / 2;
			return new Rect(xSkip, 0, scaledSrcWidth + xSkip, srcHeight);
		} else {
			int scaledSrcHeight = (int) ((float) srcWidth / ((float) dstWidth / dstHeight));
			int ySkip = (srcHeight - scaledSrcHeight) / 2;
			return new Rect(0, ySkip, srcWidth, scaledSrcHeight + ySkip);
		}
	}

	private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		return new Rect(0, 0, dstWidth, dstHeight);
	}

	/**
	 * width and height must be non-zero because they are divisors in the scale helpers, and
	 * CbAssert checks this. A FileNotFoundException from resetStream's reopen is caught by the
	 * same handler.
	 */
	private static Bitmap decodeBitmapWithScale(String filePath, int width, int height, int roundMethod) {
		CbAssert.isFalse(width == 0 || height == 0, "BitmapUtil: width or height can not be 0");

		Bitmap bitmap = null;
		try {
			BufferedInputStream stream = new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
			Point srcSize = getBitmapSrcSize(stream);
			int scale;
			if (roundMethod == AT_LEAST) {
				scale = getBitmapScaleAtLeast(srcSize.x, srcSize.y, width, height);
			} else {
				scale = getBitmapScaleAtMost(srcSize.x, srcSize.y, width, height);
			}
			// The bounds-only decode has consumed the stream, so it must be rewound or reopened
			// before the pixel decode.
			InputStream decodeStream = resetStream(stream, filePath);
			bitmap = decodeBitmapWithScale(decodeStream, scale);

			if (bitmap != null) {
				bitmap = fixOrientation(filePath, bitmap);
			}
		} catch (FileNotFoundException e) {
			Logg.d("BitmapUtil: Couldn't find file: " + filePath + " probably because the file has been removed!");
		}
		return bitmap;
	}

	/**
	 * Integer division truncates, so the limiting dimension stays at least the requested size.
	 * Example: 4000x3000 to 1000x1000 gives 1.33 > 1, so 3000/1000 = 3. A source smaller than the
	 * target gives 0.
	 */
	private static int getBitmapScaleAtLeast(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		if ((float) srcWidth / srcHeight > (float) dstWidth / dstHeight) {
			return srcHeight / dstHeight;
		}
		return srcWidth / dstWidth;
	}

	/**
	 * log(dst/src)/log(0.5) equals log2(src/dst), which is rounded to the nearest whole exponent,
	 * and the larger of the two powers of two wins. Example: 4000x3000 into 1000x1000 gives a
	 * height ratio of 3, so the exponent is 2 and the scale 4. The width ratio of 4 also gives 4,
	 * so the image decodes near 1000x750. A ratio of 2.5 rounds to exponent 1, which is scale 2.
	 */
	private static int getBitmapScaleAtMost(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		if (srcHeight <= dstHeight && srcWidth <= dstWidth) {
			return 1;
		}
		int scaleHeight = (int) Math.pow(2,
				(int) Math.round(Math.log((double) dstHeight / (double) srcHeight) / Math.log(0.5)));
		int scaleWidth = (int) Math.pow(2,
				(int) Math.round(Math.log((double) dstWidth / (double) srcWidth) / Math.log(0.5)));
		return Math.max(scaleHeight, scaleWidth);

	}

	/**
	 * With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are filled
	 * in.
	 */
	private static Point getBitmapSrcSize(InputStream stream) {
		BitmapFactory.Options mBitmapOptionsOnlyBounds = new BitmapFactory.Options();
		mBitmapOptionsOnlyBounds.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(stream, null, mBitmapOptionsOnlyBounds);
		return new Point(mBitmapOptionsOnlyBounds.outWidth, mBitmapOptionsOnlyBounds.outHeight);
	}

	/**
	 * Takes ownership of the stream and closes it whether or not decoding succeeds.
	 */
	private static Bitmap decodeBitmapWithScale(InputStream stream, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		closeSilently(stream);
		return bitmap;
	}

	/**
	 * If mark/reset is unsupported or reset throws, the old stream is closed and the file is
	 * reopened with a fresh buffer.
	 */
	private static InputStream resetStream(InputStream stream, String filePath) throws FileNotFoundException {
		if (stream.markSupported()) {
			try {
				stream.reset();
				return stream;
			} catch (IOException e) {
				// When an exception occurs we create a new stream instead.
			}
		}
		closeSilently(stream);
		return new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
	}

	/**
	 * Accepts null and swallows every exception from close.
	 */
	private static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception t) {
			// do nothing
		}
	}
	
	/**
	 * Maps only the three EXIF rotation tags to degrees. Normal, flipped or transposed tags, or an
	 * IOException, give 0.
	 */
	private static int getOrientation(String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (IOException e) {
			Logg.exception(e);
		}
		return 0;
	}

}
