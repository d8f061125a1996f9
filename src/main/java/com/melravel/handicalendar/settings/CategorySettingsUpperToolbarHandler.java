/*
 * Drives the upper toolbar of the category settings screen, which holds a single edit button with
 * id 3. The button is shown only while the list has a selected item, and this is checked again on
 * every select, unselect and refresh.
 */
package com.melravel.handicalendar.settings;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.other.ListToolbarEventHandler;

import java.util.ArrayList;
import java.util.List;

public class CategorySettingsUpperToolbarHandler extends ListToolbarEventHandler {

	public CategorySettingsUpperToolbarHandler() {
		List<ToolbarButton> toolbarButtons = new ArrayList<ToolbarButton>();
		toolbarButtons.add(new ToolbarButton(3, R.drawable.btn_edit_pressed));
		setToolbarButtons(toolbarButtons);
	}
	
	@Override
	public void onItemSelected() {
		refresh();
	}

	@Override
	public void onItemUnselected() {
		refresh();
	}

	@Override
	public void refresh() {
		getToolbar().setButtonVisibility(3, getHandiList().hasSelectedItem());
	}

	@Override
	protected boolean isValidButtonToChange(ToolbarButton object) {
		return false;
	}

	@Override
	protected void updatePageButtons(int pageNr) {
	}

	@Override
	protected void onTbBtn1() {
	}
	@Override
	protected void onTbBtn2() {
	}
	@Override
	protected void onTbBtn3() {
	}
	/**
	 * This is the only button handler with a body. The cast requires the activity given to
	 * setActivity to be a CategorySettingsView.
	 */
	@Override
	protected void onTbBtn4() {
		((CategorySettingsView)getActivity()).onEditCategory();
	}
	@Override
	protected void onTbBtn5() {
	}
	@Override
	protected void onTbBtn6() {
	}
}
