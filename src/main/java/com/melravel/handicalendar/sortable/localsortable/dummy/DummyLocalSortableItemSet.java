/*
 * Wraps another SortableItemSet and places the items added here ahead of it. With n added items,
 * positions 0 to n-1 are those items and later positions map onto the wrapped set shifted down by
 * n. Refresh, put and saveAll go straight to the wrapped set, so items added here are never passed
 * to put or saveAll.
 */
package com.melravel.handicalendar.sortable.localsortable.dummy;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.localsortableset.SortableItemSet;

import java.util.ArrayList;
import java.util.List;

public class DummyLocalSortableItemSet implements SortableItemSet {

    private List<LocalSortable> mDummyItems = new ArrayList<LocalSortable>();

    private SortableItemSet mDataItemSet;
    
    public DummyLocalSortableItemSet(SortableItemSet dataItemSet) {
        mDataItemSet = dataItemSet;       
    }
    
    @Override
    public int getCount() {
        return mDataItemSet.getCount()
                + mDummyItems.size();
    }

    @Override
    public LocalSortable getItem(int position) {
        // A position below zero also falls through to the wrapped set.
        if(position >= 0 && position < mDummyItems.size()){
            return mDummyItems.get(position);
        }else{
            // For example, with 2 added items, position 5 asks the wrapped set for its position 3.
            return mDataItemSet.getItem(position-mDummyItems.size());
        }
    }

    @Override
    public boolean isEmpty() {
        return (mDummyItems.size()+mDataItemSet.getCount())==0;
    }

    @Override
    public int getItemPosition(String uid) {
        for(int i = 0; i<mDummyItems.size() ; i++){
            // uid is dereferenced, so a null uid throws.
            if(uid.equals(mDummyItems.get(i).getId())){
                return i;
            }
        }
        // The wrapped set's position is shifted by the number of added items to keep the combined
        // numbering.
        return mDummyItems.size()+mDataItemSet.getItemPosition(uid);
    }

    public void add(LocalSortable item){
        mDummyItems.add(item);
    }




    @Override
    public List<LocalSortable> getAll() {
        // A new list, so changing it does not change either source; added items come first.
        List<LocalSortable> allItemsList = new ArrayList<LocalSortable>(mDummyItems);
        allItemsList.addAll(mDataItemSet.getAll());
        return allItemsList;
    }

    @Override
    public LocalSortable getItemFromId(String itemId) {
        for(LocalSortable dummyItem: mDummyItems){
            if(dummyItem.getId().equals(itemId)){
                return dummyItem;
            }
        }
        return mDataItemSet.getItemFromId(itemId);
    }

    @Override
    public boolean needsRefresh() {
        return  mDataItemSet.needsRefresh();
    }

    @Override
    public void refresh() {
        mDataItemSet.refresh();
    }

    @Override
    public void put(LocalSortable localSortable) {
        // Goes to the wrapped set, unlike add, which only touches the local list.
        mDataItemSet.put(localSortable);
    }

    @Override
    public void saveAll() {
        mDataItemSet.saveAll();
    }
}
