/*
 * Parcelable value describing one toolbar button: its number, image resource, visibility, and an
 * optional intent and result code. Equality depends only on the button number.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ToolbarButton implements Parcelable
{
	/**
	 * The constructors do not assign this; mResultCode stays 0 until setResultCode is called.
	 */
	public final static int NO_RESULT_CODE = -1;
	private int mButtonNr;
	private int mResultCode;
	private int mButtonImageResource;
	private Intent mIntent;
	/**
	 * Visible by default, which is also what the two-argument constructor passes.
	 */
	private boolean mIsVisible = true;

	public ToolbarButton(final int buttonNr, final int buttonImageResource)
	{
		this(buttonNr, buttonImageResource, true);
	}
	
	public ToolbarButton(final int buttonNr, final int buttonImageResource, final boolean isVisible)
	{
		mButtonNr = buttonNr;
		mButtonImageResource = buttonImageResource;
		mIsVisible = isVisible;
	}

	/**
	 * Fields are read in the order writeToParcel writes them: image, result code, number, intent,
	 * visibility.
	 */
	protected ToolbarButton(Parcel in)
	{
		mButtonImageResource = in.readInt();
		mResultCode = in.readInt();
		mButtonNr = in.readInt();
		mIntent = in.readParcelable(null);
		// Visibility travels as a one-element boolean array, so the array read back into must have
		// length one.
		boolean[] visibility = new boolean[1];
		in.readBooleanArray(visibility);
		mIsVisible = visibility[0];
	}

	public void setVisibility(boolean visible)
	{
		this.mIsVisible = visible;
	}

	public void setResultCode(int resultCode)
	{
		mResultCode = resultCode;
	}

	public void setIntent(Intent intent)
	{
		mIntent = intent;
	}

	public int getBtnNr()
	{
		return mButtonNr;
	}

	public int getImageResource()
	{
		return mButtonImageResource;
	}

	public int getResultCode()
	{
		return mResultCode;
	}

	public Intent getIntent()
	{
		return mIntent;
	}

	public boolean hasIntent()
	{
		return mIntent != null;
	}

	public boolean isVisible()
	{
		return mIsVisible;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object == null)
			return false;
		if (this == object)
			return true;
		if (this.getClass() != object.getClass())
			return false;

		final ToolbarButton other = (ToolbarButton) object;
		if (this.mButtonNr != other.mButtonNr)
			return false;

		return true;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	

    public static final Parcelable.Creator<ToolbarButton> CREATOR
            = new Parcelable.Creator<ToolbarButton>() {
        public ToolbarButton createFromParcel(Parcel in) {
            return new ToolbarButton(in);
        }

        public ToolbarButton[] newArray(int size) {
            return new ToolbarButton[size];
        }
    };

    @Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mButtonImageResource);
		dest.writeInt(mResultCode);
		dest.writeInt(mButtonNr);
		// The intent may be null; the parcel records that, and reading it back gives null again.
		dest.writeParcelable(mIntent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeBooleanArray(new boolean[]{mIsVisible});
	}
}
