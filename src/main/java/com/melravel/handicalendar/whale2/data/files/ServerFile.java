/*
 * Pairs a file's SHA-1 hex string with a flag telling whether it exists, as a small JSON object.
 */
package com.melravel.handicalendar.whale2.data.files;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Both fields are boxed or reference types, so either one can be null. NON_NULL then omits that
 * key: an instance with only sha1Hex set serializes without "exists".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"sha1Hex", "exists"})
public class ServerFile {
    @JsonProperty("sha1Hex")
    private String mSha1Hex;
    @JsonProperty("exists")
    private Boolean mExists;

    public String getSha1Hex() {
        return mSha1Hex;
    }

    public void setSha1Hex(String sha1Hex) {
        mSha1Hex = sha1Hex;
    }

    public Boolean getExists() {
        return mExists;
    }

    public void setExists(Boolean exists) {
        mExists = exists;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("sha1Hex", mSha1Hex)
                .append("exists", mExists)
                .toString();
    }
}
