/*
 * Carries one generic data record as JSON: its id, owner, revision, revision time, deleted flag, a
 * type string, an identifier and a data payload held as a plain string. Every field is a String or
 * a boxed type, so each one can be left null. Under NON_NULL that key is then left out of the
 * JSON.
 */
package com.melravel.handicalendar.whale2.data.genericdata;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * An item with only id and data set serializes as just {"id":…,"data":…}. Fields missing from
 * incoming JSON stay null rather than taking 0 or false.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "owner", "revision", "revisionTime", "deleted", "type", "identifier", "data"})
public class GenericItem {
    @JsonProperty("id")
    private String mId;
    @JsonProperty("owner")
    private Long mOwner;
    @JsonProperty("revision")
    private Long mRevision;
    @JsonProperty("revisionTime")
    private Long mRevisionTime;
    // Boxed Boolean, so there are three states: true, false, or null when the flag was not sent.
    // Callers unboxing it must handle null.
    @JsonProperty("deleted")
    private Boolean mDeleted;
    @JsonProperty("type")
    private String mType;
    @JsonProperty("identifier")
    private String mIdentifier;
    // The payload is kept as a string and is not parsed by this class.
    @JsonProperty("data")
    private String mData;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public Long getOwner() {
        return mOwner;
    }

    public void setOwner(Long owner) {
        mOwner = owner;
    }

    public Long getRevision() {
        return mRevision;
    }

    public void setRevision(Long revision) {
        mRevision = revision;
    }

    public Long getRevisionTime() {
        return mRevisionTime;
    }

    public void setRevisionTime(Long revisionTime) {
        mRevisionTime = revisionTime;
    }

    public Boolean getDeleted() {
        return mDeleted;
    }

    public void setDeleted(Boolean deleted) {
        mDeleted = deleted;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", mId)
                .append("owner", mOwner)
                .append("revision", mRevision)
                .append("revisionTime", mRevisionTime)
                .append("deleted", mDeleted)
                .append("type", mType)
                .append("identifier", mIdentifier)
                .append("data", mData)
                .toString();
    }
}
