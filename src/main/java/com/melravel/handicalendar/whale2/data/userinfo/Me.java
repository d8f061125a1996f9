/*
 * Maps the "me" object of UserInfoResponse: image, name, language, id, type and username. Each is
 * bound by a field-level Jackson annotation, with plain setters and getters. It matches Entity
 * closely but holds a username instead of an email, and a long id instead of an int.
 */
package com.melravel.handicalendar.whale2.data.userinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class Me {

	@JsonProperty("image")
	private String mImage;

	@JsonProperty("name")
	private String mName;

	@JsonProperty("language")
	private String mLanguage;

	/**
	 * Long rather than int, so ids above the int range still map; when absent, it reads as 0.
	 */
	@JsonProperty("id")
	private long mId;

	@JsonProperty("type")
	private String mType;

	@JsonProperty("username")
	private String mUsername;

	public void setImage(String image){
		mImage = image;
	}

	public String getImage(){
		return mImage;
	}

	public void setName(String name){
		mName = name;
	}

	public String getName(){
		return mName;
	}

	public void setLanguage(String language){
		mLanguage = language;
	}

	public String getLanguage(){
		return mLanguage;
	}

	public void setId(long id){
		mId = id;
	}

	public long getId(){
		return mId;
	}

	public void setType(String type){
		mType = type;
	}

	public String getType(){
		return mType;
	}

	public void setUsername(String username){
		mUsername = username;
	}

	public String getUsername(){
		return mUsername;
	}

	@Override
 	public String toString(){
		return 
			"Me{" + 
			"image = '" + mImage + '\'' + 
			",name = '" + mName + '\'' + 
			",language = '" + mLanguage + '\'' + 
			",id = '" + mId + '\'' + 
			",type = '" + mType + '\'' + 
			",username = '" + mUsername + '\'' + 
			"}";
		}
}
