/*
 * Carries the client id and renew token sent to ask for a new token. Its @SerializedName names
 * match the field names. Jackson ignores them but takes the same names from the public getters, so
 * both libraries write clientId and renewToken.
 */
package com.melravel.handicalendar.whale2.account;

import com.google.gson.annotations.SerializedName;

public class RenewTokenRequestBody {
    @SerializedName("clientId")
    private String clientId;

    @SerializedName("renewToken")
    private String renewToken;

    public RenewTokenRequestBody(String clientId, String renewToken) {
        this.clientId = clientId;
        this.renewToken = renewToken;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getRenewToken() {
        return renewToken;
    }

    public void setRenewToken(String renewToken) {
        this.renewToken = renewToken;
    }

    @Override
    public String toString() {
        return "RenewTokenRequestBody{" +
                "clientId='" + clientId + '\'' +
                ", renewToken='" + renewToken + '\'' +
                '}';
    }
}
