/*
 * Adds one entry to the global settings menu: a list item with the checklist title and icon that
 * opens ChecklistSettingsMenu, with sort order 12 to place it.
 */
package com.melravel.handicalendar.sortable.checklist.settings;

import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.settings.provider.GlobalSettingsClient;

import java.util.ArrayList;
import java.util.List;

public class ChecklistGlobalSettingsClient extends GlobalSettingsClient {

	@Override
	public List<ListItem> getMenuItems(Context c) {
		List<ListItem> items = new ArrayList<ListItem>();
		ListItem item = createListItem(c, R.string.checklist, R.drawable.checklist, new Intent(c, ChecklistSettingsMenu.class));
		// The fixed sort order 12 is the only ordering information this client supplies; the menu
		// item itself carries no other position.
		item.setSortOrder(12);
		items.add(item);
		return items;
	}
}
