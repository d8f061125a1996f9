/*
 * Builds the list row for one voice note: it reuses the given row or inflates the one-row layout,
 * then sets the title to the item's name. The icon is loaded from the note's absolute icon path
 * when that path is non-empty, and otherwise a fixed voice note drawable is shown. The superclass
 * receives the shared DAO from VoiceNoteDao.getDao().
 */
package com.melravel.handicalendar.sortable.voicenote.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemAdapter;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteDao;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteLocalSortable;

public class VoiceNotesAdapter extends LocalSortableItemAdapter {

	public VoiceNotesAdapter(Context context) {
		super(context, VoiceNoteDao.getDao());
	}

	@Override
	public View getDataItemView(View convertView, LocalSortable item) {
		String name = item.getName();
		String iconPath = null;
		// Only a VoiceNoteLocalSortable carries an icon path; any other LocalSortable keeps null
		// and gets the default drawable.
		if (item instanceof VoiceNoteLocalSortable) {
			iconPath = ((VoiceNoteLocalSortable) item).getAbsoluteIconPath();
		}

		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.one_row_base_item, null);
		}

		final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		if (!StringsUtil.isNullOrEmpty(iconPath)) {
			getImageLoader().loadImage(icon, iconPath);
		} else {
			// Stops any image load still tied to this possibly recycled view before the fixed
			// drawable is set.
			getImageLoader().cancelCurrentlyLoadingImage(icon);
			icon.setImageResource(R.drawable.voice_note);
		}

		final TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(name);

		return convertView;
	}
}
