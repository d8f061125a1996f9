/*
 * Base Android screen for arranging local sortable items: adding, editing, deleting, hiding,
 * reordering and moving items into or out of groups. It uses two toolbars. The upper one holds
 * add, leave group, delete, edit and visibility; the lower one holds back, paging and move up or
 * down. Most actions start a confirmation, selection or editor activity under a request code.
 * onActivityResult then dispatches on that code and the result, reselects an item and calls the
 * doAfterOnActivityResult hook. Subclasses supply the add and edit intents, and the item set is
 * saved on pause and after deletes or new groups.
 */
package com.melravel.handicalendar.sortable.localsortable.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.PageMarkerWidget;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualSort;

import java.util.ArrayList;

public abstract class ArrangeLocalSortableItemView extends AbsLocalSortableItemList {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 * NEW_ITEM_CODE and NEW_GROUP_CODE also serve as the ids of the two choices offered in
	 * SelectView, so its result value is compared against them.
	 */
	protected static final int EDIT_CODE = 1111;
	private static final int EDIT_GROUP = 1112;
	private static final int DELETE_CODE = 2222;
	private static final int DELETE_CHILDS_CODE = 3333;
	protected static final int NEW_ITEM_CODE = 4444;
	private static final int NEW_GROUP_CODE = 5555;
	private static final int SELECT_NEW_TYPE_CODE = 6666;
	private static final int MOVE_OUT_CODE = 7777;
	private static final int MOVE_UP_CODE = 8888;
	private static final int MOVE_DOWN_CODE = 9999;
	private static final int CREATE_NEW_GROUP = 4445;

	private Toolbar mToolbarUp;

	/**
	 * Stays false until confAddNewItemOption is called. While it is false and groups are
	 * displayed, the add button skips the type choice and goes straight to group creation.
	 */
	private boolean mUserCanCreateItem;
	private int mNewDataItemTextResource;
	private int mNewDataItemIconResource;

	private boolean mDisplayVisibilityButton = true;

	private PageMarkerWidget mPageMarker;
	/**
	 * Defaults to settings mode and is forwarded in every intent this screen starts, so the
	 * started screens share the same mode.
	 */
	private int mViewMode = Caption.SETTINGS_MODE;
	/**
	 * Type string stamped on every group created by createNewGroup.
	 */
	private String mType;

	/**
	 * The type is stored after super.init and is only read later, when a group is created.
	 */
	public void init(LocalSortableItemAdapter listAdapter, String type) {
		super.init(listAdapter, true, true);
		mType = type;
	}

	/**
	 * Enables the "new item" entry in the type selection list, with the text and icon it should
	 * show.
	 */
	public void confAddNewItemOption(int textResource, int iconResource) {
		mUserCanCreateItem = true;
		mNewDataItemTextResource = textResource;
		mNewDataItemIconResource = iconResource;
	}

	public void confSetDisplayVisibilityButton(boolean displayVisibilityButton) {
		mDisplayVisibilityButton = displayVisibilityButton;
	}

	/**
	 * Settings are only started when the view is not already opened in settings mode.
	 */
	@Override
	public final void handleStartSettings() {
		// The view mode defaults to SETTINGS_MODE when the intent has no SETTINGS_MODE extra. That
		// value also selects the settings background in onCreate.
		if(mViewMode != Caption.SETTINGS_MODE){
			super.handleStartSettings();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.data_item_double_toolbar_list);
		
		Intent intent = getIntent();
		// If the extra is missing, the default settings mode is kept.
		if(intent.hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE")){
			mViewMode = intent.getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.SETTINGS_MODE);
	
		}
		if(mViewMode == Caption.SETTINGS_MODE){
			findViewById(R.id.viewBackground).setBackgroundResource(R.color.settings_bg_color);
		}
		
		// The page marker starts hidden and only becomes visible when setMultiPage reports more
		// than one page.
		mPageMarker = (PageMarkerWidget) findViewById(R.id.page_marker_widget);
		mPageMarker.setActiveResource(R.drawable.settings_page_active);
		mPageMarker.setInactiveResource(R.drawable.settings_page_inactive);
		mPageMarker.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Visibility toggles and direct moves call no save of their own, so this save on pause is
		// what persists them.
		getSortableItemManager().getSortableItemSet().saveAll();
	}

	/**
	 * Button indexes here are 0 add, 1 leave group, 2 delete, 3 edit, 4 visibility. Only the add
	 * button is created at this point; setItemSelected adds and removes the rest.
	 */
	private void updateUpperToolbar() {
		mToolbarUp = (Toolbar) findViewById(R.id.toolbar_up);
		Toolbar.OnToolbarClickListener toolbarUpClickListener = new Toolbar.OnToolbarClickListener() {
			@Override
			public void onToolbarClick(Toolbar toolbar, int button) {
				switch (button) {
				case 0:
					addItem();
					break;
				case 1:
					moveItemUpOneLevel();
					break;
				case 2:
					deleteItem();
					break;
				case 3:
					editItem();
					break;
				case 4:
					changeVisibility();
					break;
				default:
					break;
				}

			}

		};
		mToolbarUp.setOnClickListener(toolbarUpClickListener);
		mToolbarUp.addButton(0, R.drawable.tb_btn_edit_new);
	}

	@Override
	protected void setItemSelected(boolean selected) {
		if (mToolbar != null) {
			// Move buttons appear only when an item is selected, the sort rule is manual and the
			// set holds more than one item, since reordering means nothing otherwise.
			if (selected && getSortableItemManager().getSortRule() instanceof ManualSort && getSortableItemManager().getSortableItemSet().getCount() > 1) {
				// List layouts get up and down arrows; any other list type gets left and right
				// arrows, with the same button indexes.
				if (getListType().equals(ListType.List)) {
					mToolbar.addButton(3, R.drawable.tb_btn_edit_up);
					mToolbar.addButton(4, R.drawable.tb_btn_edit_down);
				} else {
					mToolbar.addButton(3, R.drawable.tb_btn_edit_left);
					mToolbar.addButton(4, R.drawable.tb_btn_edit_right);
				}
			} else {
				mToolbar.removeButton(3);
				mToolbar.removeButton(4);
			}
		}

		// Null until updateToolbar has run, so the checks guard against selection events that
		// arrive earlier.
		if (mToolbarUp != null) {
			if (selected) {
				// The leave group button is added only while a group is opened, because moving out
				// of a group needs a parent to move into.
				if (getSortableItemManager().getOpenedGroup() != null) {
					mToolbarUp.addButton(1, R.drawable.tb_btn_leave_group);
				}
				mToolbarUp.addButton(2, R.drawable.btn_delete_pressed);
				mToolbarUp.addButton(3, R.drawable.btn_edit_pressed);
				// The icon shows the state the toggle would switch to: a visible item gets the
				// invisible icon.
				if (mDisplayVisibilityButton) {
					if (getSelectedItem().isVisible()) {
						mToolbarUp.addButton(4, R.drawable.tb_btn_invisible);
					} else {
						mToolbarUp.addButton(4, R.drawable.tb_btn_visible);
					}
				} else {
					mToolbarUp.removeButton(4);
				}
			} else {
				mToolbarUp.removeButton(1);
				mToolbarUp.removeButton(2);
				mToolbarUp.removeButton(3);
				mToolbarUp.removeButton(4);
			}

		}

	}

	/**
	 * Only asks for confirmation; the item is marked deleted in onActivityResult under
	 * DELETE_CODE.
	 */
	private void deleteItem() {
		LocalSortable selectedItem = getSelectedItem();
		if (selectedItem != null) {
			Intent messageViewIntent = new Intent(this, MessageView.class);

			String messageText = String.format(getString(R.string.data_item_delete), selectedItem.getName());
			MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(messageText, null, MessageView.TOOLBAR_YES_NO);
			messageViewIntent.putExtra("messageViewData", messageViewData);

			startActivityForResult(messageViewIntent, DELETE_CODE);
		}
	}

	private void editItem() {
		LocalSortable selectedItem = getSelectedItem();
		if (selectedItem != null) {
			if (selectedItem instanceof LocalSortableGroup) {
				// Saves pending changes before the group goes to the wizard, so the wizard and the
				// set agree.
				getSortableItemManager().getSortableItemSet().saveAll();
				Intent intent = new Intent(this, LocalSortableItemGroupWizard.class);
				intent.putExtra("GROUP_TO_EDIT", selectedItem);
				intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
				startActivityForResult(intent, EDIT_GROUP);
			} else {
				Intent intent = getEditItemIntent(selectedItem);
				intent.putExtra("selected_data_item_id", selectedItem.getId());
				intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
				startActivityForResult(intent, EDIT_CODE);
			}
		}
	}

	/**
	 * Three paths. With groups displayed and item creation enabled, the user picks item or group
	 * in SelectView. With groups displayed but creation disabled, a group is created directly.
	 * Without groups, the subclass add intent is started.
	 */
	private void addItem() {
		if (getSortableItemManager().getSortRule().shouldDisplayGroups()) {
			if (mUserCanCreateItem) {
				ArrayList<ListItem> newItems = new ArrayList<ListItem>();
				newItems.add(new ListItem(getString(mNewDataItemTextResource), mNewDataItemIconResource, NEW_ITEM_CODE));
				newItems.add(new ListItem(R.string.newgroup, R.drawable.img_category_back, NEW_GROUP_CODE));
				Intent intent = new Intent(this, SelectView.class);
				intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle", R.string.select_type);
				intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems", newItems);
				intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", 102);
				intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
				startActivityForResult(intent, SELECT_NEW_TYPE_CODE);
			} else {
				createNewGroup();
			}
		} else {
			Intent intent = getAddItemIntent();
			intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
			startActivityForResult(intent, NEW_ITEM_CODE);
		}
	}

	/**
	 * Builds an unsaved group with this screen's type and, inside an opened group, that group as
	 * parent. The wizard hands it back in the new_data_item_group extra, which onActivityResult
	 * stores.
	 */
	private void createNewGroup() {
		Intent intent = new Intent(this, LocalSortableItemGroupWizard.class);
		LocalSortableGroup parentGroup = getSortableItemManager().getOpenedGroup();
		LocalSortableGroup newGroup = new LocalSortableGroup();
		newGroup.setType(mType);
		if (parentGroup != null) {
			newGroup.setGroupId(parentGroup.getId());
		}
		intent.putExtra("GROUP_TO_EDIT", newGroup);
		intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
		startActivityForResult(intent, CREATE_NEW_GROUP);
	}

	@Override
	protected void updateToolbar() {
		mToolbar.addButton(0, R.drawable.btn_back_pressed);
		updateUpperToolbar();
	}

	@Override
	public void onToolbarClick(Toolbar toolbar, int button) {
		switch (button) {
		case 0:
			goBack();
			break;
		case 1:
			// Paging buttons do nothing on a single-page list.
			if (isMultiPage()) {
				goToPreviousPage();
			}
			break;
		case 2:
			if (isMultiPage()) {
				gotoNextPage();
			}
			break;
		case 3:
			// A step of -1 moves the item up or left and 1 moves it down or right, matching the
			// arrows set in setItemSelected.
			moveItem(-1);
			break;
		case 4:
			moveItem(1);
			break;
		default:
			break;
		}
	}

	private void moveItemUpOneLevel() {
		LocalSortable selectedItem = getSelectedItem();
		if (selectedItem != null) {
			Intent messageViewIntent = new Intent(this, MessageView.class);

			String messageText = String.format(getString(R.string.data_item_group_moveup), selectedItem.getName());
			MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(messageText, null, MessageView.TOOLBAR_YES_NO);
			messageViewIntent.putExtra("messageViewData", messageViewData);

			startActivityForResult(messageViewIntent, MOVE_OUT_CODE);

		}
	}

	/**
	 * Toggles the flag and refreshes the list, then reselects by id so the selection survives the
	 * refresh.
	 */
	protected void changeVisibility() {
		LocalSortable selectedItem = getSelectedItem();
		if (selectedItem != null) {
			selectedItem.setVisible(!selectedItem.isVisible());
			refreshList();
			selectItem(selectedItem.getId());
		}

	}

	protected void moveItem(int movesize) {
		LocalSortable selectedItem = getSelectedItem();
		if (selectedItem == null) {
			return;
		}
		// If the move would not land the item in a group, it moves at once; otherwise the user is
		// asked whether to put it inside the neighbouring group.
		if (!getSortableItemManager().willMovedItemBePlacedInGroup(selectedItem, movesize)) {
			getSortableItemManager().moveItem(selectedItem, movesize);
		} else {
			// The neighbour is the item one step away in the move direction. For example, an item
			// at position 4 moved by -1 targets the group at position 3.
			int index = getSortableItemManager().getSortableItemSet().getItemPosition(selectedItem.getId());
			LocalSortable targetGroup = getSortableItemManager().getSortableItemSet().getItem(index + movesize);
			Intent messageViewIntent = new Intent(this, MessageView.class);

			String messageText = String.format(getString(R.string.data_item_group_add), selectedItem.getName(), targetGroup.getName());
			MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(messageText, null, MessageView.TOOLBAR_YES_NO);
			messageViewIntent.putExtra("messageViewData", messageViewData);

			// The direction is encoded in the request code, because the result handler has no
			// other record of movesize.
			if (movesize < 0) {
				startActivityForResult(messageViewIntent, MOVE_UP_CODE);
			} else {
				startActivityForResult(messageViewIntent, MOVE_DOWN_CODE);
			}

		}

	}

	/**
	 * Subclasses hook in through doAfterOnActivityResult.
	 */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The selection is captured before any handling, and the id to reselect stays null unless
		// a branch or the result intent sets it.
		LocalSortable lastSelectedItem = getSelectedItem();
		String selectedDataItemId = null;
		// Yes moves the item into the neighbouring group. No still moves it one step past the
		// group and keeps it selected.
		if (resultCode == Activity.RESULT_OK && requestCode == MOVE_UP_CODE) {
			getSortableItemManager().moveItemInside(lastSelectedItem, -1);
		} else if (resultCode == Activity.RESULT_CANCELED && requestCode == MOVE_UP_CODE) {
			getSortableItemManager().moveItem(lastSelectedItem, -1);
			selectedDataItemId = lastSelectedItem.getId();
		} else if (resultCode == Activity.RESULT_OK && requestCode == MOVE_DOWN_CODE) {
			getSortableItemManager().moveItemInside(lastSelectedItem, 1);
		} else if (resultCode == Activity.RESULT_CANCELED && requestCode == MOVE_DOWN_CODE) {
			getSortableItemManager().moveItem(lastSelectedItem, 1);
			selectedDataItemId = lastSelectedItem.getId();
		} else if (resultCode == Activity.RESULT_OK && requestCode == MOVE_OUT_CODE) {
			getSortableItemManager().moveOutOfGroup(lastSelectedItem);
		} else if (resultCode == Activity.RESULT_OK && requestCode == SELECT_NEW_TYPE_CODE) {
			// A missing result gives -1, which matches neither choice, so nothing is started.
			int res = intent.getIntExtra("com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", -1);
			if (res == NEW_ITEM_CODE) {
				Intent addIntent = getAddItemIntent();
				// The opened group id is passed so the new item can be created inside that group.
				if (getSortableItemManager().getOpenedGroup() != null) {
					addIntent.putExtra("opened_data_item_group_id", getSortableItemManager().getOpenedGroup().getId());
				}
				addIntent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
				startActivityForResult(addIntent, NEW_ITEM_CODE);
			}else if(res == NEW_GROUP_CODE){
				createNewGroup();
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == DELETE_CODE) {

			// A group with children needs a second question. The return skips reselecting and the
			// subclass hook until that answer arrives.
			if (getSortableItemManager().hasChildren(lastSelectedItem)) {
				Intent messageViewIntent = new Intent(this, MessageView.class);
				MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(R.string.data_items_delete_child, null, MessageView.TOOLBAR_YES_NO);
				messageViewIntent.putExtra("messageViewData", messageViewData);
				startActivityForResult(messageViewIntent, DELETE_CHILDS_CODE);
				selectedDataItemId = lastSelectedItem.getId();
				return;
			} else {
				// Deletion is a flag, not a removal: the item is put back into the set and
				// everything is saved.
				lastSelectedItem.setDeleted(true);
				getSortableItemManager().getSortableItemSet().put(lastSelectedItem);
				getSortableItemManager().getSortableItemSet().saveAll();
			}

		} else if (requestCode == DELETE_CHILDS_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				getSortableItemManager().setChildrenInGroupToDeleted(lastSelectedItem);
			} else {
				getSortableItemManager().moveChildrenToParentGroup(lastSelectedItem);
			}
			lastSelectedItem.setDeleted(true);
			getSortableItemManager().getSortableItemSet().put(lastSelectedItem);
			getSortableItemManager().getSortableItemSet().saveAll();
		}
		// Applies to any request whose result carries a group, which is how the wizard's new or
		// edited group enters the set and becomes selected.
		if (intent != null && intent.hasExtra("new_data_item_group")) {
			LocalSortableGroup newDataItemGroup = (LocalSortableGroup) intent.getSerializableExtra("new_data_item_group");
			selectedDataItemId = newDataItemGroup.getId();
			getSortableItemManager().getSortableItemSet().put(newDataItemGroup);
			getSortableItemManager().getSortableItemSet().saveAll();
		} else if (intent != null && intent.hasExtra("selected_data_item_id")) {
			selectedDataItemId = intent.getStringExtra("selected_data_item_id");
		}

		// The id may be null when no branch and no result extra supplied one.
		selectItem(selectedDataItemId);
		doAfterOnActivityResult(lastSelectedItem, requestCode, resultCode, intent);
	}

	@Override
	protected void onNextOk(LocalSortable sortable) {
		// do nothing
	}

	@Override
	protected void setMultiPage(final boolean isMultiPage, final int numberOfPages) {
		if (isMultiPage) {
			mPageMarker.setVisibility(View.VISIBLE);
			// Scroll buttons are added only when there are at least two pages, even though the
			// marker is shown for any multi-page state.
			if (numberOfPages > 1) {
				mToolbar.addButton(1, R.drawable.tb_btn_scroll_bwd);
				mToolbar.addButton(2, R.drawable.tb_btn_scroll_fwd);
			} else {
				mToolbar.removeButton(1);
				mToolbar.removeButton(2);
			}
		} else {
			mPageMarker.setVisibility(View.GONE);
		}
	}

	@Override
	protected void pageChanged(int currentPage, int numberOfPages) {
		mPageMarker.setNumberOfPages(numberOfPages);
		// currentPage counts from 1 while the marker index counts from 0, so page 1 maps to index
		// 0.
		mPageMarker.setPagerIndex(currentPage - 1);
	}

	/**
	 * Empty by default. It runs after every handled result except the first delete confirmation of
	 * a group with children.
	 */
	protected void doAfterOnActivityResult(LocalSortable lastSelectedItem, int requestCode, int resultCode, Intent intent) {

	}
	
	/**
	 * Must return the intent that creates a new item. Extras for the opened group and view mode
	 * are added after it is returned.
	 */
	abstract protected Intent getAddItemIntent();

	abstract protected Intent getEditItemIntent(LocalSortable item);

}
