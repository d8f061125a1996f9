/*
 * Describes a file revision change as JSON. It adds the old revision to the id and new revision
 * inherited from DataRevisionUpdate.
 */
package com.melravel.handicalendar.whale2.data.files;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.melravel.handicalendar.whale2.data.genericdata.DataRevisionUpdate;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Both revision values are primitive longs and are never null, so NON_NULL cannot drop them. An
 * unset revision is written as 0. The property order puts this subclass's oldRevision between the
 * parent's id and newRevision.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "oldRevision", "newRevision"})
public class FileResponse extends DataRevisionUpdate {
    @JsonProperty("oldRevision")
    private long mOldRevision;

    public long getOldRevision() {
        return mOldRevision;
    }

    public void setOldRevision(long oldRevision) {
        mOldRevision = oldRevision;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", getId())
                .append("oldRevision", mOldRevision)
                .append("newRevision", getNewRevision())
                .toString();
    }
}
