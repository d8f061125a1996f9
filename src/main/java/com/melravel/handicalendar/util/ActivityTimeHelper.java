/*
 * Keeps start, duration and end consistent: setting one of them recomputes a second from the
 * third. A value of 0 means unset, so setting any field to 0 marks it missing for later updates.
 */
package com.melravel.handicalendar.util;

public class ActivityTimeHelper {

    private static final long NO_TIME = 0;

    private long mStartTime = NO_TIME;
    private long mDuration = NO_TIME;
    private long mEndTime = NO_TIME;

    /**
     * An existing end wins over an existing duration. For example, with end 4000 set, start 1000
     * gives duration 3000, and a later start of 2000 gives duration 2000, leaving end at 4000.
     */
    public void setStartTimeAndUpdateTime(final long startTime) {
        mStartTime = startTime;
        if(hasEndTime()){
            calculateDuration();
        }else if(hasDuration()){
            calculateEndTime();
        }
    }

    /**
     * A known start wins, so end = start + duration. Only without a start is start derived as end
     * - duration.
     */
    public void setDurationAndUpdateTime(final long duration) {
        mDuration = duration;
        if(hasStartTime()){
            calculateEndTime();
        }else if(hasEndTime()){
            calculateStartTime();
        }
    }

    /**
     * With a start, duration = end - start. Otherwise, with a duration, start = end - duration. If
     * neither is set, only the end is stored.
     */
    public void setEndTimeAndUpdateTime(final long endTime) {
        mEndTime = endTime;
        if(hasStartTime()){
            calculateDuration();
        }else if(hasDuration()){
            calculateStartTime();
        }
    }

    public boolean hasStartTime() {
        return mStartTime != NO_TIME;
    }

    public boolean hasDuration() {
        return mDuration != NO_TIME;
    }

    public boolean hasEndTime() {
        return mEndTime != NO_TIME;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getDuration() {
        return mDuration;
    }

    private void calculateEndTime() {
        mEndTime = mStartTime + mDuration;
    }

    private void calculateStartTime() {
        mStartTime = mEndTime - mDuration;
    }

    private void calculateDuration(){
        mDuration = mEndTime - mStartTime;
    }

}
