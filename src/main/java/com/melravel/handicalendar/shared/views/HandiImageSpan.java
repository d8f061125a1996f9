package com.melravel.handicalendar.shared.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class HandiImageSpan extends DynamicDrawableSpan {
	private final Drawable mDrawable;

	/**
	 * The drawable is a square of size by size pixels. Without a context it is built
	 * without the app resources.
	 */
	public HandiImageSpan(Context context, Bitmap bitmap, int size) {
		super();
		mDrawable = context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
		mDrawable.setBounds(0, 0, size, size);
	}

	@Override
	public Drawable getDrawable() {
		return mDrawable;
	}
}
