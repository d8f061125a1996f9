/*
 * Radio-style toggle button that tells a tap on an unchecked button apart from a repeat tap on one
 * that is already checked. The first tap goes through the normal radio check path. Once the button
 * is checked, performClick sends further taps to an OnSecondClickListener instead. That listener
 * is set either in code or through android:onClick in XML, which readXMLAttr turns into a
 * reflective call on the hosting Context. The constructor reads the XML before applying its
 * defaults, so an explicit gravity survives.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SoundEffectConstants;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.melravel.handicalendar.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SecondClickButton extends AppCompatRadioButton{
    
    /**
     * Set when XML supplies android:gravity, so the constructor does not replace it with CENTER.
     */
    private boolean mGravityChanged = false;
    private OnSecondClickListener mOnSecondClickListener;
    
    public interface OnSecondClickListener {
        void onSecondClick(SecondClickButton v);
    }
    
    public SecondClickButton(Context context) {
        this(context, null);
    }

    public SecondClickButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondClickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run before the gravity check below, because it sets mGravityChanged, which that
        // check reads.
        readXMLAttr(context, attrs);
        if( !mGravityChanged )
            setGravity(Gravity.CENTER);
        
        // Removes the radio indicator so only the text and background show.
        setButtonDrawable(null);

        // A background from XML or a style is kept; the bundled drawable is only a fallback.
        if (getBackground() == null) {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.second_click_button));
        }
    }
    
    /**
     * Handles android:onClick and android:gravity; other attributes are ignored.
     */
    private void readXMLAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SecondClickButton);

        // getIndexCount covers only attributes actually present in the XML, so absent ones leave
        // the defaults untouched.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.SecondClickButton_android_onClick) {
                if (context.isRestricted()) {
                    throw new IllegalStateException("The android:onClick attribute cannot "
                            + "be used within a restricted context");
                }

                final String handlerName = a.getString(attr);
                if (handlerName != null) {
                    setOnSecondClickListener(new OnSecondClickListener() {
                        // Resolved on the first second click and then cached. The lookup needs a
                        // public method on the Context's class that takes a single
                        // SecondClickButton argument.
                        private Method mHandler;

                        public void onSecondClick(SecondClickButton v) {
                            if (mHandler == null) {
                                try {
                                    mHandler = getContext().getClass().getMethod(handlerName,
                                            new Class[] { SecondClickButton.class });
                                } catch (NoSuchMethodException e) {
                                    int id = getId();
                                    String idText = id == NO_ID ? "" : " with id '"
                                            + getContext().getResources().getResourceEntryName(
                                                id) + "'";
                                    throw new IllegalStateException("Could not find a method " + 
                                            handlerName + "(View) in the activity "
                                            + getContext().getClass() + " for onClick handler"
                                            + " on view " + SecondClickButton.this.getClass() + idText, e);
                                }
                            }

                            try {
                                // The method is invoked on getContext(), so the handler must live
                                // on that Context's class.
                                mHandler.invoke(getContext(), SecondClickButton.this);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(
                                        "Could not execute non " + "public method of the activity", e);
                            } catch (InvocationTargetException e) {
                                throw new IllegalStateException(
                                        "Could not execute method of the activity", e);
                            }
                        }
                    });
                }
            } else if (attr == R.styleable.SecondClickButton_android_gravity) {
                setGravity(a.getInt(attr, -1));
                mGravityChanged = true;
            }
        }
        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }
    
    public void setOnSecondClickListener(OnSecondClickListener listener) {
        // Without clickable set, taps never reach performClick, so the listener would never fire.
        if( !isClickable() )
            setClickable(true);
        mOnSecondClickListener = listener;
    }

    @Override
    public boolean performClick() {
        // With no listener, this is a plain radio button click. With a listener, a tap on an
        // unchecked button plays the sound and falls through to super, which checks it. A tap on a
        // checked button calls the listener and returns true without calling super, so the checked
        // state and any ordinary OnClickListener are left untouched.
        if (mOnSecondClickListener != null){ 
            playSoundEffect(SoundEffectConstants.CLICK);
            if(isChecked()) {
                mOnSecondClickListener.onSecondClick(this);
                return true;
            }
        }
        return super.performClick();
    }
    
}
