/*
 * Carries a status code and a message for a failed request. ErrorsHandler returns it directly for
 * 400 and 401 responses and as its fallback when parsing fails. CommonError and
 * NonExistingRequestError extend it with more fields, and null fields are dropped on write.
 */
package com.melravel.handicalendar.whale2.exceptions;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"status", "message"})
public class BaseError {

    // Boxed Integer, so an absent status stays null rather than 0, and NON_NULL then leaves it out
    // of the JSON.
    @JsonProperty("status")
    private Integer mStatus;
    @JsonProperty("message")
    private String message;

    public BaseError() {
    }

    public BaseError(Integer status, String message) {
        super();
        this.mStatus = status;
        this.message = message;
    }

    @JsonProperty("status")
    public Integer getStatus() {
        return mStatus;
    }

    @JsonProperty("status")
    public void setStatus(Integer status) {
        this.mStatus = status;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("status", mStatus)
                .append("message", message).toString();
    }
}
