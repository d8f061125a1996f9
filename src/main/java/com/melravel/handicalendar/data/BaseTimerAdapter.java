/*
 * Renders base timers from BaseTimerDao as grid or list cells with a title and an icon, using the
 * same steps as the base activity adapter but with the timer default drawable. PathHandler turns
 * the stored icon into an absolute path before it is loaded.
 */
package com.melravel.handicalendar.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemAdapter;
import com.melravel.handicalendar.sortable.timer.BaseTimerDao;
import com.melravel.handicalendar.sortable.timer.BaseTimerLocalSortable;

public class BaseTimerAdapter extends LocalSortableItemAdapter {

	public BaseTimerAdapter(Context context) {
		super(context, BaseTimerDao.getDao());
	}

	@Override
	public View getDataItemView(View convertView, LocalSortable data) {
		String title = data.getName();
		String iconPath = null;
		if (data instanceof BaseTimerLocalSortable) {
			// Items of any other type keep a null path and so fall through to the default
			// drawable.
			iconPath = PathHandler.relativeOrUriToAbsolute(((BaseTimerLocalSortable) data).getIcon());
		}
		
		View view = convertView;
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
			// Cancelling any load still pending for this recycled ImageView keeps a late result
			// from overwriting the default timer icon.
			getImageLoader().cancelCurrentlyLoadingImage(iconBackground);
			iconBackground.setImageResource(R.drawable.basetimers_icn);
		}
		
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(title);
		
		return view;
	}

}
