/*
 * Maps one license record to and from JSON with Jackson, with each private field bound to its key
 * by @JsonProperty and reached through plain getters and setters. Every field uses a boxed type,
 * so a key missing from the JSON stays null instead of defaulting to 0 or false.
 */
package com.melravel.handicalendar.whale2.account;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "licenseDataId", "licenseKey", "attachedTo", "demo", "endTime", "initialDuration", "maxUsers", "customer", "product"})
public class WhaleLicense {

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public Long getLicenseDataId() {
        return mLicenseDataId;
    }

    public void setLicenseDataId(Long licenseDataId) {
        mLicenseDataId = licenseDataId;
    }

    public String getLicenseKey() {
        return mLicenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    public Long getAttachedTo() {
        return mAttachedTo;
    }

    public void setAttachedTo(Long attachedTo) {
        mAttachedTo = attachedTo;
    }

    // Returns a Boolean that is null when the record has no demo value, so unboxing it straight
    // into a boolean throws NullPointerException; the Long getters behave the same way.
    public Boolean getDemo() {
        return mDemo;
    }

    public void setDemo(Boolean demo) {
        mDemo = demo;
    }

    public Long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Long endTime) {
        mEndTime = endTime;
    }

    public Long getInitialDuration() {
        return mInitialDuration;
    }

    public void setInitialDuration(Long initialDuration) {
        mInitialDuration = initialDuration;
    }

    public Long getMaxUsers() {
        return mMaxUsers;
    }

    public void setMaxUsers(Long maxUsers) {
        mMaxUsers = maxUsers;
    }

    public String getCustomer() {
        return mCustomer;
    }

    public void setCustomer(String customer) {
        mCustomer = customer;
    }

    public String getProduct() {
        return mProduct;
    }

    public void setProduct(String product) {
        mProduct = product;
    }

    @JsonProperty("id")
    private Long mId;

    @JsonProperty("licenseDataId")
    private Long mLicenseDataId;

    @JsonProperty("licenseKey")
    private String mLicenseKey;
    @JsonProperty("attachedTo")
    private Long mAttachedTo;

    @JsonProperty("demo")
    private Boolean mDemo;

    @JsonProperty("endTime")
    private Long mEndTime;

    @JsonProperty("initialDuration")
    private Long mInitialDuration;

    @JsonProperty("maxUsers")
    private Long mMaxUsers;

    @JsonProperty("customer")
    private String mCustomer;
    @JsonProperty("product")
    private String mProduct;

    @Override
    public String toString() {
        // Lists every field except licenseKey, so the key itself does not appear in the text.
        return new ToStringBuilder(this)
                .append("id", mId)
                .append("licenseDataId", mLicenseDataId)
                .append("attachedTo", mAttachedTo)
                .append("demo", mDemo)
                .append("endTime", mEndTime)
                .append("initialDuration", mInitialDuration)
                .append("maxUsers", mMaxUsers)
                .append("customer", mCustomer)
                .append("product", mProduct)
                .toString();
    }
}
