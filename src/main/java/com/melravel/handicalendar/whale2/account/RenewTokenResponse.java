/*
 * Holds the token, end date and next renew token that Jackson reads from a token renewal reply.
 */
package com.melravel.handicalendar.whale2.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra fields in the reply are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RenewTokenResponse {
    @JsonProperty("token")
    private String token;

    /**
     * A primitive, so a reply without endDate leaves it at 0.
     */
    @JsonProperty("endDate")
    private long endDate;

    /**
     * The renewal code stores this value as the next renew token, so each successful renewal
     * supplies the one used for the following renewal.
     */
    @JsonProperty("renewToken")
    private String renewToken;

    public RenewTokenResponse() {
        // Default constructor for Jackson deserialization
    }

    public RenewTokenResponse(String token, long endDate, String renewToken) {
        this.token = token;
        this.endDate = endDate;
        this.renewToken = renewToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getRenewToken() {
        return renewToken;
    }

    public void setRenewToken(String renewToken) {
        this.renewToken = renewToken;
    }

    @Override
    public String toString() {
        return "RenewTokenResponse{" +
                "token='" + token + '\'' +
                ", endDate=" + endDate +
                ", renewToken='" + renewToken + '\'' +
                '}';
    }
}
