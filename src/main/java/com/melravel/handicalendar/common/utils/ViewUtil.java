package com.melravel.handicalendar.common.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {
	public static void setOrHide(TextView textView, String text) {
		textView.setText(text);
		textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public static void setOrHide(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Makes the ViewGroup invisible if all its childs are invisible.
	 * 
	 * @param viewGroup
	 *            The group that is going to be checked for visibility
	 */
	public static void hideIfAllChildrensIsHidden(ViewGroup viewGroup) {
		int newVisibility = View.GONE;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			if (viewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
				newVisibility = View.VISIBLE;
				break;
			}
		}
		viewGroup.setVisibility(newVisibility);
	}
}
