/*
 * Renders each checklist from the checklist DAO as an icon and a title. It reuses a passed-in view
 * or inflates a grid or list layout according to the current list type.
 */
package com.melravel.handicalendar.sortable.checklist.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.sortable.checklist.ChecklistLocalSortable;
import com.melravel.handicalendar.sortable.checklist.dao.ChecklistDao;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemAdapter;

public class ChecklistListAdapter extends LocalSortableItemAdapter {

	public ChecklistListAdapter(Context context) {
		super(context, ChecklistDao.getDao());
	}

	@Override
	public View getDataItemView(View dataItemView, LocalSortable item) {
		String title = item.getName();
		String iconPath = null;
		// Only checklists carry an icon path; any other item falls through to the default
		// checklist picture.
		if (item instanceof ChecklistLocalSortable) {
		    iconPath = ((ChecklistLocalSortable) item).getAbsoluteIconPath();
        }

		// A reused view keeps the layout it was inflated with; the list type is consulted only
		// when a new view is inflated.
		if (dataItemView == null) {
			if (getListType().equals(AbsLocalSortableItemList.ListType.Grid)) {
				dataItemView = View.inflate(getContext(),
						R.layout.data_item_layout_grid, null);
			} else {
				dataItemView = View.inflate(getContext(),
						R.layout.data_item_layout_list, null);
			}
		}

		ImageView iconView = (ImageView) dataItemView
				.findViewById(R.id.icon_background);
		if (!StringsUtil.isNullOrEmpty(iconPath)) {
			getImageLoader().loadImage(iconView, iconPath);
		} else {
			// Cancels any pending load for a recycled view, so an image requested for an earlier
			// item cannot overwrite the default picture afterwards.
			getImageLoader().cancelCurrentlyLoadingImage(iconView);
			iconView.setImageResource(R.drawable.default_checklist_picture);
		}
		TextView titleTextView = (TextView) dataItemView
				.findViewById(R.id.title);
		titleTextView.setText(title);

		return dataItemView;
	}

}
