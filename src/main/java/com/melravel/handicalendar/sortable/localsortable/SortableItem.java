/*
 * Holds a generic entry with an opaque data string and an explicit group flag instead of relying
 * on the LocalSortableGroup subclass; only mData feeds the item-specific hash.
 */
package com.melravel.handicalendar.sortable.localsortable;

import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.utils.CbAssert;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SortableItem extends LocalSortable {
	private static final long serialVersionUID = 60816177395571939L;
	
	@JsonProperty("group") private boolean mGroup;
	@JsonProperty("owner") private Long mOwner;
	@JsonProperty("data") private String mData;
	
	public SortableItem() {
		
	}
	
	public SortableItem(boolean isGroup, String data) {
		mData = data;
		mGroup = isGroup;
	}
	
	@Override
	public boolean isGroup() {
		return mGroup;
	}
	
	public String getData() {
		return mData;
	}
	
	@Override
	public boolean shouldBeSynced() {
		// The item is synced only when it is flagged with unsynced changes, unlike the base
		// default of always.
		return hasUnsyncedChanges();
	}
	
	@Override
	public boolean needsToBeSaved() {
		// A local timestamp of 0 means prepareForSave has never run on this item.
		return super.needsToBeSaved() || getLocalTimestamp() == 0;
	};
	
	@Override
	public void prepareForSave() {
		// This repeats the base save steps, but without the type assertion.
		CbAssert.isTrue(hasSortOrder(), "The item needs to have a sort order before beign saved to the database.");
		super.setLocalTimestamp(new HandiDate().getDateTimeInMs());
		super.resetDirtyFlag();
	}
	
	@Override
	public int getHashCodeForItemSpecificData() {
		return LocalSortable.createHashCode(
				mData);
	}
	
	public void setOwner(Long owner) {
		mOwner = owner;
	}
	
	public long getOwner() {
		// This unboxes the Long, so calling it before an owner is set throws a
		// NullPointerException.
		return mOwner;
	}
}
