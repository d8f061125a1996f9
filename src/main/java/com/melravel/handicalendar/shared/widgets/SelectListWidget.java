/*
 * Vertical list of ListItem rows inflated from a layout, which tracks one selected item and
 * reports row taps to registered listeners. addItems builds one row view per item and maps that
 * view's hashCode to its item in mMap. handleClick and the selection setters look items up through
 * that map. Taps on rows showing a checkbox, and any tap while isSpeechActivated is true, notify
 * listeners without moving the highlight.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectListWidget extends LinearLayout {
	/**
	 * Keyed by each row view's hashCode and filled in addItems.
	 */
	private Map<Integer, ListItem> mMap = new HashMap<Integer, ListItem>();
	public boolean isSpeechActivated = false;
	private ListItem mSelected;
	private List<View> mRows;
	private List<ListItem.OnClickListener> mClickListeners;
	/**
	 * Holds the checkbox of the last row inflated by addItems, so getCheckBoxValue reports that
	 * row only.
	 */
	private CheckBox mCheckBox;
	private LinearLayout mListLayout;

	public SelectListWidget(Context context) {
		super(context);
		inflate();
		init();
	}

	public SelectListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate();
		init();
	}

	private void init() {
		mSelected = null;
		mRows = new ArrayList<View>();
		mClickListeners = new ArrayList<ListItem.OnClickListener>();
		// list_holder comes from the layout inflated just before this, so inflate() must run
		// before init().
		mListLayout = (LinearLayout) findViewById(R.id.list_holder);
	}

	private void inflate() {
		inflate(getContext(), R.layout.select_list_widget, this);
	}

	public void registerSingleClickListener(ListItem.OnClickListener listener) {
		mClickListeners.add(listener);
	}

	public ListItem getSelectedItem() {
		return mSelected;
	}

	public boolean getCheckBoxValue() {
		return mCheckBox.isChecked();
	}

	/**
	 * Clears every row's highlight, then highlights the first row whose item is the same instance
	 * as selected. A null or unknown item leaves all rows unhighlighted.
	 */
	public void setSelected(ListItem selected) {
		mSelected = selected;
		for (View view : mRows) {
			view.setSelected(false);
		}
		for (View view : mRows) {
			if (mMap.get(view.hashCode()) == selected) {
				view.setSelected(true);
				break;
			}
		}
		invalidate();
	}

	/**
	 * Selects the first row whose item's getResultId equals id; if no row matches, the selection
	 * is unchanged.
	 */
	public void setSelectedId(int id) {
		for (View view : mRows) {
			if (mMap.get(view.hashCode()).getResultId() == id) {
				setSelected(mMap.get(view.hashCode()));
				break;
			}
		}
	}

	public void clear() {
		// Re-running init drops the rows, the selection and the registered click listeners, so
		// listeners must be registered again.
		init();
		mListLayout.removeAllViews();
		invalidate();
	}

	public void addItems(Iterable<ListItem> items) {
		for (ListItem item : items) {
			// Inflated with no parent; the row is attached to mListLayout at the end of the loop.
			View view = inflate(getContext(), R.layout.select_view_button_layout, null);
			TextView tView = (TextView)(view.findViewById(R.id.title));			
			mCheckBox = (CheckBox)(view.findViewById(R.id.checkbox));

			tView.setText(item.getText(getContext()));
			ImageView iView = (ImageView)(view.findViewById(R.id.icon));		
			
			// An image hides the checkbox, a checkbox item shows its checked state, and a row with
			// neither hides the whole image area.
			if (item.hasImage()) {
				item.setImageToImageView(iView);
				mCheckBox.setVisibility(View.GONE);
			} else if (item.hasCheckBox()) {
				mCheckBox.setChecked(item.hasCheckBoxChecked());
			} else {
				view.findViewById(R.id.image_widget_holder).setVisibility(View.GONE);
				iView.setVisibility(View.GONE);
			}
			
			mMap.put(view.hashCode(), item);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					handleClick(view);	
				}

			});
			mRows.add(view);
			mListLayout.addView(view);
		}
		invalidate();
	}

	private void handleClick(View view) {
		mSelected = mMap.get(view.hashCode());
		// Checkbox and speech-mode taps only notify listeners and leave the highlight as it is.
		if(mSelected.hasCheckBox() || isSpeechActivated) {
			notifyObserversOfSingleClick(mSelected);
		} else {
			// Highlights the tapped row, then walks all rows. The tapped row notifies listeners
			// once and any other highlighted row is cleared, so at most one row stays highlighted.
			view.setSelected(true);
			for (View childView : mRows) {
				if(childView.isSelected()) {
					if(childView == view) {
						notifyObserversOfSingleClick(mMap.get(view.hashCode()));
					} else {
						childView.setSelected(false);
					}
				}
			}
		}
		SelectListWidget.this.invalidate();
	}

	private void notifyObserversOfSingleClick(ListItem item) {
		for (ListItem.OnClickListener observer : mClickListeners) {
			observer.onClick(item);
		}
	}

}
