/*
 * Contract for a time-entry widget: set or read a millisecond time, report AM and completeness,
 * speak the value, and notify a listener.
 */
package com.melravel.handicalendar.shared.widgets;

public interface TimeInputPicker {

    long getTime();

    boolean isClockTypeAm();

    boolean hasBeenFilled();

    void setOnTimeChangedListener(OnTimeChangedListener timeSetListener);

    void speakResult();

    void setTime(long milliseconds);

    public static interface OnTimeChangedListener {
        void onTimeChanged(TimeInputPicker timeInputPicker, long time, boolean timeHasBeenFilled);
    }
}
