/*
 * Checkable list row that, once inflated, finds its checked_text child and mirrors the check state
 * into it and into its own selected state. Before inflation finishes, or without that child,
 * isChecked returns false and setChecked and toggle do nothing.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.melravel.handicalendar.R;

/**
* A LinearLayout that can be checked, delegating its checked state to its CheckedTextView
*/

public class CheckableLinearLayout extends LinearLayout implements Checkable
{
    private CheckedTextView mCheckedTextView;

    public CheckableLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean isChecked()
    {
        return mCheckedTextView != null && mCheckedTextView.isChecked();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mCheckedTextView = (CheckedTextView) this
                .findViewById(R.id.checked_text);
    }

    @Override
    public void setChecked(boolean checked)
    {
        if (mCheckedTextView != null)
        {
            mCheckedTextView.setChecked(checked);
            // Selected state follows checked so that state-list drawables on the row reflect the
            // check.
            setSelected(checked);
        }
    }

    @Override
    public void toggle()
    {
        if (mCheckedTextView != null)
        {
            setChecked(!mCheckedTextView.isChecked());
        }
    }
}
