/*
 * Horizontal bar of up to six image buttons laid out in equal slots, with icons swapped through a
 * theme. Each slot keeps its ImageView and the icon resource it was given. This lets refresh
 * re-read the theme preference and reapply every stored icon through ToolbarTheme.replaceIcon.
 * Clicks map back to the slot index and reach the listener unless the bar is locked or the button
 * is invisible.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiPreferences;

public class Toolbar extends ViewGroup implements View.OnClickListener {

	public static final int MAX_BUTTONS = 6;
	public static final int BUTTON_1	= 0;
	public static final int BUTTON_2	= 1;
	public static final int BUTTON_3	= 2;
	public static final int BUTTON_4	= 3;
	public static final int BUTTON_5	= 4;
	public static final int BUTTON_6	= 5;
	
	/**
	 * Slots are indexed by BUTTON_1 to BUTTON_6. mResourceIds keeps each slot's unthemed icon so a
	 * theme change can remap it, with 0 meaning none.
	 */
	private final ImageView mButtons[] = 		 {null, null, null, null, null, null};
	private final int		mResourceIds[] = {0,0,0,0,0,0};
	
	private OnToolbarClickListener mListener;
	private ToolbarTheme mTheme;
	/**
	 * -1 so the first chooseTheme call, made from the constructor, always builds mTheme, which
	 * addButton needs.
	 */
	private int mSelectedTheme = -1;
    /**
     * Number of slots used for layout and theming; buttons in higher slots are not positioned.
     */
    private int mNbrOfButtons = 5;
	
    private boolean mLocked;
    
	public interface OnToolbarClickListener {
		void onToolbarClick(Toolbar toolbar, int button);
	}
	
	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh();
	}	
	
	public void refresh() {
		// Theme index from preferences, or 0 when unset.
		final int selectedThemeIndex = HandiPreferences.getInt(getContext(), R.string.setting_toolbar_theme, 0);
		chooseTheme(selectedThemeIndex);
	}
	
	private final void refreshToolbar() {
		for(int i=0; i<mNbrOfButtons; i++) {
			final int res = mResourceIds[i];
			if (res > 0) {
				changeIcon(i, res);
			}
		}
		
		invalidate();
	}
	
	
	private void chooseTheme(final int selectedThemeIndex) {
		// Skips the rebuild when the index is unchanged; every index builds the same
		// StandardToolbarTheme class.
		if(mSelectedTheme == selectedThemeIndex) return;
		mSelectedTheme = selectedThemeIndex;
        mTheme = new StandardToolbarTheme(R.color.tab_color);
		mTheme.alterBackground(this);
		refreshToolbar();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Example: 500 px wide and 80 px high with five buttons gives 100 px slots. The button in
		// slot 1 then spans 84 to 216 across and 8 to 72 down, overlapping each neighbour by 32
		// px.
		int toolbarHeight = bottom-top;
		int buttonWidth = (right - left) / mNbrOfButtons;
		
		for(int i=0; i<mNbrOfButtons; i++) {
			final ImageView button = mButtons[i];
			
			if(button != null) {
				final int leftPos = i * buttonWidth - 16;
				final int topPos = 8;
				final int rightPos = leftPos + buttonWidth + 32;
				final int bottomPos = topPos + toolbarHeight - 16;
			
				button.layout(leftPos, topPos, rightPos, bottomPos);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(mListener == null || mLocked) {
			return;
		}

		// Checks all six slots; INVISIBLE buttons do not reach the listener.
		for(int i=0; i<mButtons.length; i++) {
			if(v.equals(mButtons[i])) {
				if(mButtons[i].getVisibility() == View.VISIBLE)
					mListener.onToolbarClick(this, i);
			}
		}
	}

	public void setNbrOfButtons(int nbrOfButtons) {
		// Counts outside 1 to MAX_BUTTONS are logged and ignored, keeping the previous count.
		if (nbrOfButtons > 0 && nbrOfButtons <= MAX_BUTTONS) {
			mNbrOfButtons = nbrOfButtons;
		} else {
			HLog.e("Toolbar: " + nbrOfButtons + " buttons is not supported in the toolbar");
		}
		
	}

	public void addButton(int button, int imageResource) {
		addButton(button, imageResource, true);
	}

	/**
	 * Reuses the slot's existing view, so a repeat call only updates icon and visibility; button
	 * must be 0 to 5.
	 */
	public void addButton(int button, int imageResource, boolean visible) {
		ImageView btn = mButtons[button];
		if(btn == null) {
			btn = new ImageView(getContext());
		}
		mResourceIds[button] = imageResource;

		btn.setImageDrawable(this.getResources().getDrawable(mTheme.replaceIcon(imageResource)));
		btn.setBackgroundResource(R.drawable.toolbar_item_selector);
		
		btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btn.setOnClickListener(this);
		// Hidden buttons still occupy their slot in onLayout.
		btn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		if(mButtons[button] == null) {
			addView(btn);
			mButtons[button] = btn;
		}
		
		invalidate();
	}
	
	public void changeIcon(int button, int imageResource) {
			final ImageView btn = mButtons[button];

                
			if(btn != null) {
				mResourceIds[button] = imageResource;
				btn.setImageDrawable(this.getResources().getDrawable(mTheme.replaceIcon(imageResource)));
				mButtons[button].invalidate();
			}
	}
	
	public int getThemeIconResource(int imageResource) {
		return mTheme.replaceIcon(imageResource);
	}
	/**
	 * Bitmap icons are not stored in mResourceIds, so a later theme refresh puts back the slot's
	 * last resource icon, if it has one.
	 */
	public void changeIcon(int button, Bitmap bitmap) {
		ImageView btn = mButtons[button];
		if(btn != null) {
			btn.setImageBitmap(bitmap);
			mButtons[button].invalidate();
		}
	}

	/**
	 * Clearing the resource id keeps refreshToolbar from touching the slot.
	 */
	public void removeButton(int button) {
		ImageView btn = mButtons[button];
		if(btn != null) {
			btn.setOnClickListener(null);
			removeView(mButtons[button]);
			mButtons[button] = null;
			mResourceIds[button] = 0;
		}
	}

	public void setButtonVisibility(int button, boolean visible) {
		ImageView buttonToHide = mButtons[button];
		if(buttonToHide != null) {
			buttonToHide.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void setOnClickListener(OnToolbarClickListener listener) {
		mListener = listener;
	}
	
	public void removeOnClickListener() {
		mListener = null;
	}  
	
    public void lockToolbar() {
		mLocked = true;
	}
	public void unlockToolbar() {
		mLocked = false;
	}
	

    public boolean isLocked() {
        return mLocked;
    }
}
