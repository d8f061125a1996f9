/*
 * Joins one Role to the Entity it applies to; UserInfoResponse holds a list of these. Both halves
 * stay null when their JSON keys are missing.
 */
package com.melravel.handicalendar.whale2.data.userinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RolesItem {

    @JsonProperty("role")
    private Role mRole;

    @JsonProperty("entity")
    private Entity mEntity;

    public void setRole(Role role) {
        mRole = role;
    }

    public Role getRole() {
        return mRole;
    }

    public void setEntity(Entity entity) {
        mEntity = entity;
    }

    public Entity getEntity() {
        return mEntity;
    }

    /**
     * Prints both nested objects through their own toString.
     */
    @Override
    public String toString() {
        return
                "RolesItem{" +
                        "role = '" + mRole + '\'' +
                        ",entity = '" + mEntity + '\'' +
                        "}";
    }
}
