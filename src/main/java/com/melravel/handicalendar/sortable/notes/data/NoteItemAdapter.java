/*
 * Builds the row or cell for each note. A recycled view is reused; otherwise the grid or list
 * layout is inflated to match the current list type. Every note gets the same default icon and its
 * name as the title.
 */
package com.melravel.handicalendar.sortable.notes.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemAdapter;
import com.melravel.handicalendar.sortable.notes.dataitem.NoteDao;

public class NoteItemAdapter extends LocalSortableItemAdapter {

	public NoteItemAdapter(Context context) {
		// Backed by the single shared note DAO from NoteDao.getDao.
		super(context, NoteDao.getDao());
	}

	@Override
	public View getDataItemView(View convertView, LocalSortable dataItem) {
		String name = dataItem.getName();
		if (convertView == null) {
			// The layout is chosen only when a new view is inflated; a recycled convertView is
			// used as it is.
			if(getListType().equals(AbsLocalSortableItemList.ListType.Grid)){
				convertView = View.inflate(getContext(), R.layout.data_item_layout_grid, null);
			} else {
				convertView = View.inflate(getContext(), R.layout.data_item_layout_list, null);
			}
		}

		final ImageView iconBG = (ImageView) convertView.findViewById(R.id.icon_background);
		// The icon does not vary per note.
		iconBG.setImageResource(R.drawable.default_note_list_entry);

		TextView titleView = (TextView) convertView.findViewById(R.id.title);
		titleView.setText(name);

		return convertView;

	}
}
