/*
 * Lists the base timers for the user to pick one, with an extra "no base timer" entry added.
 * Picking an item returns RESULT_OK, with the item's id as an extra for a real timer and no id for
 * the extra entry.
 */
package com.melravel.handicalendar.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.data.BaseTimerAdapter;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortableItemSet;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemList;

public class BaseTimerListView extends LocalSortableItemList {
	/**
	 * Adds one dummy entry to the base timer adapter and draws that entry's icon from its drawable
	 * resource.
	 */
	private static class BaseTimerAndDummyAdapter extends BaseTimerAdapter {

		public BaseTimerAndDummyAdapter(Context context) {
			super(context);
			// Wraps the manager's item set in a dummy set that adds the "no base timer" entry. The
			// wrapper then replaces the original set so the list shows it.
			DummyLocalSortableItemSet dummies = new DummyLocalSortableItemSet(getSortableManager().getSortableItemSet());
			dummies.add(new DummyLocalSortable(context.getString(R.string.no_basetimer), R.drawable.no_basetimer));
			getSortableManager().setSortableItemSet(dummies);
		}
		
	    @Override
	    public View getDataItemView(View convertView, LocalSortable sortable) {
	        View view = super.getDataItemView(convertView, sortable);

	        // Dummy items carry a drawable resource, not a stored picture, so their icon is set
	        // here after the normal row is built.
	        if (sortable instanceof DummyLocalSortable) {
	        	((ImageView)view.findViewById(R.id.icon_background)).setImageResource(((DummyLocalSortable)sortable).getIconResource());
	        }
	        return view;
	    }
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init(new BaseTimerAndDummyAdapter(this), R.string.picktimer, R.drawable.timer_icn, true);
		
		confSetListType(AbsLocalSortableItemList.ListType.List);
	}

	@Override
	public void onNextOk(LocalSortable item) {
		Intent backIntent = new Intent();
		// The caller can tell "no timer" only by the missing selected_data_item_id extra, since
		// the result code is RESULT_OK either way.
		if (!(item instanceof DummyLocalSortable))
			backIntent.putExtra("selected_data_item_id", item.getId());
		setResult(RESULT_OK, backIntent);
		finish();
	}
	
}
