/*
 * Renders ListItems into a one-row layout with a title, optional extra info text and either an
 * analog clock widget or an icon, while row backgrounds come from the superclass. Update swaps in
 * a new list and notifies observers. Each row's view id is set to the item's result id, and title
 * and info text turn gray for positions disabled in BaseAdapter.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.widgets.Clock;

import java.util.List;

public class ItemBaseAdapter extends BackgroundSelectedBaseAdapter {
	
	private List<ListItem> mListItems;
    
    public ItemBaseAdapter(Context context, List<ListItem> listItems) {
    	super(context);
    	mListItems = listItems;
    	updateObservers();
    }
    
    /**
     * The reference is stored, not copied, so later changes to the caller's list appear on the
     * next refresh.
     */
    public void Update(List<ListItem> listItems) {
    	mListItems = listItems;
    	updateObservers();
    }
	
	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public boolean isEmpty() {
		return mListItems.isEmpty();
	}
	
	@Override
	public View getBaseView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		
		if (item == null) {
			item = View.inflate(getContext(), R.layout.one_row_base_item, null);
		}
		
		TextView title = (TextView) item.findViewById(R.id.title);
		TextView extraInfo = (TextView) item.findViewById(R.id.extra_info);
	
		ListItem listItem = mListItems.get(position);

		ImageView icon = (ImageView) item.findViewById(R.id.icon);
		ViewGroup widgetContainer = (ViewGroup) item.findViewById(R.id.widget);
		
		// Visibility is set in both branches because a recycled row may still show the state of
		// another item.
		if (listItem.hasInfoString()) {
			extraInfo.setVisibility(View.VISIBLE);
			extraInfo.setText(listItem.getInfoString());
		} else {
			extraInfo.setVisibility(View.GONE);
		}
		
		if (listItem.hasWidget()) {
			// analog clock widget
			if(listItem.getWidgetId() == ListItem.WIDGET_CLOCK) {
				Clock clock = (Clock) View.inflate(getContext(), R.layout.list_clock_layout, null);
				clock.setToDigitalClock(false);
				clock.backgroundDrawable(R.drawable.clockwidget_analog_clock_bg);
				widgetContainer.removeAllViews();
				widgetContainer.addView(clock);
				widgetContainer.setVisibility(View.VISIBLE);
				icon.setVisibility(View.GONE);
			}
		} else {
			widgetContainer.setVisibility(View.GONE);
			if (listItem.hasImage()) {
				icon.setVisibility(View.VISIBLE);
				listItem.setImageToImageView(icon);
			} else {
				icon.setVisibility(View.GONE);
			}
		}
		
		title.setText(listItem.getText(getContext()));
		// Example: after disablePosition(2), row 2 is drawn with gray text and all other rows with
		// black.
		int textColor = isEnabled(position) ? Color.BLACK : Color.GRAY;
		extraInfo.setTextColor(textColor);
		title.setTextColor(textColor);
		
		item.requestLayout();
        // Setting the view id to the result id lets click handlers read which item was chosen from
        // the clicked view.
        item.setId(listItem.getResultId());
		return item;
	}

	public List<ListItem> getListItems() {
		return mListItems;
	}

}
