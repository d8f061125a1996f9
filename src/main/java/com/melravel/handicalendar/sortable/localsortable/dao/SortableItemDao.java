/*
 * Keeps one lazily created LocalSortableItemDao for the empty type, built with
 * CommonSortableItemFactory and an ascending ManualFolderSort rule. Its static methods forward to
 * that shared instance. The exception is saveAll, which writes straight through SortableItemDb.
 */
package com.melravel.handicalendar.sortable.localsortable.dao;

import com.melravel.handicalendar.sortable.localsortable.CommonSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.sortable.localsortable.db.SortableItemDb;
import com.melravel.handicalendar.sortable.localsortable.factory.LocalSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualFolderSort;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;

import java.util.List;

/**
 * Provides an interface for interacting with an ILocalSortables database that handles only
 * SortableItem.
 */
public class SortableItemDao {

    private static LocalSortableItemDao mInstance;
    /**
     * Handed to the singleton at construction; setSortRule on the instance replaces only the
     * instance's field, never this constant.
     */
    private final static SortRule mSortRule = new ManualFolderSort(SortRule.SortOrder.Ascending);

    /**
     * Saves all items to database.
     * 
     * @param sortableItems the objects to be saved.
     * @return true if successfully saved.
     */
    public static boolean saveAll(List<SortableItem> sortableItems) {
        // Unlike LocalSortableItemDao.saveAll, this assigns no sort orders and starts no sync, so
        // items must already carry their sort order.
        SortableItemDb.saveAll(getDao().getFactory(), sortableItems);
        return true;
    }

    public static LocalSortable get(String id) {
        return getDao().get(id);
    }

    public static List<LocalSortable> getAll() {
        return getDao().getAll();
    }

    public static LocalSortableItemFactory getFactory() {
        return getDao().getFactory();
    }

    public static LocalSortableItemDao getDao() {
        // Created on first use and reused afterwards, so every caller shares one factory and one
        // sort rule.
        if (mInstance == null) {
            mInstance = new CommonSortableItemDao();
        }
        return mInstance;
    }

    private static class CommonSortableItemDao extends LocalSortableItemDao {

        public CommonSortableItemDao() {
            // The empty type string makes the type-filtered queries in SortableItemDb cover every
            // type.
            super(new CommonSortableItemFactory(), "", mSortRule);
        }
    }
}
