/*
 * Settings screen for the six calendar categories, each shown as a checkable list row with a name
 * and its category circle icon. Names and checked states are read from preferences in setupList
 * and changed only in the adapter's rows while the screen is open. saveToSettings writes them back
 * together when OK is pressed; onCancel finishes without saving. A lower and an upper toolbar
 * handler share the same HandiList, and clicks and unselects are forwarded so their buttons follow
 * the selection. Renaming goes through TextInputView and comes back in onActivityResult.
 */
package com.melravel.handicalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.info.InfoSettingsToolbarEventHandler;
import com.melravel.handicalendar.shared.data.CheckListAdapter;
import com.melravel.handicalendar.shared.data.CheckListItem;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.other.ListToolbarEventHandler;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.HandiList;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class CategorySettingsView extends SettingsView implements OnSingleClickListener {
	
	/**
	 * Request code for the rename screen, checked in onActivityResult.
	 */
	private static final int EDIT_CATEGORY_NAME = 100;
	private HandiList mHandiList;
	private CategoryListAdapter mAdapter;
	private ListToolbarEventHandler mLowerToolbarEventHandler;
	private ListToolbarEventHandler mUpperToolbarEventHandler;
	private boolean mWillSelectLastInfoObj = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupList must run first, because both toolbar handlers register mHandiList, which is
		// only assigned there.
		drawLayout(R.layout.info_settings_view);
		setupList();
		createLowerToolbarHandler();
		createUpperToolbarHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (mWillSelectLastInfoObj) {
			int lastItem = mAdapter.getCount() - 1;
			mHandiList.setSelectedItem(lastItem);
			mWillSelectLastInfoObj = false;
		}

		// Both toolbars are refreshed on every resume, for example after returning from the rename
		// screen, so their buttons match the current selection.
		mUpperToolbarEventHandler.refresh();
		mLowerToolbarEventHandler.refresh();
	}
	
	private void createLowerToolbarHandler() {
		mLowerToolbarEventHandler = new CategorySettingsToolbarEventHandler();

		mLowerToolbarEventHandler.changeButton(new ToolbarButton(0,
				R.drawable.btn_cancel_pressed));
		mLowerToolbarEventHandler.changeButton(new ToolbarButton(4,
				R.drawable.btn_ok_pressed));
		mLowerToolbarEventHandler.registerToolbar(mToolbar);
		mLowerToolbarEventHandler.setActivity(this);
		mLowerToolbarEventHandler.registerHandiList(mHandiList);
		mLowerToolbarEventHandler.setAlwaysDisplayLastButton(0);
		mLowerToolbarEventHandler.initialize();
	}
	
	private void createUpperToolbarHandler() {
		// The upper toolbar is looked up in this layout, while the lower handler uses the
		// inherited mToolbar.
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_up);
		
		mUpperToolbarEventHandler = new CategorySettingsUpperToolbarHandler();
		mUpperToolbarEventHandler.registerToolbar(toolbar);
		mUpperToolbarEventHandler.setActivity(this);
		mUpperToolbarEventHandler.registerHandiList(mHandiList);
		mUpperToolbarEventHandler.initialize();
	}

	private void setupList() {
		HandiPreferences prefs = new HandiPreferences(this);
		List<CheckListItem> titles = new ArrayList<CheckListItem>();
		// Each row takes its name from the stored preference, falling back to the default category
		// string. Its checked state comes from a flag that defaults to true, so a first run shows
		// all six categories checked with default names. Positions 0 to 5 stand for categories 1
		// to 6, and saveToSettings relies on the same order.
		titles.add(new CheckListItem(prefs.getString(getString(R.string.setting_category_name_1), getString(R.string.category_1)), R.drawable.circle_category_1, 0, prefs.getBoolean(getString(R.string.setting_category_1), true)));
		titles.add(new CheckListItem(prefs.getString(getString(R.string.setting_category_name_2), getString(R.string.category_2)), R.drawable.circle_category_2, 0, prefs.getBoolean(getString(R.string.setting_category_2), true)));
		titles.add(new CheckListItem(prefs.getString(getString(R.string.setting_category_name_3), getString(R.string.category_3)), R.drawable.circle_category_3, 0, prefs.getBoolean(getString(R.string.setting_category_3), true)));
		titles.add(new CheckListItem(prefs.getString(getString(R.string.setting_category_name_4), getString(R.string.category_4)), R.drawable.circle_category_4, 0, prefs.getBoolean(getString(R.string.setting_category_4), true)));
		titles.add(new CheckListItem(prefs.getString(getString(R.string.setting_category_name_5), getString(R.string.category_5)), R.drawable.circle_category_5, 0, prefs.getBoolean(getString(R.string.setting_category_5), true)));
		titles.add(new CheckListItem(prefs.getString(getString(R.string.setting_category_name_6), getString(R.string.category_6)), R.drawable.circle_category_6, 0, prefs.getBoolean(getString(R.string.setting_category_6), true)));

		mAdapter = new CategoryListAdapter(this, titles);

		mHandiList = (HandiList) findViewById(R.id.list_view);
		mHandiList.setOnSingleClickListener(this);
		mHandiList.setAdapter(mAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHandiList.refresh();
	}

	public void onOk() {
		// Edits live only in the adapter's rows until this point, so leaving through onCancel
		// discards them.
		mAdapter.saveToSettings();
		finish();
	}

	public void onCancel() {
		finish();
	}

	/**
	 * Expects a selected row; the edit button that leads here is only visible while the list has
	 * one. The row's current name is prefilled in the input screen.
	 */
	public void onEditCategory() {
		Intent intent = new Intent(this, TextInputView.class);
		CheckListItem listItem = (CheckListItem)mHandiList.getSelectedItem();
		intent.putExtra("handiTextInputPreFilledText", listItem.getTitleString());
		startActivityForResult(intent, EDIT_CATEGORY_NAME);
	}

	@Override
	public void onSingleClick(View view, long id, int position) {
		mLowerToolbarEventHandler.onItemSelected();
		mUpperToolbarEventHandler.onItemSelected();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without text are skipped. The new name goes to the row that is still selected,
		// then the selection is cleared and the list redrawn. The name is only saved if OK
		// follows.
		if (requestCode == EDIT_CATEGORY_NAME && resultCode == RESULT_OK && data.hasExtra("handiTextInputResult")) {
			String info = data.getStringExtra("handiTextInputResult");
			CheckListItem listItem = (CheckListItem)mHandiList.getSelectedItem();
			listItem.setTitleString(info);
			mHandiList.unSelectItems();
			mHandiList.refresh();
		}
	}
	
	public void updateTopToolbar(){
		// The handler is null until createUpperToolbarHandler has run, which is the last step of
		// onCreate.
		if(mUpperToolbarEventHandler != null){
			mUpperToolbarEventHandler.refresh();
		}

	}

	private class CategoryListAdapter extends CheckListAdapter {
		public CategoryListAdapter(Context context, List<CheckListItem> items) {
			super(context, items);
		}

		public void saveToSettings() {
			// All twelve values go through one editor and are written by a single commit, so the
			// names and flags are saved together.
			SharedPreferences.Editor edit = new HandiPreferences(getContext()).getEditor();
			
			// Indexes 0 to 5 must match the row order built in setupList, so the adapter needs at
			// least six rows.
			CheckListItem item1 = (CheckListItem)getItem(0);
			edit.putString(getString(R.string.setting_category_name_1), item1.getTitleString());
			edit.putBoolean(getString(R.string.setting_category_1), isChecked(0));

			CheckListItem item2 = (CheckListItem)getItem(1);
			edit.putString(getString(R.string.setting_category_name_2), item2.getTitleString());
			edit.putBoolean(getString(R.string.setting_category_2), isChecked(1));

			CheckListItem item3 = (CheckListItem)getItem(2);
			edit.putString(getString(R.string.setting_category_name_3), item3.getTitleString());
			edit.putBoolean(getString(R.string.setting_category_3), isChecked(2));

			CheckListItem item4 = (CheckListItem)getItem(3);
			edit.putString(getString(R.string.setting_category_name_4), item4.getTitleString());
			edit.putBoolean(getString(R.string.setting_category_4), isChecked(3));

			CheckListItem item5 = (CheckListItem)getItem(4);
			edit.putString(getString(R.string.setting_category_name_5), item5.getTitleString());
			edit.putBoolean(getString(R.string.setting_category_5), isChecked(4));

			CheckListItem item6 = (CheckListItem)getItem(5);
			edit.putString(getString(R.string.setting_category_name_6), item6.getTitleString());
			edit.putBoolean(getString(R.string.setting_category_6), isChecked(5));

			edit.commit();
		}
	}
	
	private class CategorySettingsToolbarEventHandler extends InfoSettingsToolbarEventHandler {
		@Override
		public void onItemSelected() {
			// Replaces the inherited onItemSelected without calling it. A selected row is only
			// spoken when speech is switched on, and the TTS timeout is then started on this same
			// handler.
			if (mIsSpeakSelected) {
				CheckListItem item = (CheckListItem)mHandiList.getSelectedItem();
				TextSpeaker.getInstance().speakText(item.getText(getActivity()));
				mLowerToolbarEventHandler.startTTSTimeout();
			}
		}

		@Override
		protected void onTbBtn5() {
			onOk();
		}
		
		@Override
		public void onItemUnselected() {	
			super.onItemUnselected();
			// The upper toolbar is refreshed so its edit button follows the cleared selection. The
			// null check is needed because this handler is created before the upper one.
			if(mUpperToolbarEventHandler != null){
				mUpperToolbarEventHandler.refresh();
			}
		}
	}
}
