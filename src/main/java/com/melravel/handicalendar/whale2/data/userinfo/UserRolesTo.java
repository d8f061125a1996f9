/*
 * Pairs an Entity with a role reference that carries only an id, read from the "role" key, unlike
 * RolesItem, which holds a full Role.
 */
package com.melravel.handicalendar.whale2.data.userinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserRolesTo {

    @JsonProperty("role")
    private RoleId mRoleId;

    @JsonProperty("entity")
    private Entity mEntity;

    public void setRoleId(RoleId roleId) {
        mRoleId = roleId;
    }

    public RoleId getRoleId() {
        return mRoleId;
    }

    public void setEntity(Entity entity) {
        mEntity = entity;
    }

    public Entity getEntity() {
        return mEntity;
    }

    @Override
    public String toString() {
        return
                "UserSupporters{" +
                        "role = '" + mRoleId + '\'' +
                        ",entity = '" + mEntity + '\'' +
                        "}";
    }

    /**
     * Non-static inner class holding just a long id, so each instance belongs to an enclosing
     * UserRolesTo and is created through one.
     */
    public class RoleId {

        @JsonProperty("id")
        private long mId;

        public void setId(long id) {
            this.mId = id;
        }

        public long getId() {
            return mId;
        }
    }
}
