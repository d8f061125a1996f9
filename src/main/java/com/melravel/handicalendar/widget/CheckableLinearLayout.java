/*
 * Lets a row layout act as a Checkable by forwarding its checked state to the CheckedTextView with
 * id checked_text, found once inflation ends. Without that child, isChecked is false and
 * setChecked and toggle do nothing.
 */
package com.melravel.handicalendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.melravel.handicalendar.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private CheckedTextView mCheckedTextView;

	public CheckableLinearLayout(Context cont, AttributeSet attribs) {
		super(cont, attribs);
	}

	@Override
	public boolean isChecked() {
		if (mCheckedTextView != null) {
			return mCheckedTextView.isChecked();
		} else {
			return false;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCheckedTextView = (CheckedTextView) findViewById(R.id.checked_text);
	}

	@Override
	public void setChecked(boolean bool) {
		if(mCheckedTextView != null) {
			mCheckedTextView.setChecked(bool);
			// The row's selected state mirrors the checked state.
			setSelected(bool);
		}
	}

	public void toggle() {
		if (mCheckedTextView != null)
			setChecked(!mCheckedTextView.isChecked());
	}
}
