/*
 * Maps one JSON object with image, name, language, id, type and email keys through field-level
 * Jackson annotations. It is reused as the nested "entity" in ParentsItem, RolesItem and
 * UserRolesTo. Unlike the install-file beans, it carries no rule for leaving out null fields.
 */
package com.melravel.handicalendar.whale2.data.userinfo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Entity{

	@JsonProperty("image")
	private String mImage;

	@JsonProperty("name")
	private String mName;

	@JsonProperty("language")
	private String mLanguage;

	/**
	 * Primitive int: an absent "id" key reads as 0, and an id beyond the int range fails to map.
	 */
	@JsonProperty("id")
	private int mId;

	@JsonProperty("type")
	private String mType;

	@JsonProperty("email")
	private String mEmail;

	public void setImage(String image){
		this.mImage = image;
	}

	public String getImage(){
		return mImage;
	}

	public void setName(String name){
		this.mName = name;
	}

	public String getName(){
		return mName;
	}

	public void setLanguage(String language){
		this.mLanguage = language;
	}

	public String getLanguage(){
		return mLanguage;
	}

	public void setId(int id){
		this.mId = id;
	}

	public int getId(){
		return mId;
	}

	public void setType(String type){
		this.mType = type;
	}

	public String getType(){
		return mType;
	}

	public void setEmail(String email){
		this.mEmail = email;
	}

	public String getEmail(){
		return mEmail;
	}

	@Override
 	public String toString(){
		return 
			"Entity{" + 
			"image = '" + mImage + '\'' + 
			",name = '" + mName + '\'' + 
			",language = '" + mLanguage + '\'' + 
			",id = '" + mId + '\'' + 
			",type = '" + mType + '\'' + 
			",email = '" + mEmail + '\'' + 
			"}";
		}
}
