/*
 * Defines the base record for sortable entries, with JSON-mapped fields, a lazily created UUID id
 * and fluent setters that return this. Change tracking works by snapshot: resetDirtyFlag stores a
 * hash of the persisted fields plus the subclass's getHashCodeForItemSpecificData, and
 * needsToBeSaved compares a fresh hash with that snapshot. prepareForSave checks sort order and
 * type, stamps the local time and takes the snapshot; doAfterSave and shouldBeSynced are hooks for
 * subclasses.
 */
package com.melravel.handicalendar.sortable.localsortable;

import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.utils.CbAssert;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

public abstract class LocalSortable implements Serializable {
	private static final long serialVersionUID = -1747344014968905452L;
	@JsonProperty("id") private String mId;
	@JsonProperty("groupId") private String mGroupId;
	private String mName;
	@JsonProperty("sortOrder") private String mSortOrder;
	private long mLocalTimestamp;
	@JsonProperty("revisionTime") private long mRevisionTime;
	@JsonProperty("revision") private long mRevision;
	@JsonProperty("deleted") private boolean mDeleted = false;
	@JsonProperty("visible") private boolean mVisible = true;
	@JsonProperty("type") private String mType;

	private boolean mUnsyncedChanges = false;
	/**
	 * This is the hash snapshot taken by resetDirtyFlag; it starts at 0, so an item that was never
	 * reset is almost always reported as needing a save.
	 */
	private int mCurrentState;
	
	public String getTextForTextSpeaker() {
		return getName();
	}
	
	public String getId() {
		// The id is fixed on first read; hashing and toString both read it, so either call assigns
		// one if none was set.
		if (mId == null) {
			mId = UUID.randomUUID().toString();
		}
		return mId;
	}

	public LocalSortable setId(String id) {
		mId = id;
		return this;
	}

	public String getName() {
		return mName;
	}

	public LocalSortable setName(String name) {
		mName = name;
		return this;
	}

	public String getSortOrder() {
		return mSortOrder;
	}

	public LocalSortable setSortOrder(String sortOrder) {
		mSortOrder = sortOrder;
		return this;
	}
	
	public long getRevisionTime() {
	    return mRevisionTime;
	}

	public LocalSortable setRevisionTime(long revisionTime) {
	    mRevisionTime = revisionTime;
	    return this;
	}

	public long getLocalTimestamp() {
		return mLocalTimestamp;
	}

	public LocalSortable setLocalTimestamp(long localTimestamp) {
		mLocalTimestamp = localTimestamp;
		return this;
	}

	public long getRevision() {
		return mRevision;
	}

	public LocalSortable setRevision(long revision) {
		mRevision = revision;
		return this;
	}
	
	public String getGroupId() {
		return mGroupId;
	}

	public LocalSortable setGroupId(String groupId) {
		mGroupId = groupId;
		return this;
	}
	
	public String getType() {
		return mType;
	}

	public LocalSortable setType(String type) {
		mType = type;
		return this;
	}
	
	public boolean isDeleted() {
	    return mDeleted;
	}

	public LocalSortable setDeleted(boolean deleted) {
	    mDeleted = deleted;
	    return this;
	}
	
	public boolean isVisible() {
		return mVisible;
	}

	public LocalSortable setVisible(boolean visible) {
		mVisible = visible;
		return this;
	}
	
	public boolean hasUnsyncedChanges() {
	    return mUnsyncedChanges;
	}
	
	public LocalSortable setUnsyncedChanges(boolean unsyncedChanges) {
	    mUnsyncedChanges = unsyncedChanges;
	    return this;
	}
	
	public boolean hasSortOrder() {
		return mSortOrder != null;
	}
	
	public boolean isGroup() {
		// Group status is decided by class here, and SortableItem overrides this with its own
		// flag.
		return this instanceof LocalSortableGroup;
	}
	
	public boolean needsToBeSaved() {
        // An item without a sort order is always reported dirty, whatever the hash says.
        return mCurrentState != getHashCodeRepresentingCurrentState() || !hasSortOrder();
    }

	public void prepareForSave() {
		CbAssert.isTrue(hasSortOrder(), "LocalSortable: The item needs to have a sort order before being saved to the database.");
		CbAssert.isNotNullOrEmpty(getType(), "LocalSortable: The item needs to have a type before being saved to the database.");
		// The timestamp is set before the snapshot so that it becomes part of the saved state; in
		// the reverse order the new timestamp would make the item look dirty right after saving.
		mLocalTimestamp = new HandiDate().getDateTimeInMs();
		resetDirtyFlag();
	}
	
	public boolean shouldBeSynced() {
		return true;
	}
	
	public void doAfterSave() {
		// Should be overridden if needed.
	}
	
	private int getHashCodeRepresentingCurrentState(Object ... data) {
		return createHashCode(
				mName, 
				getId(), 
				mSortOrder, 
				mGroupId, 
				mDeleted,
				mRevisionTime,
				mRevision,
				mLocalTimestamp,
				mVisible,
				mType,
				getHashCodeForItemSpecificData());
	}
	
	abstract public int getHashCodeForItemSpecificData();
	
	protected static int createHashCode(Object ... values) {
		// Arrays.hashCode treats null elements as 0 and hashes boxed primitives by value, so unset
		// fields are allowed.
		return Arrays.hashCode(values);
	}
	
	public void resetDirtyFlag() {
	    mCurrentState = getHashCodeRepresentingCurrentState();        
	}

	@Override
	public String toString() {
		return String.format("LocalSortable: Name: %s, Id: %s, SortOrder: %s, GroupId: %s, Deleted: %b, RevisionTime: %d, Revision: %d, Visible: %b, LocalTimestamp: %d, HashCode: %d, Type %s", 
				getName(),
				getId(),
				mSortOrder,
				mGroupId,
				mDeleted,
				mRevisionTime,
				mRevision,
				mVisible,
				mLocalTimestamp,
				mCurrentState,
				mType);
	}
}
