/*
 * Keeps an ordered list of the items and groups the user sees in step with a synchronized map of
 * all items, which is backed by the DAO. A move gives the item a new sort-order string, taken from
 * its neighbours or from the highest order in the map, or changes its group id. After a move the
 * visible set is rebuilt. The visible set holds either the opened group's direct children or, when
 * the sort rule hides groups, every item. It is then filtered by the deleted flag, visibility and
 * the group rule. An overwrite flag from the map builds up until the next visible refresh, which
 * passes it to the observer and clears it.
 */
package com.melravel.handicalendar.sortable.localsortable.localsortableset;

import com.melravel.handicalendar.common.utils.CbAssert;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.localsortablemap.SyncronizedSortableItemMap;
import com.melravel.handicalendar.sortable.localsortable.sort.SortAlgorithm;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;
import com.melravel.handicalendar.sortable.localsortable.sort.SortUtil;

import java.util.ArrayList;
import java.util.List;

public class SortableItemManager {

    private LocalSortableItemDao mDao;
    private SyncronizedSortableItemMap mAllItems;
    private SortableItemSet mVisibleItems;
    private boolean mDisplayInvisible = false;
    private LocalSortableGroup mOpenedGroup;
    private SortableItemSetObserver mObserver;
    /**
     * Sticky flag: once the map reports overwritten changes it stays true until a visible-set
     * refresh has passed it on.
     */
    private boolean mChangesHasBeenOverwritten = false;

    public SortableItemManager(LocalSortableItemDao dao) {
        mDao = dao;
        mAllItems = new SyncronizedSortableItemMap(mDao);
        mVisibleItems = new VisibleItemSet(mAllItems);
        // The map's observer only accumulates the flag; the manager's own observer hears nothing
        // until VisibleItemSet.refresh runs.
        mAllItems.setSetObserver(new SortableItemSetObserver() {
            @Override
            public void onChanged(boolean changesOverwritten) {
                mChangesHasBeenOverwritten = mChangesHasBeenOverwritten || changesOverwritten;
            }
        });
    }

    /**
     * Read by shouldDisplayItem, so the new setting shows only after the next refresh.
     */
    public void confDisplayInvisibleItems(boolean displayInvisible) {
        this.mDisplayInvisible = displayInvisible;
    }

    public SortRule getSortRule() {
        return mDao.getSortRule();
    }

    public SortableItemSet getSortableItemSet() {
        return mVisibleItems;
    }

    /**
     * Later moves, lookups and openGroup then read and refresh the given set instead of the
     * built-in VisibleItemSet.
     */
    public SortableItemSet setSortableItemSet(SortableItemSet sortableItemSet) {
        this.mVisibleItems = sortableItemSet;
        return mVisibleItems;
    }

    public void setSetObserver(SortableItemSetObserver setObserver) {
        mObserver = setObserver;
    }

    /**
     * Uses the same top and bottom classification as moveItem. For example, with 5 rows and the
     * item at row 1, diff -1 gives index 0, the top case, so the result is true only if row 0 is a
     * group. At the top the first row counts only when moving up, and at the bottom the last row
     * counts only when moving down.
     */
    public boolean willMovedItemBePlacedInGroup(LocalSortable item, int diff) {
        int itemIndex = mVisibleItems.getItemPosition(item.getId());
        int newItemIndex = itemIndex + diff;
        // check if will be ontop or below the visible items
        if (placeItemOnTop(newItemIndex)) {
            LocalSortable firstItem = mVisibleItems.getItem(0);
            if (diff < 0 && firstItem.isGroup()) {
                return true;
            }
        } else if (placeItemOnBotton(newItemIndex)) {
            LocalSortable lastItem = mVisibleItems.getItem(mVisibleItems.getCount() - 1);
            if (diff > 0 && lastItem.isGroup()) {
                return true;
            }
        } else {
            LocalSortable itemOnNewLocation = mVisibleItems.getItem(newItemIndex);
            if (itemOnNewLocation.isGroup()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A row at either edge takes an order just outside the first or last row's order, on the side
     * given by the sort direction.
     */
    public void moveItem(LocalSortable item, int diff) {
        int itemIndex = mVisibleItems.getItemPosition(item.getId());
        int newItemIndex = itemIndex + diff;
        String newSortOrder;
        if (placeItemOnTop(newItemIndex)) {
            LocalSortable firstItem = mVisibleItems.getItem(0);
            newSortOrder = calculateSortOrderForMoveItemUp(firstItem.getSortOrder());

        } else if (placeItemOnBotton(newItemIndex)) {
            LocalSortable lastItem = mVisibleItems.getItem(mVisibleItems.getCount() - 1);
            newSortOrder = calculateSortOrderForMoveItemDown(lastItem.getSortOrder());
        } else {
            LocalSortable itemOnNewLocation = mVisibleItems.getItem(newItemIndex);
            // For a diff of -1 from row 3 the target is row 2 and the other neighbour is row 1, so
            // the new order falls between the orders of those two rows.
            LocalSortable itemToSwapWith = mVisibleItems.getItem(newItemIndex + diff);

            String sortOrderAbove = itemOnNewLocation.getSortOrder();
            String sortOrderBelow = itemToSwapWith.getSortOrder();

            // When no string fits between the neighbours, the orders for this type are
            // recalculated under the current rule. Both neighbour orders are then read again from
            // the DAO instead of from the visible rows.
            if (!SortUtil.canPlaceItemBetween(sortOrderAbove, sortOrderBelow)) {
                SortUtil.recalculateSortOrderForType(item.getType(), mDao.getSortRule());
                LocalSortable tmpItem = mDao.get(itemOnNewLocation.getId());
                sortOrderAbove = tmpItem.getSortOrder();

                tmpItem = mDao.get(itemToSwapWith.getId());
                sortOrderBelow = tmpItem.getSortOrder();
            }
            newSortOrder = SortAlgorithm.calculateSortOrderBetween(sortOrderAbove, sortOrderBelow);
        }
        item.setSortOrder(newSortOrder);
        mVisibleItems.refresh();
    }

    /**
     * The row at the target index must be a group, or the assertion fails. The item gets an order
     * after the highest one in the map and is stored through the map before the view is rebuilt.
     * When groups are shown, the item then leaves the visible rows, because it no longer sits in
     * the opened group.
     */
    public void moveItemInside(LocalSortable item, int diffFromLocation) {
        int itemIndex = mVisibleItems.getItemPosition(item.getId());
        int newItemIndex = itemIndex + diffFromLocation;
        LocalSortable group = mVisibleItems.getItem(newItemIndex);
        CbAssert.isTrue(group.isGroup(), "SortableItemManager: Items can only be moved inside groups");

        String highestSortOrder = mAllItems.getHighestSortOrder();
        String newSortOrder = SortAlgorithm.calculateSortOrderAfter(highestSortOrder);
        item.setSortOrder(newSortOrder);
        item.setGroupId(group.getId());
        mAllItems.put(item);
        mVisibleItems.refresh();
    }

    /**
     * Moves the item one level up by giving it its current group's group id. An item in B, where B
     * sits in A, ends up in A; an item in a top-level group gets a null group id, meaning the
     * root.
     */
    public void moveOutOfGroup(LocalSortable item) {
        String currentGroupId = null;
        if (item.getGroupId() != null) {
            LocalSortable currentGroup = mAllItems.getItemFromId(item.getGroupId());
            currentGroupId = currentGroup.getGroupId();
        }
        String highestSortOrder = mAllItems.getHighestSortOrder();
        String newSortOrder = SortAlgorithm.calculateSortOrderAfter(highestSortOrder);
        item.setSortOrder(newSortOrder);
        item.setGroupId(currentGroupId);
        mAllItems.put(item);
        mVisibleItems.refresh();
    }

    public void openGroup(LocalSortableGroup group) {
        mOpenedGroup = group;
        mVisibleItems.refresh();
    }

    public LocalSortableGroup getOpenedGroup() {
        return mOpenedGroup;
    }

    /**
     * Returns null when no group is open or the opened group sits at the root; the cast requires
     * group ids to point at LocalSortableGroup items.
     */
    public LocalSortableGroup getParentGroup() {
        if (mOpenedGroup == null || mOpenedGroup.getGroupId() == null) {
            return null;
        }
        return (LocalSortableGroup) mAllItems.getItemFromId(mOpenedGroup.getGroupId());
    }

    public boolean hasChildren(LocalSortable item) {
        return item.isGroup() && mAllItems.getItemsInGroup(item.getId()).size() > 0;
    }

    /**
     * Gives only the direct children the item's own group id, and nested groups keep their
     * contents. The visible set is not refreshed here.
     */
    public void moveChildrenToParentGroup(LocalSortable item) {
        List<LocalSortable> children = mAllItems.getItemsInGroup(item.getId());
        String newGroupId = item.getGroupId();
        for (LocalSortable child : children) {
            child.setGroupId(newGroupId);
            mAllItems.put(child);
        }
    }

    /**
     * Marks every descendant as deleted, depth first, and leaves the item itself unchanged. Each
     * child is stored after its own subtree has been handled.
     */
    public void setChildrenInGroupToDeleted(LocalSortable item) {
        List<LocalSortable> children = mAllItems.getItemsInGroup(item.getId());
        for (LocalSortable child : children) {
            child.setDeleted(true);
            if (child.isGroup()) {
                setChildrenInGroupToDeleted(child);
            }
            mAllItems.put(child);
        }
    }

    public void refreshSyncronizedList() {
        mAllItems.refresh();
    }

    /**
     * Moving down means after in ascending order and before in descending order; moving up below
     * is the reverse.
     */
    private String calculateSortOrderForMoveItemDown(String sortOrder) {
        SortRule sortRule = mDao.getSortRule();
        if (sortRule.isSortOrderAscending()) {
            return SortAlgorithm.calculateSortOrderAfter(sortOrder);
        }

        return SortAlgorithm.calculateSortOrderBefore(sortOrder);
    }

    private String calculateSortOrderForMoveItemUp(String sortOrder) {
        SortRule sortRule = mDao.getSortRule();
        if (!sortRule.isSortOrderAscending()) {
            return SortAlgorithm.calculateSortOrderAfter(sortOrder);
        }

        return SortAlgorithm.calculateSortOrderBefore(sortOrder);
    }

    /**
     * Index 0, or any index past the end, counts as top. Both callers check this before
     * placeItemOnBotton, so with one row index 0 is top. Example: with 5 rows, an item at row 4
     * with diff +1 gives 5, which counts as top.
     */
    private boolean placeItemOnTop(int itemIndex) {
        return itemIndex == 0 || itemIndex >= mVisibleItems.getCount();
    }

    /**
     * The last row, or any negative index, counts as bottom; for example, the item at row 0 with
     * diff -1 gives -1.
     */
    private boolean placeItemOnBotton(int itemIndex) {
        return itemIndex == mVisibleItems.getCount() - 1 || itemIndex < 0;
    }

    /**
     * Deleted items stay hidden even when invisible items are set to display.
     */
    private boolean shouldDisplayItem(LocalSortable item) {
        if (item.isDeleted()) {
            return false;
        }

        // invisible items are only shown when configured to display them
        if (!item.isVisible() && !mDisplayInvisible) {
            return false;
        }

        SortRule sortRule = mDao.getSortRule();

        // do not show groups if sort rule does not allow it
        if (!sortRule.shouldDisplayGroups()) {
            if (item.isGroup()) {
                return false;
            }
        }
        return true;
    }

    public interface SortableItemSetObserver {
        public void onChanged(boolean hasOverwrittenChanges);
    }

    /**
     * A implementation of a sortable item set, used to display the items to user.
     * There are two ways of using it.
     *   1. Use refresh(), this will only refresh the list not actually save the changes in the dao.
     *   2. Using put(), this will add/modify a single item in the set.
     */
    private class VisibleItemSet implements SortableItemSet {

        /**
         * Inside this class, mVisibleItems and mAllItems mean this plain list and the map passed
         * in, not the outer fields.
         */
        private List<LocalSortable> mVisibleItems = new ArrayList<>();
        private SyncronizedSortableItemMap mAllItems;

        public VisibleItemSet(SyncronizedSortableItemMap allItems) {
            mAllItems = allItems;
        }

        public int getCount() {
            return mVisibleItems.size();
        }

        public boolean isEmpty() {
            return getCount() == 0;
        }

        public LocalSortable getItem(int i) {
            if (i >= 0 && i < mVisibleItems.size()) {
                return mVisibleItems.get(i);
            } else {
                return null;
            }
        }

        /**
         * Linear search that returns -1 when the id is absent; itemId must be non-null because
         * equals is called on it.
         */
        public int getItemPosition(String itemId) {
            for (int i = 0; i < mVisibleItems.size(); i++) {
                if (itemId.equals(mVisibleItems.get(i).getId())) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the live list, which refresh clears and refills, so it is not a snapshot.
         */
        public List<LocalSortable> getAll() {
            return mVisibleItems;
        }

        public LocalSortable getItemFromId(String id) {
            for (LocalSortable item : mVisibleItems) {
                if (id.equals(item.getId())) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public boolean needsRefresh() {
            return mAllItems.needsRefresh();
        }

        /**
         * Rebuilds the list from the map without saving anything. With groups shown it takes only
         * the opened group's direct children, with null meaning the root. Then it passes the
         * accumulated overwrite flag to the observer and clears the flag, so each overwrite is
         * reported once.
         */
        public void refresh() {
            List<LocalSortable> visibleList;
            if (mDao.getSortRule().shouldDisplayGroups()) {
                String openedGroupId = mOpenedGroup != null ? mOpenedGroup.getId() : null;
                visibleList = mAllItems.getItemsInGroup(openedGroupId);
            } else {
                visibleList = mAllItems.getAllItems();
            }
            mVisibleItems.clear();
            for (LocalSortable item : visibleList) {
                if (shouldDisplayItem(item)) {
                    mVisibleItems.add(item);
                }
            }

            SortableItemManager.this.notifyObserver(mChangesHasBeenOverwritten);
            mChangesHasBeenOverwritten = false;
        }

        public void put(LocalSortable item) {
            mAllItems.put(item);
            refresh();
        }

        public void saveAll() {
            mAllItems.saveAll();
            refresh();
        }
    }

    /**
     * With no observer the call is skipped, but refresh still clears the overwrite flag.
     */
    private void notifyObserver(boolean changesOverwritten) {
        if (mObserver != null) {
            mObserver.onChanged(changesOverwritten);
        }
    }
}
