/*
 * Holds the one address value that is written as the JSON property "address". The setter returns
 * this, so a body can be created and filled in one chained expression.
 */
package com.melravel.handicalendar.whale2.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateAddressRequestBody {
    @JsonProperty("address")
    private String mAddress;

    public String getAddress() {
        return mAddress;
    }

    public UpdateAddressRequestBody setAddress(String address) {
        mAddress = address;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateAddressRequestBody{" +
                "address='" + mAddress + '\'' +
                '}';
    }
}
