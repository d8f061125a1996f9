/*
 * Contract for each image source ImageHandler routes to: a thumbnail, and a bitmap decoded for a
 * requested width and height.
 */
package com.melravel.handicalendar.common.image;

import android.graphics.Bitmap;

public interface ImageHandlerClient {
	public Bitmap getThumbnail(String path);
	public Bitmap getBitmap(String path, int width, int height);
}
