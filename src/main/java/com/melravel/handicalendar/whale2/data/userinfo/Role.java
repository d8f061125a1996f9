/*
 * Maps a role object with an id, a name, a description and a list of permission strings; RolesItem
 * pairs it with an Entity. All four keys bind through field annotations, and the setters and
 * getters store and return values unchanged.
 */
package com.melravel.handicalendar.whale2.data.userinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Role {

    /**
     * Kept as given and left null when the JSON has no "permissions" key, so callers should check
     * for null before iterating.
     */
    @JsonProperty("permissions")
    private List<String> mPermissions;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("description")
    private String mDescription;

    @JsonProperty("id")
    private int mId;

    public void setPermissions(List<String> permissions) {
        mPermissions = permissions;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    @Override
    public String toString() {
        return
                "Role{" +
                        "permissions = '" + mPermissions + '\'' +
                        ",name = '" + mName + '\'' +
                        ",description = '" + mDescription + '\'' +
                        ",id = '" + mId + '\'' +
                        "}";
    }
}
