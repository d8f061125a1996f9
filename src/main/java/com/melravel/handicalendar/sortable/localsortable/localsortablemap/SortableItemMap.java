/*
 * In-memory index of sortable items, keyed by group id and then by item id, loaded through the
 * DAO's type and sort rule. put keeps each id in exactly one group and gives items without a sort
 * order one after the current highest. Read methods return new lists sorted by the DAO's rule.
 * Non-deleted plain SortableItem entries are replaced by factory-built objects when read, and the
 * replacements are written back so later reads skip the conversion. saveAll hands every stored
 * item to the DAO, deleted ones included.
 */
package com.melravel.handicalendar.sortable.localsortable.localsortablemap;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.dao.SortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.db.SortableItemDb;
import com.melravel.handicalendar.sortable.localsortable.sort.SortAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortableItemMap {

	private Map<String, Map<String, LocalSortable>> mMap;
	private LocalSortableItemDao mDao;

	public SortableItemMap(LocalSortableItemDao dao) {
		mDao = dao;
		mMap = SortableItemDb.getItemMap(SortableItemDao.getFactory(),
				dao.getType(), 0L, dao.getSortRule());
	}

	/**
	 * A new item without a sort order gets one placed after the highest existing order, so it
	 * sorts last.
	 */
	public void put(LocalSortable item) {
		if (!item.hasSortOrder()) {
			item.setSortOrder(SortAlgorithm.calculateSortOrderAfter(getHighestSortOrder()));
		}
		// Removing the id from every group lets an item that changed group move instead of
		// appearing twice.
		for (Map<String, LocalSortable> map : mMap.values()) {
			if (map.containsKey(item.getId())) {
				map.remove(item.getId());
			}
		}
		if (!mMap.containsKey(item.getGroupId())) {
			mMap.put(item.getGroupId(), new HashMap<String, LocalSortable>());
		}
		mMap.get(item.getGroupId()).put(item.getId(), item);
	}

	/**
	 * Returns a copy, so callers can reorder it freely, and an unknown group gives an empty list.
	 * Deleted entries are kept in the list but are not converted.
	 */
	public List<LocalSortable> getItemsInGroup(String groupId) {
		final List<LocalSortable> itemsInGroup;
		if (mMap.containsKey(groupId)) {
			itemsInGroup = new ArrayList<LocalSortable>(mMap.get(groupId)
					.values());
		} else {
			itemsInGroup = new ArrayList<LocalSortable>();
		}
		
		for (int i = 0; i < itemsInGroup.size(); i++) {
			LocalSortable item = itemsInGroup.get(i);
			if (!item.isDeleted() && (item instanceof SortableItem)) {
				item = convertItem((SortableItem) item);
				mMap.get(item.getGroupId()).put(item.getId(), item);
				itemsInGroup.set(i, item);
			}
		}
		
		Collections.sort(itemsInGroup, mDao.getSortRule());
		return itemsInGroup;
	}

	/**
	 * Collects items from all groups, deleted ones included, converting the same entries that
	 * getItemsInGroup converts.
	 */
	public List<LocalSortable> getAllItems() {
		List<LocalSortable> allItems = new ArrayList<LocalSortable>();

		for (Map<String, LocalSortable> values : mMap.values()) {
			for (LocalSortable item : values.values()) {
				if (!item.isDeleted() && (item instanceof SortableItem)) {
					item = convertItem((SortableItem) item);
					mMap.get(item.getGroupId()).put(item.getId(), item);
				}
				allItems.add(item);
			}
		}
		
		Collections.sort(allItems, mDao.getSortRule());
		return allItems;
	}

	/**
	 * Scans group by group and returns the first match, or null when no group holds the id.
	 */
	public LocalSortable getItemFromId(String id) {
		for (Map<String, LocalSortable> map : mMap.values()) {
			if (map.containsKey(id)) {
				LocalSortable item = map.get(id);
				if (!item.isDeleted() && (item instanceof SortableItem)) {
					item = convertItem((SortableItem) item);
					mMap.get(item.getGroupId()).put(item.getId(), item);
				}
				return item;
			}
		}
		return null;
	}

	/**
	 * Deleted items are passed on as well, so the DAO also receives their deleted state.
	 */
	public void saveAll() {
		List<LocalSortable> items = new ArrayList<LocalSortable>();
		for (Map<String, LocalSortable> map : mMap.values()) {
			items.addAll(map.values());
		}
		mDao.saveAll(items);
	}

	/**
	 * Get the highest sort order from all the current items, deleted ones included.
	 */
	public String getHighestSortOrder() {
		// Orders are compared as strings with compareTo, so "b" beats "a". An empty map returns
		// the start order.
		String highestSortOrder = SortAlgorithm.getStartSortOrder();
		for (Map<String, LocalSortable> values : mMap.values()) {
			for (LocalSortable item : values.values()) {
				String sortOrder = item.getSortOrder();
				if (sortOrder.compareTo(highestSortOrder) > 0) {
					highestSortOrder = sortOrder;
				}
			}
		}
		return highestSortOrder;
	}

	public int getNumberOfGroups() {
		// Groups emptied by put moving their items elsewhere still count, because put never
		// removes inner maps.
		return mMap.keySet().size();
	}

	protected LocalSortableItemDao getDao() {
		return mDao;
	}

	protected Map<String, Map<String, LocalSortable>> getMap() {
		return mMap;
	}

	/**
	 * Builds a group or an item from the same data depending on isGroup, then copies every field
	 * across.
	 */
	private LocalSortable convertItem(SortableItem item) {
		LocalSortable localItem;
		if(item.isGroup()) {
		    localItem = mDao.getFactory().createGroup(item.getData());
		} else {
		    localItem = mDao.getFactory().createItem(item.getData());
		}
		localItem.setId(item.getId())
			.setSortOrder(item.getSortOrder())
			.setName(item.getName())
			.setGroupId(item.getGroupId())
			.setDeleted(item.isDeleted())
			.setVisible(item.isVisible())
			.setRevision(item.getRevision())
			.setRevisionTime(item.getRevisionTime())
			.setLocalTimestamp(item.getLocalTimestamp())
			.setType(item.getType())
			.setUnsyncedChanges(item.hasUnsyncedChanges());
		// Clears the dirty flag so that copying the fields does not itself mark the item as
		// changed.
		localItem.resetDirtyFlag();
		return localItem;
	}
}
