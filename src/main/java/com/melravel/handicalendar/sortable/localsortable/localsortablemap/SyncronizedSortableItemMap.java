/*
 * Item map that, before each public operation, checks whether the DAO's newest-item timestamp
 * differs from the last one seen. When it differs, refresh fetches items from the database
 * starting at that timestamp and merges them in through addItem, which keeps locally unsaved
 * edits. After each refresh that runs, the observer is told whether any merge replaced an unsaved
 * item with a deleted one.
 */
package com.melravel.handicalendar.sortable.localsortable.localsortablemap;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.dao.SortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.db.SortableItemDb;
import com.melravel.handicalendar.sortable.localsortable.localsortableset.SortableItemManager;

import java.util.List;
import java.util.Map;

public class SyncronizedSortableItemMap extends SortableItemMap {
	private SortableItemManager.SortableItemSetObserver mSetObserver;
	/**
	 * Local timestamp of the newest item merged so far, first read from the database for the DAO's
	 * type.
	 */
	private long mTimestampForNewestItem = 0L;
	
	public SyncronizedSortableItemMap(LocalSortableItemDao dao) {
		super(dao);
		mTimestampForNewestItem = SortableItemDb.getTimestampForNewestItem(dao.getType());
	}

	/**
	 * Local puts use the same merge rules as database rows, so unsaved state is kept the same way.
	 */
	public void put(LocalSortable item) {
		refresh();
		addItem(item);
	}
	
	public List<LocalSortable> getItemsInGroup(String groupId) {
		refresh();
		return super.getItemsInGroup(groupId);
	}
	
	public List<LocalSortable> getAllItems() {
		refresh();
		return super.getAllItems();
	}
	
	public LocalSortable getItemFromId(String id) {
		refresh();
		return super.getItemFromId(id);
	}
	
	public void saveAll() {
		refresh();
		super.saveAll();
	}
	
	/**
	 * Any difference in the timestamp triggers a refresh, not only a newer one.
	 */
	public boolean needsRefresh() {
		return getDao().getTimestampForNewestItem() != mTimestampForNewestItem;
	}

	public void refresh() {
		if(!needsRefresh()) {
			return;
		}
		boolean isOutOfSync = false;
		long newestTimestamp = 0L;
		List<LocalSortable> items = SortableItemDb.getItems(SortableItemDao.getFactory(), getDao().getType(), mTimestampForNewestItem, getDao().getSortRule());
		for (LocalSortable item : items) {
			// Sets the flag if any single merge clashes, even when later items merge cleanly.
			isOutOfSync |= addItem(item);
			// Keeps the largest local timestamp, so 5, 9 and 7 give 9.
			newestTimestamp = newestTimestamp <= item.getLocalTimestamp() ? item.getLocalTimestamp() : newestTimestamp; 
		}
		mTimestampForNewestItem = newestTimestamp;
		// Called on every refresh that passes the needsRefresh check, with false when nothing
		// clashed.
		notifyIsOutOfSync(isOutOfSync);
	}

	public void setSetObserver(SortableItemManager.SortableItemSetObserver setObserver) {
		mSetObserver = setObserver;
	}
	
	/**
	 * Add an item. If the item in the map has unsaved changes, it is kept and only its
	 * revision data is updated, unless the new item is deleted while the kept one is not;
	 * in that case the new item is added and true is returned.
	 */
	private boolean addItem(LocalSortable item) {
		LocalSortable old = null;
		for (Map<String, LocalSortable> map : getMap().values()) {
			if (map.containsKey(item.getId())) {
				old = map.get(item.getId());
				break;
			}
		}
		boolean isOutOfSync = false;
		LocalSortable tempItem = item;
		// When there is no stored item, or the stored one has no unsaved changes, the incoming
		// item simply replaces it.
		if (old != null) {
			if (old.needsToBeSaved()) { 
				if (old.isDeleted() || !item.isDeleted()) {
					old.setRevision(item.getRevision());
					old.setLocalTimestamp(item.getLocalTimestamp());
					old.setRevisionTime(item.getRevisionTime());
					tempItem = old;
				} else {
					isOutOfSync = true;
				}
			}
		}

		// super.put also moves the item into its group and assigns a sort order if it has none.
		super.put(tempItem);
		return isOutOfSync;
	}

	private void notifyIsOutOfSync(boolean isOutOfSync) {
		if(mSetObserver != null) {
			mSetObserver.onChanged(isOutOfSync);
		}
	}
}
