/*
 * Holds the info entries of one activity; InfoDataProvider fills it and toJson turns it back into
 * JSON. get and set act only on the first entry.
 */
package com.melravel.handicalendar.calendarbase.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoDataCollection implements Serializable {

	private static final long serialVersionUID = 4008310720063696020L;
	private final List<InfoData> mInfoDatas;

	public InfoDataCollection() {
		mInfoDatas = new ArrayList<InfoData>();
	}

	public InfoDataCollection(InfoData infoData) {
		mInfoDatas = new ArrayList<InfoData>();
		mInfoDatas.add(infoData);
	}

	/**
	 * Throws IndexOutOfBoundsException when the collection is empty, so check hasItems first.
	 */
	public InfoData get() {
		return mInfoDatas.get(0);
	}

	public void set(InfoData infoData) {
		if (mInfoDatas.size() == 0) {
			mInfoDatas.add(infoData);
		} else {
			mInfoDatas.set(0, infoData);
		}
	}

	public void clear() {
		mInfoDatas.clear();
	}

	public boolean hasItems() {
		return (mInfoDatas.size() > 0);
	}

	/**
	 * An empty collection gives null rather than an empty info-item array.
	 */
	public String toJson() {
		if (hasItems()) {
			return InfoDataSerializer.serialize(mInfoDatas);
		}
		return null;
	}


	void add(InfoData infoData) {
		mInfoDatas.add(infoData);
	}

	protected List<InfoData> getInfos() {
		return mInfoDatas;
	}
}
