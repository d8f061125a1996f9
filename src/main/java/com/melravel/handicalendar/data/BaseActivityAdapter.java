/*
 * Renders base activities from BaseActivitiesDao as grid or list cells showing a title and an
 * icon. The icon path is read only from BaseActivityLocalSortable items; any other item, or one
 * whose path is null or empty, gets the default base activity drawable.
 */
package com.melravel.handicalendar.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivitiesDao;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivityLocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemAdapter;

public class BaseActivityAdapter extends LocalSortableItemAdapter {

	public BaseActivityAdapter(Context context) {
		super(context, BaseActivitiesDao.getDao());
	}

	@Override
	public View getDataItemView(View convertView, LocalSortable data) {
		String title = data.getName();
		String iconPath = null;
		if (data instanceof BaseActivityLocalSortable) {
			iconPath = ((BaseActivityLocalSortable) data).getAbsoluteIconPath();
		}
		
		View view = convertView;
		// A recycled view is reused as is, so the grid or list layout is chosen only when a new
		// row is inflated.
		if (view == null) {
			if (getListType().equals(AbsLocalSortableItemList.ListType.Grid)) {
				view = View.inflate(getContext(), R.layout.data_item_layout_grid, null);
			} else {
				view = View.inflate(getContext(), R.layout.data_item_layout_list, null);
			}
		}
		ImageView iconBackground = (ImageView) view.findViewById(R.id.icon_background);
		if (!StringsUtil.isNullOrEmpty(iconPath)) {
			getImageLoader().loadImage(iconBackground, iconPath);
		} else {
			// Cancelling first stops a pending load for a recycled view from later replacing the
			// default icon.
			getImageLoader().cancelCurrentlyLoadingImage(iconBackground);
			iconBackground.setImageResource(R.drawable.base_activity_icn);
		}
		
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(title);
		
		return view;
	}

}
