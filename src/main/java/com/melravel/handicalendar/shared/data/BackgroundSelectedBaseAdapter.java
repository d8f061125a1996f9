/*
 * Gives list rows a background that depends on position and selection, through the modifyView hook
 * that BaseAdapter.getView calls after each row is built. A keyed view tag remembers the drawable
 * last applied, so recycled rows are restyled only when the needed drawable differs.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.view.View;

import com.melravel.handicalendar.R;

public abstract class BackgroundSelectedBaseAdapter extends BaseAdapter {

	private static final int BG_RESOURCE_TAG = R.id.tag_bg_resource;

	public BackgroundSelectedBaseAdapter(Context context) {
		super(context);
	}

	/**
	 * Padding is read first and restored after, because setting a background drawable can replace
	 * the view's padding with the drawable's own.
	 */
	protected void setBackgroundForView(View item, int backgroundRes) {
		int bottom = item.getPaddingBottom();
		int top = item.getPaddingTop();
		int right = item.getPaddingRight();
		int left = item.getPaddingLeft();
		item.setBackgroundResource(backgroundRes);
		item.setPadding(left, top, right, bottom);
	}

	@Override
	protected void modifyView(View item, int position) {
		// save some graphics calculation
		Object taggedBgResource = item.getTag(BG_RESOURCE_TAG);
		int bgResourceToUse = getViewBackgroundResource(position, this.getSelectedPosition() == position);
		// The tag matches, so the row already has this background and the work is skipped.
		if (taggedBgResource != null && ((Integer)taggedBgResource).intValue() == bgResourceToUse) {
			return;
		}
		// set background and padding
		setBackgroundForView(item, bgResourceToUse);
		item.setTag(BG_RESOURCE_TAG, bgResourceToUse);
	}

	/**
	 * Subclasses may override this to vary the background per position.
	 */
	protected int getViewBackgroundResource(int position, boolean isSelected) {
		if (isSelected) {
			return R.drawable.list_button_background_selected;
		}
		return R.drawable.list_button_background;
	}

}
