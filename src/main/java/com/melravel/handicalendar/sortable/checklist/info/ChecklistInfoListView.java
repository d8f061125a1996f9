/*
 * Activity that lists the saved checklists plus an extra "new checklist" entry, and opens the fast
 * or advanced checklist editor for the chosen entry, always flagged as an info checklist. When it
 * is started with an info record to edit, it launches the editor during onCreate and passes the
 * original extras along. Both paths start the editor for a result under
 * REQUEST_CODE_NEXT_OK_ACTION.
 */
package com.melravel.handicalendar.sortable.checklist.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.sortable.checklist.EditChecklistAdvanced;
import com.melravel.handicalendar.sortable.checklist.EditChecklistFast;
import com.melravel.handicalendar.sortable.checklist.data.ChecklistListAdapter;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortableItemSet;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemList;

public class ChecklistInfoListView extends LocalSortableItemList {

	/**
	 * Adapter that adds a dummy "new checklist" entry to the item set. That entry draws its own
	 * drawable over the default picture set by the parent adapter.
	 */
	private static class ChecklistAndDummyAdapter extends ChecklistListAdapter {
		public ChecklistAndDummyAdapter(Context context) {
			super(context);
			// Wraps the manager's current set, adds the dummy to the wrapper, and then makes the
			// wrapper the manager's set.
			DummyLocalSortableItemSet sortableItemSet = new DummyLocalSortableItemSet(getSortableManager().getSortableItemSet());
			DummyLocalSortable newChecklist = new DummyLocalSortable(context.getString(R.string.checklist_new), R.drawable.checklist_new);
			sortableItemSet.add(newChecklist);
			getSortableManager().setSortableItemSet(sortableItemSet);
		}

		@Override
		public View getDataItemView(View view, LocalSortable item) {
			view = super.getDataItemView(view, item);
			if (item instanceof DummyLocalSortable) {
				((ImageView) view.findViewById(R.id.icon_background)).setImageResource(((DummyLocalSortable) item).getIconResource());
			}
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The editor is started before init, but the list is still built, so it sits underneath
		// the editor.
		fetchIncludedInfo();
		init( new ChecklistAndDummyAdapter(this), R.string.checklist, R.drawable.checklist, true );
	}

	private void fetchIncludedInfo() {
		Intent intent = getIntent();
		if (intent.hasExtra(ChecklistHandiInfoClient.INFO_EXTRA)) {
			editExistingInfo();
		}
	}

	private void editExistingInfo() {
		Intent intent = getEditIntent(false);
		// Copies the launching intent's extras, including the INFO_EXTRA record, into the editor
		// intent.
		intent.putExtras(getIntent());
		intent.putExtra("checklistIsInfo", true);
		startActivityForResult(intent, REQUEST_CODE_NEXT_OK_ACTION);
	}

	@Override
	public void onStart() {
		// The stored value is an index into ListType values, with 0 meaning the first type. It is
		// applied before super.onStart.
		int listType = HandiPreferences.getInt(this, R.string.setting_checklist_list_type, 0);
		confSetListType( AbsLocalSortableItemList.ListType.values()[listType] );
		super.onStart();
	}

	@Override
	public void onNextOk( LocalSortable localSortable ) {
		// Choosing the dummy entry counts as creating a new checklist.
		openEditChecklistView(localSortable instanceof DummyLocalSortable, localSortable);
	}
		
	private void openEditChecklistView( boolean isNew, LocalSortable selectedLocalSortable ) {
    	Intent editIntent = getEditIntent(isNew);
		editIntent.putExtra( "checklistIsInfo", true);
    	// An entry without an id, such as the dummy, passes no selected item id.
    	if ( null != selectedLocalSortable.getId() ) {
    		editIntent.putExtra( "selected_data_item_id", selectedLocalSortable.getId() ) ;
    	}
    	startActivityForResult( editIntent, REQUEST_CODE_NEXT_OK_ACTION );
    }

	/**
	 * Only the fast editor gets the checklistIsNew flag; the advanced editor's intent carries only
	 * what the callers add.
	 */
	private Intent getEditIntent(boolean isNew) {
		// Create mode 1 selects the advanced editor
		int mode = new HandiPreferences(this).getInt(R.string.setting_checklist_create_mode, 0);
		if (mode == 1) {
			return new Intent(this, EditChecklistAdvanced.class);
		}
		Intent editIntent =  new Intent(this, EditChecklistFast.class);
		if (isNew) {
			editIntent.putExtra( "checklistIsNew", true ) ;
		} 
		return editIntent;
	}
}
