/*
 * Draws one square cell of an image grid: a thumbnail ImageView over a folder-back image, inside a
 * padded ViewGroup whose background shows hover and selection. Callers pass new data through
 * updateData, which shows a placeholder and reports whether a real image must be loaded, then hand
 * that image to setImage. layout() reads the folder and selection flags and positions both
 * children itself, either when the bounds change or after each new image.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.ScreensUtil;

public class ImageWallItem extends ViewGroup {
	/**
	 * Returned as the size for EXACTLY and UNSPECIFIED specs, and used as an unbounded upper limit
	 * for AT_MOST in the first measure pass.
	 */
	private static final int DEFAULT_SIZE = Integer.MAX_VALUE;
	private static final int SELECTED_PADDING_INC = 1;

	private final ImageView mImage;
	private final ImageView mFolderBack;
	private String mCurrentImage;
	private boolean mFolder;
	private boolean mIsSelected;
	private final Drawable mLoadImage;
	private final int mPadding;

	public ImageWallItem(Context context, int id) {
		super(context);
		setId(id);
		mLoadImage = context.getResources().getDrawable(R.drawable.img_wait);

		mFolderBack = new ImageView(context);
		mFolderBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mFolderBack.setImageDrawable(context.getResources().getDrawable(R.drawable.img_category_back));
		addView(mFolderBack);

		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(mImage);

		mPadding = (int) context.getResources().getDimension(R.dimen.grid_thumbnail_padding);
		setPadding(mPadding, mPadding, mPadding, mPadding);

		setBackgroundResource(R.drawable.image_wall_item_back_selector);
	}

	/**
	 * Returns true if data has been updated, otherwise it have decided that old
	 * data does not need to be updated.
	 */
	public boolean updateData(boolean folder, String path, boolean isSelected) {
		// Reloads when the folder flag changes, the path is null or the path differs from the
		// current one, so a null path never counts as unchanged.
		if (mFolder != folder || path == null || !path.equals(mCurrentImage)) {
			mFolder = folder;
			mCurrentImage = path;

			mImage.setImageDrawable(mLoadImage);
			// The placeholder is placed at once inside the padding, so it shows before the real
			// image arrives and layout() runs.
			mImage.layout(mPadding, mPadding, getWidth() - mPadding, getHeight() - mPadding);

			mIsSelected = isSelected;
			setBackgroundResource(R.drawable.image_wall_item_back_selector);
			return true;
		} else {
			return false;
		}
	}

	protected void setImage(Bitmap b) {
		mImage.setImageBitmap(b);
		layout();
	}

	public void setImage(Drawable image) {
		// Clearing the path makes the next updateData call reload whatever path it is given.
		mCurrentImage = null;
		mFolder = false;
		mImage.setImageDrawable(image);
		layout();
	}

	/**
	 * The flag is only stored here and takes effect the next time layout() runs.
	 */
	public void setImageSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	public void setHover(boolean hover) {
		if (hover) {
			setBackgroundColor(Color.LTGRAY);
		} else {
			setBackgroundResource(R.drawable.image_wall_item_back_selector);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSize(widthMeasureSpec, DEFAULT_SIZE);
		int height = getSize(heightMeasureSpec, DEFAULT_SIZE);
		// A second pass makes the cell square: for example, AT_MOST 200 wide and AT_MOST 150 high
		// first give 200 and 150, then both become 150.
		if (width != height) {
			int min = Math.min(width, height);
			width = getSize(widthMeasureSpec, min);
			height = getSize(heightMeasureSpec, min);
		}
		setMeasuredDimension(width, height);
	}

	private static int getSize(int measureSpec, int defaultSize) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		if (mode == MeasureSpec.EXACTLY) {
			return defaultSize;
		} else if (mode == MeasureSpec.AT_MOST) {
			return Math.min(size, defaultSize);
		} else {
			return defaultSize;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			layout();
		}
	}

	private void layout() {
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		final int size = Math.min(width, height);
		if (mFolder) {
			// Folder geometry scales with the width: at 100 px, baseSize is 20 and offset is 6, so
			// the image gets bounds 20..80 across and 26..86 down, leaving room for the folder
			// back around it.
			final int baseSize = getMeasuredWidth() / 5;
			final int offset = baseSize / 3;
			// Layout the back for transparent folders.
			mFolderBack.measure(MeasureSpec.makeMeasureSpec(size - 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size - 2, MeasureSpec.EXACTLY));
			mFolderBack.setVisibility(View.VISIBLE);
			mFolderBack.layout(2, 2, width - 2, height - 2);
			// Layout the actual image.
			mImage.measure(MeasureSpec.makeMeasureSpec(size - baseSize * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size - (baseSize + offset) * 2, MeasureSpec.EXACTLY));
			mImage.layout(baseSize, baseSize + offset, width - baseSize, height - (baseSize - offset));
			mImage.setPadding(0, 0, 0, 0);
			mImage.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mFolderBack.setVisibility(View.INVISIBLE);
			mImage.measure(MeasureSpec.makeMeasureSpec(size - mPadding * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size - mPadding * 2, MeasureSpec.EXACTLY));

			int left = (width - mImage.getMeasuredWidth()) / 2;
			int top = (height - mImage.getMeasuredHeight()) / 2;

			// Selection turns the cell red and insets the image by the converted amount on every
			// side, because right and bottom are mirrored from left and top.
			if (mIsSelected) {
				int selectedPaddingInc = ScreensUtil.convertDpToPixel(SELECTED_PADDING_INC, getContext());
				setBackgroundColor(Color.RED);
				left += selectedPaddingInc;
				top += selectedPaddingInc;
			}
			mImage.layout(left, top, getWidth() - left, getHeight() - top);
		}
	}
}
