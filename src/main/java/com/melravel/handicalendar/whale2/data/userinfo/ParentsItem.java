/*
 * Pairs an Entity with an integer distance, forming one element of UserInfoResponse's parents
 * list; the distance stays 0 when the JSON omits it.
 */
package com.melravel.handicalendar.whale2.data.userinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ParentsItem {

	@JsonProperty("distance")
	private int mDistance;

	@JsonProperty("entity")
	private Entity mEntity;

	public void setDistance(int distance){
		mDistance = distance;
	}

	public int getDistance(){
		return mDistance;
	}

	public void setEntity(Entity entity){
		mEntity = entity;
	}

	public Entity getEntity(){
		return mEntity;
	}

	/**
	 * Nests the entity's own toString, or prints null when no entity is set.
	 */
	@Override
 	public String toString(){
		return 
			"ParentsItem{" + 
			"distance = '" + mDistance + '\'' + 
			",entity = '" + mEntity + '\'' + 
			"}";
		}
}
