/*
 * Reports the new revision given to the item with a given id, as JSON with id and newRevision.
 * FileResponse extends it, and UpdateResponse lists it for both successful and failed updates.
 */
package com.melravel.handicalendar.whale2.data.genericdata;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * mNewRevision is a primitive long, so NON_NULL never omits it and an unset value is sent as 0.
 * Only a null id is dropped.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "newRevision"})
public class DataRevisionUpdate {
    @JsonProperty("id")
    private String mId;
    @JsonProperty("newRevision")
    private long mNewRevision;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getNewRevision() {
        return mNewRevision;
    }

    public void setNewRevision(long newRevision) {
        mNewRevision = newRevision;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", mId)
                .append("newRevision", mNewRevision)
                .toString();
    }
}
