/*
 * Wraps a single optional revision number as the JSON object {"revision": n}.
 */
package com.melravel.handicalendar.whale2.data.files;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * mRevision is a boxed Long, so while it is unset NON_NULL leaves the key out and the object
 * serializes as {}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"revision"})
public class Revision {
    @JsonProperty("revision")
    private Long mRevision;

    public Long getRevision() {
        return mRevision;
    }

    public void setRevision(Long revision) {
        this.mRevision = revision;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("revision", mRevision)
                .toString();
    }
}
