/*
 * Holds the five string fields of a login request and turns them into JSON with Jackson, using the
 * @JsonProperty names on the private fields. Each setter returns the same instance, so a body is
 * built by chaining calls, and any field left unset stays null.
 */
package com.melravel.handicalendar.whale2.account;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginRequestBody {
    public String getClientId() {
        return mClientId;
    }

    /**
     * Returns this rather than void so calls can be chained, e.g. new
     * LoginRequestBody().setClientId(id).setType(t); the other setters follow the same pattern.
     */
    public LoginRequestBody setClientId(String clientId) {
        mClientId = clientId;
        return this;
    }

    public String getType() {
        return mType;
    }

    public LoginRequestBody setType(String type) {
        mType = type;
        return this;
    }

    public String getApp() {
        return mApp;
    }

    public LoginRequestBody setApp(String app) {
        mApp = app;
        return this;
    }

    public String getName() {
        return mName;
    }

    public LoginRequestBody setName(String name) {
        mName = name;
        return this;
    }

    public String getAddress() {
        return mAddress;
    }

    public LoginRequestBody setAddress(String address) {
        mAddress = address;
        return this;
    }

    @JsonProperty("clientId")
    private String mClientId;

    @JsonProperty("type")
    private String mType;

    @JsonProperty("app")
    private String mApp;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("address")
    private String mAddress;

    @Override
    public String toString() {
        return "LoginRequestBody{" +
                "clientId='" + mClientId + '\'' +
                ", type='" + mType + '\'' +
                ", app='" + mApp + '\'' +
                ", name='" + mName + '\'' +
                ", address='" + mAddress + '\'' +
                '}';
    }
}
