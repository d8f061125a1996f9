/*
 * Describes one row of a widget's list: a title given as a string resource id or a plain string,
 * an optional image held as ListItemImageData, an optional Intent, a result id, and display state
 * such as info text, sort order, disabled and checkbox flags. Most public constructors pass
 * through to the protected seven-argument constructor, so each one only chooses which of title id,
 * title string, intent and image to supply. Callers read the label through getText and draw the
 * image with setImageToImageView. The item travels between components as a Parcelable, written and
 * read field by field in one fixed order.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.melravel.handicalendar.shared.util.ImageCache;

/**
 * An item in a ListView of widget
 */
public class ListItem implements Parcelable {

	public static final int WIDGET_CLOCK = 101;
	/**
	 * Marks a missing string resource; getText reads the resource table only when the title id
	 * differs from it, and the no-argument constructor also stores it as the result id.
	 */
	static final int NO_RESOURCE = -1;

	private final int mTitleId;
	private String mTitleString;
	private Intent mIntent;
	private int mWidgetId;
	/**
	 * Identifies the item to whoever handles a click; the Intent-based constructors fill it with
	 * the intent's hashCode, so they need a non-null intent.
	 */
	private final int mResultId;
	private String mInfoString;
	private int mSortOrder;
	private boolean mIsDisabled;
	private ListItemImageData mImage;
	private boolean mIsCheckboxChecked;
	private boolean mCheckBox;

	public ListItem() {
		mTitleId = NO_RESOURCE;
		mResultId = NO_RESOURCE;
	}

	public ListItem(int titleId, int imageResourceId, int resultId) {
		this(titleId, resultId, null, null, ListItemImageData.fromResource(imageResourceId), false, false);
	}
	
	public ListItem(String titleString, int imageResourceId, int resultId){
		this(NO_RESOURCE, resultId, titleString, null, ListItemImageData.fromResource(imageResourceId), false, false);
	}
	
	public ListItem(String titleString, String filePath, int resultId) {
		// fromFilePath returns null for a null path, so such an item reports hasImage() false and
		// never touches an ImageView.
		this(NO_RESOURCE, resultId, titleString, null, ListItemImageData.fromFilePath(filePath), false, false);
	}
	
	public ListItem(String titleString, String filePath, Intent intent) {
		this(NO_RESOURCE, intent.hashCode(), titleString, intent, ListItemImageData.fromFilePath(filePath), false, false);
	}	

	public ListItem(String titleString, ListItemImageData imageData, Intent intent) {
		this(NO_RESOURCE, intent.hashCode(), titleString, intent, imageData, false, false);
	}

	public ListItem(int titleId, ListItemImageData imageData, Intent intent) {
		this(titleId, intent.hashCode(), null, intent, imageData, false, false);		
	}
	
	public ListItem(int titleId, ListItemImageData imageData, int resultId) {		
		this(titleId, resultId, null, null, imageData, false, false);
	}
	
	/**
	 * The only constructor here that turns the checkbox on; all others pass false for both
	 * checkbox flags.
	 */
	public ListItem(int titleId, ListItemImageData imageData,int resultId, boolean checkboxChecked) {
		this(titleId, resultId, null, null, imageData, checkboxChecked, true);
	}

	public ListItem(String titletext, int index, ListItemImageData imageData) {
		this(NO_RESOURCE, index, titletext, null, imageData, false, false);
	}

	/**
	 * Creates a list item without an icon
	 */
	public ListItem(int titleId, int index) {
		this(titleId, index, null, null, null, false, false);
	}

	protected ListItem(int titleId, int resultId, String titleString, Intent intent, ListItemImageData imageData, boolean checkboxChecked, boolean checkboxEnabled) {
		mTitleId = titleId;
		mResultId = resultId;
		mIntent = intent;
		mTitleString = titleString;
		mImage = imageData;
		mIsCheckboxChecked = checkboxChecked;
		mCheckBox = checkboxEnabled;
	}

	int getTitleId() {
		return mTitleId;
	}

	public int getResultId() {
		return mResultId;
	}

	public void setTitleString(String titleString) {
		this.mTitleString = titleString;
	}

	public String getTitleString() {
		return mTitleString;
	}

	/**
	 * Prefers the resource: new ListItem("Notes", 2, img) has title id -1 and returns "Notes",
	 * while an item built from a resource id returns the resource text even after setTitleString.
	 */
	public String getText(Context context) {
		if (mTitleId != NO_RESOURCE) {
			return context.getResources().getString(mTitleId);
		}
		return mTitleString;

	}

	public Intent getIntent() {
		return mIntent;
	}

	public boolean hasIntent() {
		return mIntent != null;
	}

	public ListItem setIntent(Intent intent) {
		mIntent = intent;
		return this;
	}

	/**
	 * Marks this list item as disabled.
	 */
	public void setDisabled(boolean disabled) {
		mIsDisabled = disabled;
	}

	public boolean isDisabled() {
		return mIsDisabled;
	}

	public void setWidget(int id) {
		mWidgetId = id;
	}

	int getWidgetId() {
		return mWidgetId;
	}

	/**
	 * A widget id of 0, the field's default, means setWidget has not attached a widget.
	 */
	boolean hasWidget() {
		return mWidgetId != 0;
	}

	boolean hasInfoString() {
		return mInfoString != null;
	}

	String getInfoString() {
		return mInfoString;
	}

	public ListItem setInfoString(String infoString) {
		mInfoString = infoString;
		return this;
	}

	public boolean hasImage() {
		return mImage != null;
	}
	
	public boolean hasCheckBox(){
		return mCheckBox;
	}

	
	public boolean hasCheckBoxChecked(){
		return mIsCheckboxChecked;
	}
	
	/**
	 * Sets the image of the list item to a view
	 */
	public void setImageToImageView(ImageView view) {
		if (hasImage()) {
			mImage.setImageToImageView(view);
		}
	}
	
	void setImageToImageView(ImageView imageView, ImageCache imageCache){
		if (hasImage()) {
			mImage.setImageToImageView(imageView, imageCache);
		}
	}

	/**
	 * Returns the sort order.
	 * 
	 * @return Sort order
	 */
	public int getSortOrder() {
		return mSortOrder;
	}

	public ListItem setSortOrder(int index) {
		mSortOrder = index;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTitleId);
		dest.writeInt(mResultId);
		dest.writeString(mTitleString);
		dest.writeParcelable(mIntent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeInt(mWidgetId);
		dest.writeParcelable(mImage, 0);
		dest.writeString(mInfoString);
		dest.writeInt(mSortOrder);
		// The flags are packed as disabled, checkbox checked, checkbox enabled, and the reader
		// indexes flags[0..2] in that same order.
		dest.writeBooleanArray(new boolean[]{mIsDisabled, mIsCheckboxChecked, mCheckBox});
	}

	@SuppressWarnings("javadoc")
	public static final Parcelable.Creator<ListItem> CREATOR = new Parcelable.Creator<ListItem>() {
		public ListItem createFromParcel(Parcel in) {
			return new ListItem(in);
		}

		public ListItem[] newArray(int size) {
			return new ListItem[size];
		}
	};

	protected ListItem(Parcel in) {
		mTitleId = in.readInt();
		mResultId = in.readInt();
		mTitleString = in.readString();
		mIntent = in.readParcelable(null);
		mWidgetId = in.readInt();
		mImage = in.readParcelable(ListItemImageData.class.getClassLoader());
		mInfoString = in.readString();
		mSortOrder = in.readInt();
		// readBooleanArray fills the given array and needs it to be the same length as the one
		// written, here 3.
		boolean[] flags = new boolean[3];
		in.readBooleanArray(flags);
		mIsDisabled = flags[0];
		mIsCheckboxChecked = flags[1];
		mCheckBox = flags[2];
	}

	public interface OnClickListener {
		void onClick(ListItem item);
	}
}
