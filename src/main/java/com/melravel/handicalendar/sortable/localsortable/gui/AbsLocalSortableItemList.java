/*
 * Shows the items of a SortableItemManager on an Android screen, either as a HandiList that pages
 * or scrolls or as a grid inside a HandiPagerView, and tracks one selected item by its id. A
 * subclass supplies an adapter through init, and the manager's set observer then refreshes the
 * adapter, toolbar and selection each time the set changes. onStart builds or refreshes the view,
 * and onResume reloads the synchronized list on a worker thread. All clicks go through onClick. In
 * speak mode a click selects and speaks the item; otherwise a group opens on a repeated click, and
 * any other item is selected and passed to onNextOk. Selection is applied to the views from
 * mSelectedItemId, often in posted runnables that run after layout.
 */
package com.melravel.handicalendar.sortable.localsortable.gui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.listinterfaces.OnPagesCountedCompletedListener;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TTSTimeout;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.ToggleSpeakListener;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.pager.HandiPagerView;
import com.melravel.handicalendar.shared.views.pager.grid.GridItemClickListener;
import com.melravel.handicalendar.shared.views.pager.grid.GridPage;
import com.melravel.handicalendar.shared.views.pager.grid.GridPagerAdapter;
import com.melravel.handicalendar.shared.widgets.HandiList;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.localsortableset.SortableItemManager;

/**
 * Also acts as the ToggleSpeakListener, so turning speak mode on or off changes how the next item
 * clicks are handled.
 */
public abstract class AbsLocalSortableItemList extends RootView implements ToggleSpeakListener {

    public enum ListType { List, Grid }
    /**
     * These Bundle keys are used only by onCreate and onSaveInstanceState, to keep the opened
     * group and the selected item when the activity is recreated.
     */
    private static final String OPENED_GROUP_KEY = "opened_handi_data_item_group";
    private static final String CURRENTLY_SELECTED_ITEM_KEY = "handi_data_item_selected_item";

    public static final String OPENED_DATA_ITEM_GROUP = "opened_data_item_group_id";
    public static final String SELECTED_DATA_ITEM = "selected_data_item_id";
    public static final String NEW_DATA_ITEM_GROUP = "new_data_item_group";

    /**
     * mSelectedListType is the layout that was asked for, and mUsedListType is the one updateList
     * actually built. mUsedListType stays null until the first onStart, and isList dereferences
     * it, so the layout checks depend on updateList having run.
     */
    private ListType mSelectedListType = ListType.List;
    private ListType mUsedListType;
    private ViewGroup mList;
    private SortableItemManager mDataItemManager;
    /**
     * When true, clicks only select and speak the item; they do not open groups or call onNextOk.
     */
    public boolean mIsSpeakSelected = false;
    private TTSTimeout mTtsTimeout;
    public boolean mSecondClick = false;
    /**
     * True when the scrolling setting is off. The list then works in pages, and selectItem jumps
     * to the page that holds the item.
     */
    private boolean mMultiPage;
    private boolean mAllowSwipePageChange;

    /**
     * Group id read from the saved state. The first set change reads it and clears it, so the
     * group is reopened only once.
     */
    private String mOpenedGroupId;

    /**
     * The single record of the selection. Views are re-synced from it by selectItem, so the
     * selection survives list rebuilds and refreshes.
     */
    private String mSelectedItemId;
    private LocalSortableItemAdapter mAdapter;

    protected abstract void onNextOk(LocalSortable item);
    protected abstract void setMultiPage(boolean multiPage, int pages);
    protected abstract void setItemSelected(boolean selected);
    protected abstract void updateToolbar();
    /**
     * Optional hook. Every caller here passes a 1-based current page and the total page count.
     */
    protected void pageChanged(int current, int total) {};

    /**
     * Only records the type, and the adapter switches at once. The view is rebuilt at the next
     * updateList, which runs in onStart. Until then selectItem stores ids but does no view work,
     * because the requested and built types differ.
     */
    public final void confSetListType(ListType listType){
        if (mAdapter == null) {
            Logg.d("AbsLocalSortableItemList: The adapter needs to be set before calling confSetListType");
            return;
        }
        mSelectedListType  = listType;
        mAdapter.confSetListType(mSelectedListType);
    }

    /**
     * Must run before onResume, because onResume uses mDataItemManager. The out-of-sync flag is
     * captured by the observer and checked on every change.
     */
    public void init(LocalSortableItemAdapter adapter, boolean displayInvisibleItems, final boolean displayOutOfSyncMessageIfNesseracy) {
        mAdapter = adapter;
        mDataItemManager = mAdapter.getSortableManager();
        mDataItemManager.confDisplayInvisibleItems(displayInvisibleItems);
        mDataItemManager.setSetObserver(new SortableItemManager.SortableItemSetObserver() {

            @Override
            public void onChanged(boolean outOfSync) {
                // The adapter is refreshed first, so the selection and page counts in reloadView
                // read the new data.
                refreshList();
                updateToolbar();
                reloadView();
                // The saved group is looked up only here, after the set has loaded, because its id
                // can only be resolved against loaded data.
                if (mOpenedGroupId != null) {
                    final LocalSortableGroup itemFromId = (LocalSortableGroup)mDataItemManager.getSortableItemSet().getItemFromId(mOpenedGroupId);
                    mOpenedGroupId = null;
                    mDataItemManager.openGroup(itemFromId);
                }
                if (displayOutOfSyncMessageIfNesseracy && outOfSync) {
                    LocalSortableItemGuiUtil.displayOutOfSyncMessage(AbsLocalSortableItemList.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTtsTimeout = new TTSTimeout(this);
        // Only ids are restored here. The group itself is opened later by the set observer.
        if(savedInstanceState != null && savedInstanceState.containsKey(OPENED_GROUP_KEY)) {
            mOpenedGroupId = savedInstanceState.getString(OPENED_GROUP_KEY);
        }
        if(savedInstanceState != null && savedInstanceState.containsKey(CURRENTLY_SELECTED_ITEM_KEY)) {
            mSelectedItemId = savedInstanceState.getString(CURRENTLY_SELECTED_ITEM_KEY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id of the currently opened group is saved, not mOpenedGroupId, which is null once
        // the first reload has consumed it.
        if (getSortableItemManager().getOpenedGroup() != null) {
            outState.putSerializable(OPENED_GROUP_KEY, getSortableItemManager().getOpenedGroup().getId());
        }
        if (mSelectedItemId != null) {
            outState.putString(CURRENTLY_SELECTED_ITEM_KEY, mSelectedItemId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Settings are read before updateList, so a newly built list or grid uses the current
        // scrolling and swipe preferences.
        readSettings();
        updateList();
        updateToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshSyncronizedList runs off the UI thread. The set refresh is then posted back to
        // the UI thread, where the view updates happen.
        getHandiWorker().makeWork(new Runnable() {
            @Override
            public void run() {
                mDataItemManager.refreshSyncronizedList();
                AbsLocalSortableItemList.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDataItemManager.getSortableItemSet().refresh();
                        }
                });
            }
        });
    }

    private void readSettings() {
        HandiPreferences prefs = new HandiPreferences(this);
        // Multi-page is the inverse of the scrolling setting: with scrolling off, which is the
        // default, the list is paged.
        mMultiPage = !prefs.getBoolean(R.string.setting_enable_scrolling, false);
        mAllowSwipePageChange = prefs.getBoolean(R.string.setting_pager_view_swipe_page_change, true);
    }

    private void updateList() {
        // A new view is built only when the requested type differs from the built one. For
        // example, on the first onStart mUsedListType is null, so a List is built and placed in
        // list_holder. Otherwise the existing list is refreshed, or the grid picks up a possibly
        // changed swipe setting.
        if(mSelectedListType != mUsedListType){
            if(mSelectedListType.equals(ListType.List)) {
                mList = createHandiList();
            } else {
                mList = createHandiGrid();
            }
            mUsedListType = mSelectedListType;
            ViewGroup list_holder = (ViewGroup)findViewById(R.id.list_holder);
            list_holder.removeAllViews();
            list_holder.addView(mList);
        } else if(isList()) {
            ((HandiList) mList).refresh();
        } else {
            ((HandiPagerView)mList).setAllowTouchPageChange(mAllowSwipePageChange);
        }
    }

    /**
     * Reapplies the stored selection, then reports pages. The grid always reports multi-page. The
     * list reports multi-page only in pager mode; when scrolling, it reports page 1.
     */
    protected void reloadView() {
        selectItem(mSelectedItemId);
        if (!isList()) {
            int pages = ((HandiPagerView) mList).getPageCount();
            int currentPage = ((HandiPagerView) mList).getPageNbr();
            setMultiPage(true, pages);
            pageChanged(currentPage + 1, pages);
        } else {
            final HandiList list = (HandiList) mList;
            int pages = list.getNumberOfPages();
            int currentPage = list.isPagerMode() ? list.getCurrentPage()+1 : 1;
            setMultiPage(list.isPagerMode(), pages);
            pageChanged(currentPage, pages);
        }
    }

    private ViewGroup createHandiList() {
        HandiList list = new HandiList(this, null);
        list.setAdapter(mAdapter);
        list.setOnSingleClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View arg0, long arg1, int arg2) {
                AbsLocalSortableItemList.this.onClick(mSecondClick, mAdapter.getSelectedItem());
            }
        });
        // The page count arrives after the list has measured its items. For example, with 3 pages
        // while on page index 0, this reports page 1 of 3.
        list.registerOnPagesCountedCompletedListener(new OnPagesCountedCompletedListener() {

            @Override
            public void OnPagesCountedCompleted(int numberOfPages) {
                setMultiPage(mMultiPage, numberOfPages);
                int currentPage = list.getCurrentPage() + 1;
                pageChanged(currentPage, numberOfPages);
            }
        });
        return list;
    }

    private ViewGroup createHandiGrid() {
        final HandiPagerView handiPagerView = new HandiPagerView(this, null);
        // Grid clicks carry their own second-click flag. A first click also marks the item in the
        // adapter, so the grid highlight follows the click.
        GridItemClickListener clickListener = new GridItemClickListener() {

            @Override
            public void onItemClick(int index, Object item, View gridView,
                    boolean secondClick) {
                AbsLocalSortableItemList.this.onClick(secondClick, item);
                if(!secondClick) {
                    mAdapter.selectItem(((LocalSortable)item).getId());
                }
            }
        };
        // Grid spacing of 0.3dp converted to pixels
        int gridSpaceingPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0.3f, getResources().getDisplayMetrics());
        GridPagerAdapter gridPagerAdapter = new GridPagerAdapter(this, mAdapter, clickListener, false, false, gridSpaceingPx);
        handiPagerView.setPagerAdapter(gridPagerAdapter);
        handiPagerView.setOnPageChangeListener(new HandiPagerView.PageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageChanged(int currentPage, int pages) {
                pageChanged(currentPage + 1, pages);
            }
        });
        handiPagerView.setAllowTouchPageChange(mAllowSwipePageChange);
        return handiPagerView;
    }

    /**
     * Example: clicking group G once only selects it. Clicking G again, whose id now equals
     * mSelectedItemId, opens it, clears the selection and returns the view to its first page or
     * top.
     */
    protected void onClick(boolean secondClick, Object item) {
        LocalSortable clickedItem = (LocalSortable)item;
        String clickedId = clickedItem.getId();
        if(mIsSpeakSelected) {
            selectItem(clickedId);
            speakText();
            return;
        }
        if(item instanceof LocalSortableGroup) {
            // A group opens when it is already selected or clicked a second time
            if(TextUtils.equals(clickedId, mSelectedItemId) || secondClick){
                mDataItemManager.openGroup((LocalSortableGroup) item);
                selectItem(null);
                if(isList()){
                    resetListPage();
                } else {
                    resetGridPage();
                }
            } else {
                selectItem(clickedId);
            }
        } else {
            selectItem(clickedId);
            onNextOk(clickedItem);
        }
    }

    @Override
    public void toggleSpeak() {
        // The toolbar icon at index 2 shows the state, and the TTS timeout runs only while speak
        // mode is on.
        mIsSpeakSelected = !mIsSpeakSelected;
        if (mIsSpeakSelected) {
            mToolbar.changeIcon(2,
                    R.drawable.btn_tts_pressed);
            mTtsTimeout.start();
        } else {
            mToolbar.changeIcon(2,
                    R.drawable.btn_tts_active);
            mTtsTimeout.stop();
        }
    }

    protected boolean isMultiPage() {
        // The grid always counts as multi-page, whatever the scrolling setting is.
        return (mMultiPage || mUsedListType == ListType.Grid);
    }

    protected ListType getListType() {
        return mUsedListType;
    }

    protected boolean isList(){
        return mUsedListType.equals(ListType.List);
    }

    protected LocalSortable getSelectedItem() {
        if (mSelectedItemId == null) {
            return null;
        }
        // -1 means the id is not in the adapter's current contents, for example after a different
        // group has been opened.
        int pos = mAdapter.getItemPosition(mSelectedItemId);
        if(pos != -1) {
            return (LocalSortable)mAdapter.getItem(pos);
        }
        return null;
    }

    protected SortableItemManager getSortableItemManager() {
        return mDataItemManager;
    }

    /**
     * Inside a group, the group's own id is stored as the selection before its parent opens, so a
     * later reselection by id can highlight it among the parent's items. At the top level, the
     * screen finishes with RESULT_CANCELED.
     */
    protected void goBack() {
        if(mDataItemManager.getOpenedGroup() != null) {
            selectItem(mDataItemManager.getOpenedGroup().getId());
            LocalSortableGroup parentGroup = mDataItemManager.getParentGroup();
            mDataItemManager.openGroup(parentGroup);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    protected void goToPreviousPage() {
        if(isList()) {
            ((HandiList)mList).gotoPreviousPage();
        } else {
            ((HandiPagerView)mList).gotoPrevPage();
        }
        // The selection is cleared after any page change, since the selected item may no longer be
        // on screen.
        selectItem(null);
    }

    protected void gotoNextPage() {
        if(isList()) {
            ((HandiList)mList).gotoNextPage();
        } else {
            ((HandiPagerView)mList).gotoNextPage();
        }
        selectItem(null);
    }

    /**
     * The id is always stored, but the view is touched only when the built layout matches the
     * requested one. An id that is null or not found in the adapter clears the selection.
     */
    protected void selectItem(String id) {
        mSelectedItemId = id;
        if (!(mSelectedListType.equals(mUsedListType))) {
            return;
        }
        if(id != null && mAdapter.getItemPosition(id) != -1) {
            if(isList()) {
                final HandiList handiList = (HandiList) mList;
                final int itemPosition = mAdapter.getItemPosition(id);
                if(mMultiPage) {
                    // Example: with 6 items per page, position 13 gives page index 2. A zero
                    // items-per-page value before layout falls back to page 0.
                    final int pageIndex = handiList.getItemsPerPage() > 0 ? itemPosition / handiList.getItemsPerPage() : 0;
                    // Posted so that it runs after layout. It does nothing if the selection was
                    // cleared in the meantime.
                    handiList.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mSelectedItemId == null) {
                                return;
                            }
                            if(handiList.getCurrentPage() != pageIndex) {
                                handiList.gotoPage(pageIndex);
                            }
                            mAdapter.selectItem(mSelectedItemId);
                            setItemSelected(true);
                        }
                    });
                }
                else {
                    handiList.setSelectedAndScrollIfNeeded(itemPosition);
                    setItemSelected(true);
                }
            } else {
                final HandiPagerView handiPagerView = (HandiPagerView) mList;
                final int indexOnpage = mAdapter.getIndexOnPage(id);
                final int pageIndex = mAdapter.getPageIndex(id);
                // Dropping all pages and then setting the current item rebuilds the target page.
                // The highlight is posted so the new GridPage exists when it runs.
                handiPagerView.deleteAllPages();
                handiPagerView.setCurrentItem(pageIndex);
                handiPagerView.post(new Runnable() {

                    @Override
                    public void run() {
                        if(mSelectedItemId == null) {
                            return;
                        }
                        GridPage gridPage = (GridPage) handiPagerView.getCurrentPage();
                        gridPage.selectItemAtWithoutClicking(indexOnpage);
                        setItemSelected(true);
                    }
                });
            }
        } else {
            unSelectItems();
        }
    }

    /**
     * Speaks only when the selected id still resolves to an item with a name. Each spoken item
     * restarts the timeout.
     */
    protected void speakText() {
        LocalSortable item = getSelectedItem();
        if(item == null) {
            return;
        }
        String itemName = item.getName();
        if(itemName != null) {
            TextSpeaker.getInstance().speakText(itemName);
            mTtsTimeout.start();
        }
    }

    protected void refreshList() {
        // For the grid, pages are dropped and rebuilt at the same index, so they reflect the
        // refreshed adapter. The current page is updated only if one exists.
        mAdapter.refreshAdapter();
        if(!isList()) {
            final HandiPagerView handiPagerView = (HandiPagerView) mList;
            final int pageNbr = handiPagerView.getCurrentItem();
            handiPagerView.deleteAllPages();
            handiPagerView.setCurrentItem(pageNbr);
            handiPagerView.getAdapter().notifyDataSetChanged();
            GridPage gridPage = (GridPage)handiPagerView.getCurrentPage();
            if(gridPage != null) {
                gridPage.update();
            }
        }
    }

    /**
     * The grid has no unselect call, so the current page is rebuilt in place, which drops its
     * highlight.
     */
    private void unSelectItems() {
        setItemSelected(false);
        if(isList()) {
            final HandiList handiList = (HandiList) mList;
            handiList.unSelectItems();
        }
        else {
            final HandiPagerView handiPagerView = (HandiPagerView) mList;
            handiPagerView.deleteAllPages();
            handiPagerView.setCurrentItem(handiPagerView.getPageNbr());
        }
    }
    /**
     * An opened group starts at its beginning: on the first page when paged, otherwise scrolled to
     * the top.
     */
    private void resetListPage() {
        HandiList list = (HandiList)mList;
        if (mMultiPage) {
            list.gotoPage(0);
        } else {
            list.scrollToTop();
        }
    }

    private void resetGridPage() {
        ((HandiPagerView)mList).setCurrentItem(0);
    }
}
