/*
 * Extends BaseError with a type, an errorId and a catch-all map; ErrorsHandler parses this shape
 * for every status other than 400, 401 and 404. JSON keys without a matching property go into the
 * map through the any-setter. They come back out as top-level keys through the any-getter, so a
 * round trip keeps fields this class does not name. Written keys follow status, type, message,
 * errorId.
 */
package com.melravel.handicalendar.whale2.exceptions;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"status", "type", "message", "errorId"})
public class CommonError extends BaseError {

    @JsonProperty("type")
    private String type;
    @JsonProperty("errorId")
    private Integer errorId;
    // Ignored as a field so the map is not also written as a nested "additionalProperties" object;
    // the any-getter supplies its entries instead.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public CommonError() {

    }

    public CommonError(Integer status, String type, String message,
                       Integer errorId) {
        super(status, message);
        this.type = type;
        this.errorId = errorId;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("errorId")
    public Integer getErrorId() {
        return errorId;
    }

    @JsonProperty("errorId")
    public void setErrorId(Integer errorId) {
        this.errorId = errorId;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made by the caller alter this error.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("status", getStatus())
                .append("type", type).append("message", getMessage())
                .append("errorId", errorId)
                .append("additionalProperties", additionalProperties)
                .toString();
    }
}
