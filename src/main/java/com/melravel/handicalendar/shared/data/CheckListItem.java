/*
 * A ListItem that also carries checked and directory flags. Every public constructor funnels into
 * one private constructor, passing NO_RESOURCE for a missing text id or result id, null for a
 * missing string or image, and wrapping an image id or file path in ListItemImageData. For parcels
 * the superclass fields are written first, then the two flags as a two-element boolean array, and
 * the parcel constructor reads them back in that same order.
 */
package com.melravel.handicalendar.shared.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckListItem extends ListItem {

	public static final Parcelable.Creator<CheckListItem> CREATOR = new Parcelable.Creator<CheckListItem>() {
		public CheckListItem createFromParcel(Parcel in) {
			return new CheckListItem(in);
		}

		public CheckListItem[] newArray(int size) {
			return new CheckListItem[size];
		}
	};

	private boolean mChecked;
	private boolean mIsDirectory = false;

	private CheckListItem(Parcel source) {
		super(source);
		// The array length must equal the two flags written in writeToParcel, or readBooleanArray
		// fails.
		final boolean[] boolArray = new boolean[2];
		source.readBooleanArray(boolArray);
		mChecked = boolArray[0];
		mIsDirectory = boolArray[1];
	}

	public CheckListItem(int textId, int imageId, boolean checked) {
		// NO_RESOURCE stands for no result id here. In constructors that take a string, textId
		// NO_RESOURCE means the string is the title.
		this(textId, NO_RESOURCE, null, checked, false, ListItemImageData.fromResource(imageId));
	}

	public CheckListItem(int textId, int imageId, int resultId, boolean checked) {
		this(textId, resultId, null, checked, false,
				ListItemImageData.fromResource(imageId));
	}

	public CheckListItem(int textId, boolean checked) {
		this(textId, NO_RESOURCE, null, checked, false, null);
	}

	public CheckListItem(String text, String imagePath, boolean checked) {
		this(NO_RESOURCE, NO_RESOURCE, text, checked, false, ListItemImageData.fromFilePath(imagePath));
	}

	public CheckListItem(String text, String imagePath, int resultId, boolean checked) {
		this(NO_RESOURCE, resultId, text, checked, false, ListItemImageData.fromFilePath(imagePath));
	}

	/**
	 * Only this constructor can mark the item as a directory; all others pass false.
	 */
	public CheckListItem(String text, String imagePath, int resultId, boolean checked,
			boolean isDirectory) {
		this(NO_RESOURCE, resultId, text, checked, isDirectory, ListItemImageData.fromFilePath(imagePath));
	}

	public CheckListItem(String text, int imageId, int resultId, boolean checked) {
		this(NO_RESOURCE, resultId, text, checked, false, ListItemImageData.fromResource(imageId));
	}

	public CheckListItem(String text, boolean checked) {
		this(NO_RESOURCE, NO_RESOURCE, text, checked, false, null);
	}

	public CheckListItem(String text, int resultId, boolean checked) {
		this(NO_RESOURCE, resultId, text, checked, false, null);
	}

	private CheckListItem(int textId, int resultId, String text, boolean checked,
			boolean isDirectory, ListItemImageData imageData) {
		super(textId, resultId, text, null, imageData, false, false);
		mChecked = checked;
		mIsDirectory = isDirectory;
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Changes only this flag; CheckListAdapter's mItemsChecked follows only when the change goes
	 * through the adapter's own setChecked.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	public boolean isDirectory() {
		return mIsDirectory;
	}

	/**
	 * The write order here must mirror the read order in the parcel constructor.
	 */
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeBooleanArray(new boolean[] { mChecked, mIsDirectory });
	}
}
