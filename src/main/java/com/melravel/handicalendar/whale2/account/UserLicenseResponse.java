/*
 * Wraps a single WhaleLicense under the JSON key "license" for Jackson.
 */
package com.melravel.handicalendar.whale2.account;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * With NON_NULL, a response whose license is null is written as an empty object rather than with
 * "license": null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("license")
public class UserLicenseResponse {

    @JsonProperty("license")
    private WhaleLicense mLicense;

    public UserLicenseResponse() {
    }

    public UserLicenseResponse(WhaleLicense license) {
        mLicense = license;
    }

    public WhaleLicense getLicense() {
        return mLicense;
    }

    public void setLicense(WhaleLicense license) {
        mLicense = license;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("license", mLicense)
                .toString();
    }
}
