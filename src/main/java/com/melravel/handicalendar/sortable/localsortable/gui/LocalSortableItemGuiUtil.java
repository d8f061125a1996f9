/*
 * Static helpers that link the local sortable list GUI to stored settings: a settings entry for
 * list type and sort type, conversion between SortRule classes and the integer ids kept in
 * preferences, and an out-of-sync message screen. The three private ids are both the values
 * written to preferences and the options offered on the settings screen, so getSortRuleId,
 * getSortRuleFromId and isLogicSort must agree with them.
 */
package com.melravel.handicalendar.sortable.localsortable.gui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.settings.SimpleSettingsData;
import com.melravel.handicalendar.shared.settings.SimpleSettingsView;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.sortable.localsortable.sort.LogicSort;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualFolderSort;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualSort;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalSortableItemGuiUtil {	
	/**
	 * Stored in preferences, so changing these numbers changes the meaning of saved settings.
	 */
	private static final int MANUAL_FOLDER_SORT = 0;
	private static final int MANUAL_SORT = 1;
	private static final int LOGIC_SORT = 2;
	
	public static ListItem getListViewSettings(Context context, int listTypeRId, int sortTypeRId) {
		// How to show the sortableItem list
		HandiPreferences preferences = new HandiPreferences(context);
		// Missing keys get defaults before the settings screen is built, list type 0 and manual
		// folder sort; values already stored are kept.
		boolean noListTypeSet = !preferences.contains(context.getString(listTypeRId));
		boolean noSortTypeSet = !preferences.contains(context.getString(sortTypeRId));
		
		if(noListTypeSet || noSortTypeSet) {
			SharedPreferences.Editor editor = preferences.getEditor();
			if(noListTypeSet) editor.putInt(context.getString(listTypeRId), 0);
			if(noSortTypeSet) editor.putInt(context.getString(sortTypeRId), MANUAL_FOLDER_SORT);
			editor.commit();
		}
		
		SimpleSettingsData dataItemListSettings = new SimpleSettingsData(context.getString(R.string.data_item_list_settings));
		
		// LinkedHashMap keeps the options in insertion order; list type values are the enum
		// ordinals, the int stored under the list type key.
		Map<String, Integer> listType = new LinkedHashMap<String, Integer>();
		listType.put(context.getString(R.string.data_item_list), AbsLocalSortableItemList.ListType.List.ordinal());
		listType.put(context.getString(R.string.data_item_grid), AbsLocalSortableItemList.ListType.Grid.ordinal());
		
		dataItemListSettings.addOptionBox(context.getString(R.string.data_item_list_type), 
				context.getString(listTypeRId), listType);
		
		// How to sort the items
		Map<String, Integer> sortListType = new LinkedHashMap<String, Integer>();
		sortListType.put(context.getString(R.string.data_item_manual_folder_sort), MANUAL_FOLDER_SORT);
		sortListType.put(context.getString(R.string.data_item_manual_sort), MANUAL_SORT);
		sortListType.put(context.getString(R.string.data_item_logic_sort), LOGIC_SORT);
		
		dataItemListSettings.addOptionBox(context.getString(R.string.data_item_sort_type), 
				context.getString(sortTypeRId), sortListType);
		
		
		Intent intent = new Intent(context, SimpleSettingsView.class);
		intent.putExtra("simpleSettingsViewData", dataItemListSettings);
		// The item carries an intent for SimpleSettingsView holding both option boxes.
		return new ListItem(context.getString(R.string.data_item_list_settings), (String)null, intent);
	}
	
	public static int getSortRuleId(SortRule sortRule) {
		// Any rule that is neither ManualFolderSort nor ManualSort maps to LOGIC_SORT.
		if(sortRule instanceof ManualFolderSort) {
			return MANUAL_FOLDER_SORT;
		} else if(sortRule instanceof ManualSort) {
			return MANUAL_SORT;
		} else {
			return LOGIC_SORT;
		}
	}
	
	public static SortRule getSortRuleFromId(int id, SortRule.SortOrder sortOrder) {
		// Any id other than 0 or 1 gives a LogicSort, so an unknown stored value falls back to
		// logic sorting.
		if(id == MANUAL_FOLDER_SORT) {
			return new ManualFolderSort(sortOrder);
		} else if(id == MANUAL_SORT) {
			return new ManualSort(sortOrder);
		} else {
			return new LogicSort(sortOrder);
		}
	}
	
	public static void displayOutOfSyncMessage(Context context) {
		Intent messageViewOutOfSyncIntent = new Intent(context, MessageView.class);
		// Shows the data_items_updated message with only an OK button.
		messageViewOutOfSyncIntent.putExtra("messageViewData", 
				new MessageView.MessageViewData(R.string.data_items_updated, null, MessageView.TOOLBAR_OK));
		context.startActivity(messageViewOutOfSyncIntent);
	}
	
	public static boolean isLogicSort(int sortRuleId) {
		return sortRuleId == LOGIC_SORT;
	}
}
