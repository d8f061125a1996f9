/*
 * Builds the checklist settings menu and hands it to BaseListView instead of showing content of
 * its own. onCreate collects four list items, each carrying an Intent to a sub-screen, and starts
 * the list view for a result. When that list view returns, this activity finishes, so it only acts
 * as a launcher. Two items open SimpleSettingsView with a SimpleSettingsData that describes option
 * and collection boxes, one opens ArrangeChecklistsView, and the fourth comes from
 * LocalSortableItemGuiUtil.
 */
package com.melravel.handicalendar.sortable.checklist.settings;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.settings.SimpleSettingsData;
import com.melravel.handicalendar.shared.settings.SimpleSettingsView;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.sortable.checklist.ArrangeChecklistsView;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemGuiUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChecklistSettingsMenu extends SettingsView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With saved state the activity is being recreated and the list view was already started
		// once, so returning here avoids starting it a second time.
		if (savedInstanceState != null) {
			return;
		}

		ArrayList<ListItem> menuItems = new ArrayList<ListItem>();
		menuItems.add(getHandleChecklistsViewSetting());
		menuItems.add(getTaskViewSetting());
		menuItems.add(getChecklistMenuViewSetting());
		// List-type and sort-type settings are built by the shared sortable helper from these two
		// string resources rather than here.
		menuItems.add(LocalSortableItemGuiUtil.getListViewSettings(this, R.string.setting_checklist_list_type,  R.string.setting_checklist_sort_type));
		
		Intent i = new Intent(this, BaseListView.class);
		i.putExtra("handiBaseListViewCaptionTitle", R.string.checklist);
		i.putExtra("handiBaseListViewItems", menuItems);
		i.putExtra("handiBaseListViewCaptionStyle", Caption.SETTINGS_MODE);
		i.putExtra("handiBaseListViewToolbarType", BaseListView.TOOLBAR_NEXT_BACK);
		// Request code 0 is never inspected, because onActivityResult reacts the same way to any
		// result.
		startActivityForResult(i, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes whatever the request or result code, so leaving the list view also closes this
		// launcher screen.
		finish();
	}

	private ListItem getHandleChecklistsViewSetting() {
		Intent i = new Intent(this, ArrangeChecklistsView.class);
		// Passes Caption.SETTINGS_MODE so the arrange screen can open in settings mode; the item
		// has no subtitle, hence the null second argument.
		i.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.SETTINGS_MODE);
		return new ListItem(getString(R.string.checklists_handle), (String) null, i);
	}

	private ListItem getTaskViewSetting() {
		SimpleSettingsData data = new SimpleSettingsData(getString(R.string.taskview));
		// LinkedHashMap keeps insertion order, so "fast" (value 0) comes before "advanced" (value
		// 1) in the option box.
		Map<String, Integer> options = new LinkedHashMap<String, Integer>();
		options.put(getString(R.string.checklist_fast), 0);
		options.put(getString(R.string.checklist_advanced), 1);
		data.addOptionBox( getString(R.string.checklist_create_mode), getString(R.string.setting_checklist_create_mode), options );
		
		// Each entry maps a visible label to the setting string it toggles, here edit and delete
		// visibility in the task view.
		Map<String,String> collection = new LinkedHashMap<String,String>();
		collection.put(getString(R.string.checklistview_edit), getString(R.string.setting_checklist_edit));
		collection.put(getString(R.string.checklistview_delete), getString(R.string.setting_checklist_delete));
		data.addCollectionBox(getString(R.string.settings_show_title), collection);
		
		Map<String,Integer> options2 = new LinkedHashMap<String,Integer>();
		options2.put(getString(R.string.checklist_task_check), 0);
		options2.put(getString(R.string.checklist_task_only), 1);
		// A colon is appended to the speech title, unlike the other box titles, which are used as
		// they are.
		data.addOptionBox( getString(R.string.speech) + ":", getString(R.string.setting_checklist_speech), options2 );
		
		Intent i = new Intent(this, SimpleSettingsView.class);
		i.putExtra("simpleSettingsViewData", data);
		return new ListItem(getString(R.string.taskview), (String) null, i);
	}

	/**
	 * Same pattern as the task view item, but with only a collection box controlling which
	 * checklist menu entries are shown.
	 */
	private ListItem getChecklistMenuViewSetting() {
		SimpleSettingsData data = new SimpleSettingsData(getString(R.string.checklist_menu));		
		Map<String,String> collection = new LinkedHashMap<String,String>();
		collection.put(getString(R.string.checklist_new), getString(R.string.setting_checklist_newchecklist));
		collection.put(getString(R.string.checklists_handle), getString(R.string.setting_checklist_handlechecklists));
		data.addCollectionBox(getString(R.string.settings_show_title), collection);
		
		Intent i = new Intent(this, SimpleSettingsView.class);
		i.putExtra("simpleSettingsViewData", data);
		return new ListItem(getString(R.string.checklist_menu), (String) null, i);
	}
}
