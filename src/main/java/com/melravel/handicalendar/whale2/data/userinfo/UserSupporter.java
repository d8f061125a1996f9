package com.melravel.handicalendar.whale2.data.userinfo;

/**
 * A support person of the user, as stored in the settings: the entity id and its name.
 */
public class UserSupporter {

	private int mId;
	private String mName;

	public UserSupporter(int id, String name) {
		mId = id;
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}
