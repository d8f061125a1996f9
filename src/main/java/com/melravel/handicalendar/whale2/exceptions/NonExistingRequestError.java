/*
 * Body shape that ErrorsHandler converts 404 responses into: a timestamp, an error text and a
 * request path, on top of BaseError's status and message. Its own keys are ordered timestamp,
 * error, path, and null ones are dropped on write.
 */
package com.melravel.handicalendar.whale2.exceptions;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"timestamp", "error", "path"})
public class NonExistingRequestError extends BaseError {

    // Boxed Integer, so a missing timestamp stays null; a value past the int range fails to map.
    @JsonProperty("timestamp")
    private Integer mTimestamp;
    @JsonProperty("error")
    private String mError;
    @JsonProperty("path")
    private String mPath;

    public NonExistingRequestError() {
        super();
    }

    // Calls the no-argument BaseError constructor, so status and message stay null until set.
    public NonExistingRequestError(Integer timestamp, String error, String path) {
        super();
        this.mTimestamp = timestamp;
        this.mError = error;
        this.mPath = path;
    }

    @JsonProperty("timestamp")
    public Integer getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("timestamp")
    public void setTimestamp(Integer timestamp) {
        this.mTimestamp = timestamp;
    }

    @JsonProperty("error")
    public String getError() {
        return mError;
    }

    @JsonProperty("error")
    public void setError(String error) {
        this.mError = error;
    }

    @JsonProperty("path")
    public String getPath() {
        return mPath;
    }

    @JsonProperty("path")
    public void setPath(String path) {
        this.mPath = path;
    }

    // Prints only its three own fields, not the inherited status and message.
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("timestamp", mTimestamp)
                .append("error", mError).append("path", mPath).toString();
    }

}
