/*
 * Collects the result of a batch update: the previous revision, the per-item revision updates that
 * succeeded, and those that failed. getMinFailedRevision reduces the failures to one revision
 * number, and hasFailedUpdates tests whether any failed.
 */
package com.melravel.handicalendar.whale2.data.genericdata;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"previousRevision", "dataRevisionUpdates", "failedUpdates"})
public class UpdateResponse {
    @JsonProperty("previousRevision")
    private Long mPreviousRevision;
    // Both lists start empty rather than null, so a response with no updates serializes them as []
    // and the loops below can run before any setter call.
    @JsonProperty("dataRevisionUpdates")
    private List<DataRevisionUpdate> mDataRevisionUpdates = new ArrayList<>();
    @JsonProperty("failedUpdates")
    private List<DataRevisionUpdate> mFailedUpdates = new ArrayList<>();

    public List<DataRevisionUpdate> getDataRevisionUpdates() {
        return mDataRevisionUpdates;
    }

    public void setDataRevisionUpdates(List<DataRevisionUpdate> dataRevisionUpdates) {
        mDataRevisionUpdates = dataRevisionUpdates;
    }

    public List<DataRevisionUpdate> getFailedUpdates() {
        return mFailedUpdates;
    }

    public void setFailedUpdates(List<DataRevisionUpdate> failedUpdates) {
        mFailedUpdates = failedUpdates;
    }

    // Returns one less than the smallest newRevision among the failed updates. For failures with
    // new revisions 7 and 5, the minimum is 5 and the result is 4. With no failures the minimum
    // stays Long.MAX_VALUE and the method returns -1.
    public long getMinFailedRevision() {
        long min = Long.MAX_VALUE;
        for (DataRevisionUpdate failedUpdate : mFailedUpdates) {
            min = Math.min(min, failedUpdate.getNewRevision());
        }
        // A failure whose newRevision is itself Long.MAX_VALUE also fails this test, so it is
        // reported as -1 just like an empty list.
        if (min < Long.MAX_VALUE) {
            return min - 1L;  // just below min failing new revision
        }
        return -1L;
    }

    public Long getPreviousRevision() {
        return mPreviousRevision;
    }

    public void setPreviousRevision(Long previousRevision) {
        mPreviousRevision = previousRevision;
    }

    public boolean hasFailedUpdates() {
        return !mFailedUpdates.isEmpty();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("previousRevision", mPreviousRevision)
                .append("dataRevisionUpdates", mDataRevisionUpdates)
                .append("failedUpdates", mFailedUpdates)
                .toString();
    }
}
