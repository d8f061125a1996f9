/*
 * Carries a login result as read from JSON with Jackson: a token, its end date as a long and a
 * renew token.
 */
package com.melravel.handicalendar.whale2.account;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginResponse {
    public LoginResponse() {
    }

    /**
     * Leaves the renew token null; only the setter or Jackson fills it.
     */
    public LoginResponse(String token, long endDate) {
        mEndDate = endDate;
        mToken = token;
    }

    public void setEndDate(long mEndDate) {
        this.mEndDate = mEndDate;
    }

    public long getEndDate() {
        return mEndDate;
    }

    /**
     * Being a primitive, endDate reads as 0 when the JSON has no endDate, rather than null.
     */
    @JsonProperty("endDate")
    private long mEndDate;

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    @JsonProperty("token")
    private String mToken;

    public void setRenewToken(String token) {
        mRenewToken = token;
    }

    public String getRenewToken() {
        return mRenewToken;
    }

    @JsonProperty("renewToken")
    private String mRenewToken;

    @Override
    public String toString() {
        return "LoginResponse{" +
                "endDate=" + mEndDate +
                ", token='" + mToken + '\'' +
                ", renewToken='" + mRenewToken + '\'' +
                '}';
    }
}
