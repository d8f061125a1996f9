/*
 * A stored activity record whose recurrence is handled by an ActivityRule built by RuleFactory;
 * occurrence queries are delegated to that rule. The rule is rebuilt whenever the recurrence type
 * or data changes, so queries follow the current settings. Sign-off dates are parsed from the
 * signed-off blob into SignedOffDates, and each new sign-off writes the blob back. getInstance
 * builds the single occurrence on a given day at the activity's time of day.
 */
package com.melravel.handicalendar.calendarbase.model;

import android.database.Cursor;

import com.melravel.handicalendar.calendarbase.model.helpers.SignedOffDates;
import com.melravel.handicalendar.calendarbase.model.rule.ActivityRule;
import com.melravel.handicalendar.calendarbase.model.rule.RuleFactory;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.info.GsonReader;

import java.util.List;

public class WhaleActivity extends ActivityBase {

    private static final long serialVersionUID = -4011025101134315764L;

    /**
     * Parsed from the blob at construction; after that it changes only through setSignedOff.
     */
    private final SignedOffDates mSignedOffDates;
    private ActivityRule mRule;

    public WhaleActivity() {
        super();
        setRecurrentType(SIMPLE);
        mSignedOffDates = new SignedOffDates(getSignedOffBlob());
        createRule();
    }

    /**
     * Each setter override rebuilds the rule, so the final rule reflects both the type and the
     * data.
     */
    public WhaleActivity(int ruleType, int ruleData) {
        super();
        setRecurrentType(ruleType);
        setRecurrentData(ruleData);
        mSignedOffDates = new SignedOffDates(getSignedOffBlob());
        createRule();
    }

    /**
     * The rule is built only after super(c) has loaded the recurrence fields.
     */
    public WhaleActivity(Cursor c) {
        super(c);
        createRule();
        mSignedOffDates = new SignedOffDates(getSignedOffBlob());
    }

    public WhaleActivity(ActivityBase activity) {
        super(activity);
        createRule();
        mSignedOffDates = new SignedOffDates(getSignedOffBlob());
    }

    public WhaleActivity(GsonReader reader) {
        super(reader);
        createRule();
        mSignedOffDates = new SignedOffDates(getSignedOffBlob());
    }

    /**
     * Keeps the given day and replaces the clock time with getTimeOfDay. Sign-off is looked up
     * only for checkable activities; the rest always get false.
     */
    public ActivityInstance getInstance(long timeInMillis) {
        HandiDate d = new HandiDate(timeInMillis);
        d.setTime(getTimeOfDay());
        timeInMillis = d.getDateTimeInMs();
        boolean signedOff = false;
        if (isCheckable()) {
            signedOff = mSignedOffDates.isSignedOff(d);
        }
        return new ActivityInstance(this, timeInMillis, signedOff);
    }

    public List<ActivityInstance> getInstancesBetween(HandiDate from, HandiDate to) {
        return mRule.getActivityInstances(from, to);
    }

    public boolean hasActivityOnDay(HandiDate day) {
        return mRule.hasActivityOnDay(day);
    }
    
    public ActivityInstance getOccurrenceAfter(long fromDate) {
        return mRule.getOccurrenceAfter(fromDate);
    }
    
    public ActivityInstance getOccurceBefore(long fromDate) {
        return mRule.getOccurceBefore(fromDate);
    }

    /**
     * Re-serializes the blob for the current start, end and time zone, so the stored field matches
     * the parsed dates.
     */
    public void setSignedOff(long timeInMillis) {
        mSignedOffDates.setSignedOff(timeInMillis, getTimezone());
        setSignedOffBlob(mSignedOffDates.getBlob(getStartTime(), getEndTime(), getTimezone()));
    }

    @Override
    public void setId(String id) {
        super.setId(id);
    }

    @Override
    public void setSeriesId(String seriesId) {
        super.setSeriesId(seriesId);
    }

    @Override
    public long getStartTime() {
        return super.getStartTime();
    }

    @Override
    public long getRevision() {
        return super.getRevision();
    }

    /**
     * Rebuilds the rule so later occurrence queries use the new value.
     */
    @Override
    public void setRecurrentData(int recurrentData) {
        super.setRecurrentData(recurrentData);
        createRule();
    }

    @Override
    public void setRecurrentType(int recurrentType) {
        super.setRecurrentType(recurrentType);
        createRule();
    }

    private void createRule() {
        mRule = RuleFactory.createRule(this);
    }

    /**
     * True only for remove-after activities on a past day: non-checkable ones always, checkable
     * ones only when that day is signed off.
     */
    public boolean hideForThisDay(HandiDate date) {
        return isRemoveAfter()
                && date.isPastDay()
                && (!isCheckable() || (isCheckable() && mSignedOffDates.isSignedOff(date)));
    }
}
