/*
 * Reads and writes calendar activities in the whale_calendar_activity table through static helpers
 * that use the database from CalendarDb. Read paths run a DbQuery statement and turn each row into
 * a WhaleActivity. Date-range paths then expand each activity into ActivityInstance occurrences
 * inside the window. Each insert or update marks the row modified, records its icon file and
 * triggers a sync of the calendar collection. The public save, sign-off and single-delete methods
 * then refresh the alarm schedule. Series edits load a series into ActivitySeries, apply the
 * change there, and save each activity it reports as updated.
 */
package com.melravel.handicalendar.calendarbase.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.melravel.handicalendar.alarm.CbAlarmManager;
import com.melravel.handicalendar.calendarbase.ActivitySearchQueryBuilder;
import com.melravel.handicalendar.calendarbase.CalendarDb;
import com.melravel.handicalendar.calendarbase.DbQuery;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.misc.ActivityInstanceTodayAndFutureComparer;
import com.melravel.handicalendar.calendarbase.misc.InstanceComparator;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.ActivitySeries;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.storage.StorageFileUtil;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityDao extends CalendarDb {

    /**
     * Collection key passed to WhaleSynchronizer.sync after every insert, update or series delete.
     */
    public final static String CALENDAR_COLLECTION_KEY = "calendar";
    /**
     * Conflict lists are sorted first and then cut to this many entries.
     */
    private final static int MAX_NBR_OF_CONFLICTS = 10;
    /**
     * Caps the conflict search window at 180 days, i.e. HandiDate.DAY_IN_MS * 180 =
     * 15,552,000,000 ms.
     */
    private static final int DAYS_TO_CHECK_FOR_CONFLICTS = 180;
    /**
     * Used twice in search: as the most occurrences taken from one activity, and as the most
     * instances returned overall.
     */
    public static final int SEARCH_ACTIVITY_RESULT_LIMIT = 52;

    /**
     * Gets the next alarm date. After the Date passed
     * @param activeAlarmDate Date
     * @return long
     */
    public static long getNextAlarm(long activeAlarmDate) {
        // Long.MAX_VALUE is returned unchanged when no instance lies in the window.
        long date = Long.MAX_VALUE;

        // 2 hours back, 46 hours ahead
        List<ActivityInstance> instances = getActivityInstancesBetweenDates(activeAlarmDate - 7200000L,
                activeAlarmDate + 165600000L);

        for (ActivityInstance instance : instances) {
            // Keeps the earliest alarm across all instances; for example, alarms at 5,000 and
            // 3,000 give 3,000.
            date = Math.min(date, instance.getNextAlarmAfter(activeAlarmDate));

        }
        return date;
    }

    /**
     * Sets next alarm date
     */
    public static void setNextAlarm() {
        // Called after writes so the scheduled alarm follows the current database contents.
        CbAlarmManager.getInstance().update();
    }

    public static List<ActivityInstance> getAlarmingInstancesBetween(long startDate, long endDate) {
        // Both margins are computed in int and fit: 7,200,000 and 172,800,000 ms.
        long marginInMiliSecs = 1000 * 60 * 60 * 2 ; // check 2 hours back
        long matginForTimeZoneChanges = 1000 * 60 * 60 * 48; // 2 days ahead.
        List<ActivityInstance> instances = ActivityDao.getActivityInstancesBetweenDates(startDate - marginInMiliSecs,
                endDate + matginForTimeZoneChanges);
        List<ActivityInstance> ret = new ArrayList<ActivityInstance>();
        for (ActivityInstance instance : instances) {
            long nextAlarm = instance.getNextAlarmAfter(startDate);
            // The end is inclusive: with endDate 3,600,000, an alarm at 3,600,000 is kept and one
            // at 3,600,001 is dropped.
            if (nextAlarm <= endDate) {
                ret.add(instance);
            }
        }
        return ret;
    }

    /**
     * Get activityInstances for the specified time spane
     * @param startDate First Date
     * @param endDate Second Date
     * @return List of ActivityInstance
     */
    public static List<ActivityInstance> getActivityInstancesBetweenDates(long startDate, long endDate) {
        // Recurring activities are included by default.
        return getActivityInstancesBetweenDates(startDate, endDate, true);
    }

    public static List<ActivityInstance> getActivityInstancesBetweenDates(long startDate, long endDate,
            boolean includeRecurringActivities) {
        List<WhaleActivity> acts = getWhaleActivitiesBetweenDates(startDate, endDate, includeRecurringActivities);

        List<ActivityInstance> instances = new ArrayList<ActivityInstance>();
        for (WhaleActivity act : acts) {
            // Each activity is expanded only inside the window, and the expanded instances then go
            // through the full-day end-date filter.
            instances.addAll(filterFullDayActivitiesWithWrongEndDate(startDate, endDate,
                    act.getInstancesBetween(new HandiDate(startDate), new HandiDate(endDate))));
        }
        return instances;
    }

    /* Get activityInstances, excluding full day activities. */
    public static List<ActivityInstance> getActivityInstancesBetweenDatesExcludingFullDay(long startDate,
            long endDate) {
        List<WhaleActivity> acts = getWhaleActivitiesBetweenDatesWithoutFullDaysActivities(startDate, endDate);

        List<ActivityInstance> instances = new ArrayList<ActivityInstance>();
        for (WhaleActivity act : acts) {
            // Unlike the other two range readers, no full-day end-date filter is applied here.
            instances.addAll(act.getInstancesBetween(new HandiDate(startDate), new HandiDate(endDate)));
        }
        return instances;
    }

    /*
     * Get ActivityInstances for full day activities.
     * Instances are filtered in order to remove full day instances with wrong end dates.
     */
    public static List<ActivityInstance> getFullDayActivityInstancesBetweenDates(long startDate, long endDate) {
        List<WhaleActivity> acts = getFullDayWhaleActivitiesBetweenDates(startDate, endDate);

        List<ActivityInstance> instances = new ArrayList<>();
        for (WhaleActivity act : acts) {
            instances.addAll(filterFullDayActivitiesWithWrongEndDate(startDate, endDate,
                    act.getInstancesBetween(new HandiDate(startDate), new HandiDate(endDate))));
        }
        return instances;
    }

    /**
     * Filters full day instances with incorrect end dates, keeping each instance
     * that is correct in at least one day between the given dates.
     */
    private static List<ActivityInstance> filterFullDayActivitiesWithWrongEndDate(long startDate, long endDate, List<ActivityInstance> instances) {
        List<ActivityInstance> correctInstances = new ArrayList<>();
        // Steps one day at a time from startDate while below endDate. When startDate is not below
        // endDate, nothing passes, so the result is empty even for instances that are not full
        // day.
        for (long date = startDate; date < endDate; date += HandiDate.DAY_IN_MS) {
            for (ActivityInstance instance : instances) {
                // The contains check keeps each instance once even when it qualifies on several
                // days. Example: a window of 0 to 3 days checks days 0, 1 and 2, and a full-day
                // instance that starts on day 1 and ends on day 2 is added when day 1 is checked.
                if (!correctInstances.contains(instance) && isCorrectInDay(date, instance)) {
                    correctInstances.add(instance);
                }
            }
        }
        return correctInstances;
    }

    /**
     * An instance is correct in the day if it is not full day, if its start
     * date matches its end date, or if it starts on the given day.
     */
    private static boolean isCorrectInDay(long date, ActivityInstance instance) {
        HandiDate start = new HandiDate(instance.getInstanceStartDate());
        // A full-day instance whose end falls on another day passes only when the checked day is
        // its start day.
        return !instance.isFullDay() || start.isAtSameDayAs(instance.getInstanceEndDate())
                || start.isAtSameDayAs(date);
    }

    /**
     * Save the activity to db
     * @param act WhaleActivity
     */
    public static void addOrUpdateWhaleActivity(WhaleActivity act) {

        // A null id or the "note_saved" marker always leads to an insert, which assigns a fresh
        // id.
        if (act.getId() == null || act.getId() == "note_saved") {
            insertWhaleActivityToDb(act);
        } else if (isWhaleActivityInDb(act)) {
            updateWhaleActivityValuesInDb(act);
        } else {
            // The id is not found in the database, so the insert replaces it with a new UUID. The
            // stored row therefore gets an id different from the one passed in.
            insertWhaleActivityToDb(act);
        }

        // Runs once per saved activity, so a series save refreshes alarms once for each updated
        // activity.
        setNextAlarm();
    }

    public static ActivityInstance reloadActivityInstance(ActivityInstance instance) {
        WhaleActivity act = getWhaleActivityById(instance.getId());
        // Returns null when the activity is no longer stored. Otherwise it rebuilds the occurrence
        // at the instance's start date from the fresh row.
        return act == null ? null : act.getInstance(instance.getInstanceStartDate());
    }

    public static ActivityInstance updateWhaleActivityFromInstance(ActivityInstance instance, ActivityDaoAction action) {
        // Passing 0 as the time loads every activity in the series.
        ActivitySeries series = new ActivitySeries(getWhaleActivitiesInSeriesAfterDate(instance.getSeriesId(), 0));
        // When the day has changed, the move inserts a standalone copy and marks this same
        // instance deleted. It must happen before the series update below, which then receives the
        // instance already marked deleted. The caller gets the copy's instance back.
        ActivityInstance newInstance = dateHasChanged(instance) ? moveInstanceIntoNewSeries(instance) : instance;

        // The action must not be null, because equals is called on it.
        if (action.equals(ActivityDaoAction.OnlyThis)) {
            series.updateOnlyThisInstance(instance);
        } else if (action.equals(ActivityDaoAction.ThisAndForward)) {
            series.updateThisInstanceAndFuture(instance);
        } else if (action.equals(ActivityDaoAction.All)) {
            series.updateAllInstancesInSeries(instance);
        }

        // Writes only the activities that the series reports as updated, each through
        // addOrUpdateWhaleActivity.
        saveSeries(series);

        return newInstance;
    }

    private static void saveSeries(ActivitySeries series) {
        for(WhaleActivity act : series.getUpdatedActivitiesInSeries()) {
            addOrUpdateWhaleActivity(act);
        }
    }

    public static void deleteActivityBetweenDates(String seriesId, long startTime, long endTime) {
        // Only the series activities that overlap the window are loaded and changed.
        ActivitySeries series = new ActivitySeries(getWhaleActivitiesInSeriesBetweenDates(seriesId, startTime, endTime));
        series.deleteBetween(startTime, endTime);
        saveSeries(series);
    }

    /**
     * Deletes an activity.
     * @param instance The instance of the activity that is to be deleted
     * @param type Delete this, this+future or all occurrences
     */
    public static void deleteActivity(ActivityInstance instance, ActivityDaoAction type) {

        // All removes every row with the instance's series id in a single raw query. The other
        // actions mark the instance deleted and push it through the series update.
        if (type.equals(ActivityDaoAction.All)) {
            deleteSeries(instance);
        } else {
            instance.setDeleted(true);
            updateWhaleActivityFromInstance(instance, type);
        }
    }

    public static void deleteSingleActivity(ActivityInstance instance) {
        instance.setDeleted(true);
        // Writes the instance's own values to its row by id, without going through series logic.
        updateWhaleActivityValuesInDb(instance);
        setNextAlarm();
    }

    public static void signOffActivityInstance(ActivityInstance instance) {
        // The flag is set on the passed instance even when the stored activity is missing.
        instance.setSignedOff(true);
        WhaleActivity activity = getWhaleActivityById(instance.getId());
        if (activity != null) {
            // The sign-off is recorded on the stored activity for this occurrence's start date.
            activity.setSignedOff(instance.getInstanceStartDate());
            updateWhaleActivityValuesInDb(activity);
        } else {
            Logg.d("ActivityDao: Trying to sign off activity that is no longer in the db");
        }
        setNextAlarm();
    }

    public static List<ActivityInstance> getConflictingActivityInstances(ActivityInstance instance) {
        HandiDate start = new HandiDate(instance.getInstanceStartDate());
        // The window ends at the instance end or 180 days after its start, whichever is earlier; a
        // one-hour instance checks only that hour.
        HandiDate end = new HandiDate(Math.min(instance.getInstanceEndDate(), instance.getInstanceStartDate() + HandiDate.DAY_IN_MS * DAYS_TO_CHECK_FOR_CONFLICTS));

        List<ActivityInstance> instances = new ArrayList<ActivityInstance>();
        // The instance itself is the only candidate that is compared against existing activities.
        instances.add(instance);

        return getConflictingActivityInstances(start, end, instance, instances);
    }

    public static List<ActivityInstance> getConflictingActivityInstances(WhaleActivity act) {
        HandiDate start = new HandiDate(act.getStartTime());
        HandiDate end = new HandiDate(Math.min(act.getEndTime(), act.getStartTime() + HandiDate.DAY_IN_MS * DAYS_TO_CHECK_FOR_CONFLICTS));
        // Every occurrence of the activity inside the capped window is a candidate, so a recurring
        // activity is checked against up to 180 days.
        return getConflictingActivityInstances(start, end, act, act.getInstancesBetween(start, end));
    }

    private static List<ActivityInstance> getConflictingActivityInstances(HandiDate start, HandiDate end, ActivityBase act, List<ActivityInstance> instances) {
        // Recurring activities are included, so repeating entries can conflict too.
        List<WhaleActivity> acts = getWhaleActivitiesBetweenDates(start.getDateTimeInMs(), end.getDateTimeInMs(), true);
        List<ActivityInstance> conflicts = new ArrayList<ActivityInstance>();
        for (WhaleActivity existingAct : acts) {
            if (isValidConflict(existingAct, act)) {
                conflicts.addAll(getConflicts(existingAct.getInstancesBetween(start, end), instances));
            }
        }
        Collections.sort(conflicts, new ActivityInstanceTodayAndFutureComparer());
        // Sorted with the today-and-future comparer before truncation, so the order decides which
        // conflicts are kept.
        return conflicts.subList(0, Math.min(conflicts.size(), MAX_NBR_OF_CONFLICTS));
    }

    private static boolean isValidConflict(ActivityBase existingActivity, ActivityBase updatedActivity) {
        // Full-day activities, timers and members of the same series never count as conflicts.
        // Because an insert always gives an activity a series id, a saved activity never conflicts
        // with itself.
        return !existingActivity.isFullDay() && !existingActivity.isTimer() && notInSameSeries(updatedActivity, existingActivity);
    }

    private static boolean notInSameSeries(ActivityBase updatedActivity, ActivityBase existingActivity) {
        // A missing series id on either side is treated as a different series.
        if (updatedActivity.getSeriesId() == null || existingActivity.getSeriesId() == null) {
            return true;
        }
        return !updatedActivity.getSeriesId().equalsIgnoreCase(existingActivity.getSeriesId());
    }

    private static ActivityInstance moveInstanceIntoNewSeries(ActivityInstance instance) {
        // The copy takes the moved occurrence's own start and end, not the series' start and end.
        WhaleActivity act = new WhaleActivity(instance);
        act.setStartTime(instance.getInstanceStartDate());
        act.setEndTime(instance.getInstanceEndDate());
        // SIMPLE is passed as the recurrence type, and the series id is cleared so insert makes the
        // copy its own series.
        act.setRecurrentType(ActivityBase.SIMPLE);
        act.setSeriesId(null);
        // Because the series id is null, the insert makes the new id the series id.
        insertWhaleActivityToDb(act);
        instance.setDeleted(true);
        setNextAlarm();
        // Returns the copy's occurrence at the moved start date, for the caller to keep working
        // with.
        return act.getInstance(instance.getInstanceStartDate());
    }

    private static List<ActivityInstance> getConflicts(List<ActivityInstance> existingInstances, List<ActivityInstance> candidateInstances) {
        List<ActivityInstance> conflicts = new ArrayList<ActivityInstance>();
        for (ActivityInstance existingInstance : existingInstances) {
            for (ActivityInstance candidateInstance : candidateInstances) {
                // An existing instance is added for every candidate it overlaps.
                if (candidateInstance.inSameTimeSpanAs(existingInstance)) {
                    conflicts.add(existingInstance);
                }
            }
        }
        return conflicts;
    }

    /**
     * Element i tells whether any activity falls on the day i days after the passed date, at
     * midnight. The array length is the day count of that month. includeRecurring is passed as the
     * include-recurring flag.
     */
    public static boolean[] hasActivitiesInMonth(HandiDate month, boolean includeRecurring) {
        // Works on a copy so that the caller's date is not changed.
        HandiDate day = month.getCopy();
        day.clearTime();

        long fromTs = day.getDateTimeInMs();
        // Moves forward one month to get the exclusive end of the query, then back again so the
        // scan starts from the first day.
        day.addMonth(1);
        long toTs = day.getDateTimeInMs();
        day.addMonth(-1);

        List<WhaleActivity> acts = getWhaleActivitiesBetweenDates(fromTs, toTs, includeRecurring);

        final int days = day.getDaysThisMonth();

        boolean[] hasActivites = new boolean[days];

        for (int i = 0; i < days; i++) {
            for (WhaleActivity act : acts) {
                // Stops at the first activity on that day, since one match is enough to set the
                // flag.
                if (act.hasActivityOnDay(day)) {
                    hasActivites[i] = true;
                    break;
                }
            }
            day.addDays(1);
        }
        return hasActivites;
    }

    public static int deleteOldTimers(long currentTime) {
        // The current time is the only argument bound into the old-timers condition. The count of
        // deleted rows is returned, and no sync is triggered.
        return getDb().delete("whale_calendar_activity", DbQuery.OLD_TIMERS_WHERE,
                new String[]{String.valueOf(currentTime)});
    }

    public static List<ActivityInstance> searchActivitesByName(final String query, final boolean includeRecurring) {
        ActivitySearchQueryBuilder activitySearchBuilder = new ActivitySearchQueryBuilder(query, includeRecurring);
        List<WhaleActivity> acts = getWhaleActivitiesFromQuery(activitySearchBuilder.getQueryString(),
                activitySearchBuilder.getParameters());

        List<ActivityInstance> actInstances = new ArrayList<ActivityInstance>();

        for (WhaleActivity act : acts) {
            List<ActivityInstance> instances = new ArrayList<ActivityInstance>();
            ActivityInstance instance;
            // Starts 1 ms before the activity start so that the after-lookup can return an
            // occurrence at the start time itself.
            HandiDate date = new HandiDate(act.getStartTime() - 1);
            // Each lookup continues from the previous occurrence's start. The walk ends when no
            // occurrence is returned or when 52 have been collected for this activity.
            while ((instance = act.getOccurrenceAfter(date.getDateTimeInMs())) != null
                    && instances.size() < SEARCH_ACTIVITY_RESULT_LIMIT) {
                instances.add(instance);
                date = new HandiDate(instance.getInstanceStartDate());
            }
            actInstances.addAll(instances);
        }

        Collections.sort(actInstances, new InstanceComparator());

        if (actInstances.size() > SEARCH_ACTIVITY_RESULT_LIMIT) {
            // Copies the first 52 into a new list rather than returning a view of the larger list.
            actInstances = new ArrayList<ActivityInstance>(actInstances.subList(0, SEARCH_ACTIVITY_RESULT_LIMIT));
        }

        return actInstances;
    }

    protected static List<WhaleActivity> getWhaleActivitiesFromQuery(String query, String[] params) {
        Cursor c = getDb().rawQuery(query, params);
        List<WhaleActivity> acts = new ArrayList<WhaleActivity>();

        // Every row becomes one WhaleActivity. An empty result gives an empty list, and the cursor
        // is closed after reading.
        if (c.moveToFirst()) {
            do {
                acts.add(new WhaleActivity(c));
            } while (c.moveToNext());
        }
        c.close();
        return acts;
    }

    protected static boolean isWhaleActivityInDb(WhaleActivity act) {
        return existsInDbQuery(DbQuery.ACTIVITY_EXISTS_IN_DB, new String[]{act.getId()});
    }

    public static List<WhaleActivity> getWhaleActivitiesBetweenDates(long startTime, long endTime,
            boolean shouldInsertRecurringActivities) {
        if (!shouldInsertRecurringActivities) {
            // Both date queries bind the end time first and the start time second; the parameter
            // order must match the DbQuery statement.
            return getWhaleActivitiesFromQuery(DbQuery.ACTIVITYS_BY_DATE_NO_RECURRING_QUERY,
                    new String[]{String.valueOf(endTime), String.valueOf(startTime)});

        }
        return getWhaleActivitiesFromQuery(DbQuery.ACTIVITY_BY_DATE_QUERY,
                new String[]{String.valueOf(endTime), String.valueOf(startTime)});
    }

    private static List<WhaleActivity> getFullDayWhaleActivitiesBetweenDates(long startTime, long endTime) {
        // Uses the same end-then-start parameter order as the other date queries.
        return getWhaleActivitiesFromQuery(DbQuery.FULL_DAY_ACTIVITY_BY_DATE_QUERY,
                new String[]{String.valueOf(endTime), String.valueOf(startTime)});
    }

    private static List<WhaleActivity> getWhaleActivitiesBetweenDatesWithoutFullDaysActivities(long startTime, long endTime) {
        return getWhaleActivitiesFromQuery(DbQuery.ACTIVITY_BY_DATE_QUERY_NO_FULL_DAY,
                new String[]{String.valueOf(endTime), String.valueOf(startTime)});
    }

    public static WhaleActivity getWhaleActivityById(String id) {
        Cursor c = getDb().rawQuery(DbQuery.ACTIVITY_BY_ID_QUERY, new String[]{id});
        WhaleActivity act = null;
        if (c.moveToFirst()) {
            // Only the first matching row is used; null means no row has that id.
            act = new WhaleActivity(c);
        }
        c.close();
        return act;
    }

    private static void updateWhaleActivityValuesInDb(ActivityBase act) {
        // The icon file id is set before getContentValues so that the update writes it.
        act.setToModified();
        act.setIconFileId(StorageFileUtil.trackFile(act.getRelativeIconPath()));
        ContentValues values = act.getContentValues();
        getDb().update("whale_calendar_activity", values, "id = ?",
                new String[]{act.getId()});
        WhaleSynchronizer.sync(CALENDAR_COLLECTION_KEY);
    }

    private static void insertWhaleActivityToDb(WhaleActivity act) {
        act.setToModified();
        // The id must be assigned before getContentValues so that the inserted row carries it.
        assignActivityId(act);
        act.setIconFileId(StorageFileUtil.trackFile(act.getRelativeIconPath()));
        getDb().insert("whale_calendar_activity", null, act.getContentValues());
        WhaleSynchronizer.sync(CALENDAR_COLLECTION_KEY);
    }

    private static void assignActivityId(WhaleActivity act) {
        // Always replaces any existing id with a new UUID. When no series id is set, the activity
        // becomes its own series.
        act.setId(generateUUID());
        if (act.getSeriesId() == null) {
            act.setSeriesId(act.getId());
        }
    }

    private static boolean dateHasChanged(ActivityInstance mActivityInstance) {
        // Compares days only: an occurrence moved from 09:00 to 15:00 on its original day is not a
        // date change.
        return !new HandiDate(mActivityInstance.getInstanceStartDate()).isAtSameDayAs(mActivityInstance.getOriginalInstanceDate());
    }

    private static List<WhaleActivity> getWhaleActivitiesInSeriesAfterDate(String seriesId, long afterTime) {
        return getWhaleActivitiesFromQuery(DbQuery.ACTIVITIES_BY_SERIES_QUERY,
                new String[]{seriesId, String.valueOf(afterTime)});
    }

    private static List<WhaleActivity> getWhaleActivitiesInSeriesBetweenDates(String seriesId, long start, long end) {
        // Binds the series id, then the end time, then the start time.
        return getWhaleActivitiesFromQuery(DbQuery.ACTIVITIES_BY_SERIES_BETWEEN_QUERY,
                new String[]{seriesId, String.valueOf(end), String.valueOf(start)});
    }

    private static void deleteSeries(ActivityInstance instance) {
        String[] selectionArgs = new String[]{instance.getSeriesId()};
        // Deletes rows directly and then syncs, without going through ActivitySeries.
        getDb().performRawQuery(DbQuery.DELETE_ACTIVITIES_WITH_SERIES_ID, selectionArgs);
        WhaleSynchronizer.sync(CALENDAR_COLLECTION_KEY);
    }

    public static int getActivitiesCount() {
        Cursor cursor = getDb().rawQuery("SELECT COUNT(*) FROM whale_calendar_activity", new String[0]);
        // COUNT(*) always returns exactly one row.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public static void updateInfoForWhaleActivity(String id, InfoData infoData) {
        // The id must exist in the database. A missing row gives null here, and the next line then
        // throws.
        WhaleActivity whaleActivityById = getWhaleActivityById(id);
        whaleActivityById.getInfoItem().set(infoData);
        updateWhaleActivityValuesInDb(whaleActivityById);
    }

    /**
     * OnlyThis edits a single occurrence, ThisAndForward edits that occurrence and the later ones,
     * and All covers the whole series. For a delete, All removes the series directly.
     */
    public enum ActivityDaoAction {
        OnlyThis, ThisAndForward, All
    }
}
