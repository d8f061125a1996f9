/*
 * Gives one item type a data-access object over the static SortableItemDb calls. It pairs a fixed
 * factory and type string with a sort rule that can be replaced later. Reads pass the factory,
 * type and current sort rule on to SortableItemDb. Writes go through saveAll, which first gives
 * sort orders to items that lack one, then stores them and starts a "dataItem" sync.
 */
package com.melravel.handicalendar.sortable.localsortable.dao;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.db.SortableItemDb;
import com.melravel.handicalendar.sortable.localsortable.factory.LocalSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.sort.SortAlgorithm;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Provides an interface for interacting with an ILocalSortables database.
 */
public class LocalSortableItemDao {

    private LocalSortableItemFactory mFactory;
    private SortRule mSortRule;
    /**
     * Used as the type filter in SortableItemDb; an empty string makes getItems and
     * getTimestampForNewestItem add no type condition, so they span all types.
     */
    private String mType;

    public LocalSortableItemDao(LocalSortableItemFactory factory, String type, SortRule sortRule) {
        mFactory = factory;
        mSortRule = sortRule;
        mType = type;
    }

    /**
     * Wraps the item in a one-element list, so a single save gets the same sort-order assignment
     * and sync as a batch.
     */
    public boolean save(LocalSortable localSortable) {
        List<LocalSortable> objects = new ArrayList<>(1);
        objects.add(localSortable);
        return saveAll(objects);
    }

    /**
     * Saves all items to database and generates sort order if necessary.
     * 
     * @param sortables the objects to be saved.
     * @return true if successfully saved.
     */
    public boolean saveAll(List<? extends LocalSortable> sortables) {
        // Starts from the highest stored sort order for this type, or the start value when there
        // is none. Each item without a sort order gets the value after the previous one, so new
        // items land after existing ones in list order. Items that already have a sort order keep
        // it and do not advance the sequence.
        String sortOrder = SortableItemDb.getHighestSortOrder(mType);
        for (LocalSortable sortable : sortables) {
            if (!sortable.hasSortOrder()) {
                sortOrder = SortAlgorithm.calculateSortOrderAfter(sortOrder);
                sortable.setSortOrder(sortOrder);
            }
        }
        SortableItemDb.saveAll(mFactory, sortables);
        // The sync is started after the write, whether or not any item needed saving.
        WhaleSynchronizer.sync("dataItem");
        return true;
    }

    public LocalSortable get(String id) {
        return SortableItemDb.readItemFromDb(mFactory, id);
    }

    public List<LocalSortableGroup> getAllGroups() {
        return SortableItemDb.readGroupsFromDb(mFactory, mType);
    }

    public List<LocalSortable> getAll() {
        // Passes 0 as the timestamp, which getItems binds as the first query argument.
        return getAllFromSpecificTimeStamp(0);
    }

    public List<LocalSortable> getAllFromSpecificTimeStamp(long timestamp) {
        return SortableItemDb.getItems(mFactory, mType, timestamp, mSortRule);
    }
    
    public long getTimestampForNewestItem() {
        return SortableItemDb.getTimestampForNewestItem(mType);
    }

    public void setSortRule(SortRule sortRule) {
        // Affects only later reads; items already loaded keep their order.
        mSortRule = sortRule;
    }

    public SortRule getSortRule() {
        return mSortRule;
    }

    public String getType() {
        return mType;
    }

    public LocalSortableItemFactory getFactory() {
        return mFactory;
    }
    
    public int getSize() {
        // getCount returns a count for each type present in the table; a type with no rows is
        // absent from the map, hence the fallback to 0.
        Map<String, Integer> counts = SortableItemDb.getCount();
        if (counts.containsKey(mType)) {
            return counts.get(mType);
        }
        
        return 0;
    }
}
