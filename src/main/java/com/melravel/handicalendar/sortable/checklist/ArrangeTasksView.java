/*
 * Lets the user reorder and delete a list of CheckItems passed in the starting Intent, then
 * returns the edited list in the result Intent. Tapping a row or its image stores the position in
 * mEditPos and refreshes the upper toolbar, whose buttons move or delete that item in place in
 * mCheckItems. The lower toolbar and the back key end the activity with OK, cancel or result code
 * 1, each sending the current list back.
 */
package com.melravel.handicalendar.sortable.checklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiScrollList;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;

import java.util.ArrayList;

public class ArrangeTasksView extends SettingsView implements OnSingleClickListener,
		EditChecklistAdapter.OnImageClickListener {
	/**
	 * The same key carries the list into this activity and back out in the result.
	 */
	public static final String CHECK_ITEM_LIST = "check_item_list";

	private EditChecklistAdapter mAdapter;
	/**
	 * Edited in place by the move and delete methods and returned whole by exit.
	 */
	private ArrayList<CheckItem> mCheckItems;

	private HandiScrollList mHandiScrollList;

	/**
	 * Index of the selected item; deleteItem sets it to -1 to mean no selection.
	 */
	private int mEditPos;

	private Toolbar mToolbarUp;

	protected int mCalledFromSettings = Caption.SETTINGS_MODE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it draws the layout that the following findViewById calls need and loads
		// mCheckItems before the adapter is built.
		fetchAttachedData();

		mAdapter = new EditChecklistAdapter(this, mCheckItems);
		mAdapter.setOnImageClickListener(this);

		mHandiScrollList = (HandiScrollList) findViewById(R.id.list_view);
		mHandiScrollList.setAdapter(mAdapter);
		mHandiScrollList.setOnSingleClickListener(this);
		mHandiScrollList.setMarginLeftRight(0);

		mToolbarUp = (Toolbar) findViewById(R.id.toolbar_up);
		// The layout may lack an upper toolbar, so every use of mToolbarUp checks for null.
		if (mToolbarUp != null) {
			Toolbar.OnToolbarClickListener toolbarUpListener = new Toolbar.OnToolbarClickListener() {
				@Override
				public void onToolbarClick(Toolbar toolbar, int id) {
					// 2 = delete, 3 = up, 4 = down
					switch (id) {
					case 3:
						moveItemUp();
						break;
					case 4:
						moveItemDown();
						break;
					case 2:
						deleteItem();
						break;
					}
				}
			};
			mToolbarUp.setOnClickListener(toolbarUpListener);
		}
		
		((TextView) findViewById(R.id.sort_text)).setText(R.string.sort);

		// These button ids 0, 2 and 4 are the ones onToolbarClick handles.
		mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
		mToolbar.addButton(2, R.drawable.tb_btn_change);
		mToolbar.addButton(4, R.drawable.btn_ok_pressed);

		// The screen opens with no row selected.
		setListViewPosition(-1);
	}

	/**
	 * Moves the item down in the listview, selects moved
	 */
	protected void moveItemDown() {
		// The last item cannot move down; for example with size 3 only positions 0 and 1 pass.
		if (mEditPos < mCheckItems.size() - 1) {
			final CheckItem tmpToMove = mCheckItems.get(mEditPos);
			// Removing first shifts later items left, so inserting at the incremented index puts
			// the item after its former neighbour: with A, B, C and position 0 the list becomes B,
			// A, C.
			mCheckItems.remove(mEditPos);
			mEditPos++;
			mCheckItems.add(mEditPos, tmpToMove);
			setListViewPosition(mEditPos);
		}
	}

	/**
	 * Moves the item up in the listview, selects moved
	 */
	protected void moveItemUp() {
		// The first item cannot move up.
		if (mEditPos > 0) {
			final CheckItem tmpToMove = mCheckItems.get(mEditPos);
			mCheckItems.remove(mEditPos);
			mEditPos--;
			mCheckItems.add(mEditPos, tmpToMove);
			setListViewPosition(mEditPos);
		}
	}

	/**
	 * Delete the selected item
	 */
	protected void deleteItem() {
		// After a delete the selection is cleared, which also removes the upper toolbar's buttons.
		if (mEditPos>=0 && mEditPos < mCheckItems.size()) {
			mCheckItems.remove(mEditPos);
			mEditPos=-1;
			handleUpperToolbar(mEditPos);
			setListViewPosition(mEditPos);
		}
	}

	private void fetchAttachedData() {
		final Intent i = getIntent();
		// Without this extra the screen behaves as opened from settings.
		mCalledFromSettings = i.getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.SETTINGS_MODE);
		
		drawLayout(R.layout.sort_checkitems_list_view);
		
		if (mCalledFromSettings == Caption.SETTINGS_MODE) {
			findViewById(R.id.viewBackground).setBackgroundResource(R.color.settings_bg_color);
		}
		
		// If the extra is absent mCheckItems stays null and the assertion below reports it.
		if (i.hasExtra(CHECK_ITEM_LIST)) {
			mCheckItems = (ArrayList<CheckItem>) i.getSerializableExtra(CHECK_ITEM_LIST);
		}

		HandiAssert.isNotNull(mCheckItems, "ArrangeTasksView: No Checklist items to edit");
	}

	@Override
	public void onImageChosen(int pos) {
		mEditPos = pos;		
		handleUpperToolbar(pos);
	}

	@Override
	public void onSingleClick(View view, long id, int pos) {
		mEditPos = pos;
		handleUpperToolbar(pos);
	}

	/**
	 * Move buttons need at least two items and delete needs one, both only for a valid position;
	 * for example with one item at position 0 only delete is shown.
	 */
	private void handleUpperToolbar(int pos) {
		mAdapter.setSelection(pos);
		if (mToolbarUp != null) {
			if (mAdapter.getCount() > 1 && pos >= 0 && pos < mAdapter.getCount()) {
				mToolbarUp.addButton(3, R.drawable.tb_btn_edit_up);
				mToolbarUp.addButton(4, R.drawable.tb_btn_edit_down);				
			} else {
				mToolbarUp.removeButton(3);
				mToolbarUp.removeButton(4);
			}
			if (mAdapter.getCount() > 0 && pos >= 0 && pos < mAdapter.getCount()) {
				mToolbarUp.addButton(2, R.drawable.btn_delete_pressed);
			} else {
				mToolbarUp.removeButton(2);
			}
		}
	}

	@Override
	public void onToolbarClick(Toolbar toolbar, int id) {
		// 4 = ok, 0 = cancel, 2 = change
		switch (id) {
		case 4:
			exit(RESULT_OK);
			break;
		case 0:
			exit(RESULT_CANCELED);
			break;
		case 2:
			// Result code 1 marks the change button; like OK and cancel it also returns the list.
			exit(1);
			break;
		}
	}

	private void exit(int resultCode) {
		final Intent i = new Intent();
		// The list is attached for every result code, cancel included, so the caller decides
		// whether to use it.
		i.putExtra(CHECK_ITEM_LIST, mCheckItems);
		setResult(resultCode, i);
		finish();
	}

	private void setListViewPosition(final int position) {
		mAdapter.setSelection(position);
		if (position > -1) {
			mHandiScrollList.setSelectedItem(position);
		} else {
			mHandiScrollList.unSelectItems();
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the cancel button.
		exit(RESULT_CANCELED);
	}
}
