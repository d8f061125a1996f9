/*
 * Top-level user-info payload: the "me" user, a list of RolesItem role grants and a list of
 * ParentsItem entries, each bound from JSON by its field annotation.
 */
package com.melravel.handicalendar.whale2.data.userinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserInfoResponse {

	/**
	 * The lists stay null, not empty, when their keys are absent, so callers must check before
	 * iterating.
	 */
	@JsonProperty("rolesItem")
	private List<RolesItem> mRolesItem;

	@JsonProperty("me")
	private Me mMe;

	@JsonProperty("parents")
	private List<ParentsItem> mParents;

	public void setRoles(List<RolesItem> roles){
		mRolesItem = roles;
	}

	public List<RolesItem> getRoles(){
		return mRolesItem;
	}

	public void setMe(Me me){
		mMe = me;
	}

	public Me getMe(){
		return mMe;
	}

	public void setParents(List<ParentsItem> parents){
		mParents = parents;
	}

	public List<ParentsItem> getParents(){
		return mParents;
	}

	@Override
 	public String toString(){
		return 
			"UserInfoResponse{" + 
			"rolesItem = '" + mRolesItem + '\'' + 
			",me = '" + mMe + '\'' + 
			",parents = '" + mParents + '\'' + 
			"}";
		}
}
