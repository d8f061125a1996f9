/*
 * Jackson fills the private fields from the JSON keys id, name and language through the
 * @JsonProperty names; the class has only getters, so its values come from parsing.
 */
package com.melravel.handicalendar.whale2.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One base-data template offered by the server. The id is what apply-base-data takes.
 */
public class BaseDataResponse {
    @JsonProperty("id")
    private String mId;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("language")
    private String mLanguage;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public String toString() {
        // A field missing from the JSON stays null and prints as null here.
        return "BaseDataResponse{" +
                "id='" + mId + '\'' +
                ", name='" + mName + '\'' +
                ", language='" + mLanguage + '\'' +
                '}';
    }
}
