/*
 * Shows the activity instances that fall within a date range as a list positioned by time. setDate
 * loads the instances from ActivityDao, and updateList turns each one into a container with a
 * start and a clipped duration. It can drop the ones already over, lays overlapping ones out side
 * by side in columns, and notifies the registered observers. getView fills each row through the
 * shared ActivityStyle and tags it with its layout rectangle. The range defaults to today from
 * midnight to the next midnight.
 */
package com.melravel.handicalendar.data;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageLoader;
import com.melravel.handicalendar.util.ActPastDayComparer;
import com.melravel.handicalendar.util.ActTodayAndFutureComparer;
import com.melravel.handicalendar.util.ActivityInstanceHelper;
import com.melravel.handicalendar.util.ActivityStyle;
import com.melravel.handicalendar.util.CategoryUtil;
import com.melravel.handicalendar.util.DefaultActivityStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivitiesByTimeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Observers are kept here rather than in BaseAdapter's own observable, so updateObservers is
     * the only path that reaches them and notifyDataSetChanged would not.
     */
    private List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();
    private List<ActivityInstance> mAllActivities;
    private HandiDate mStartDate;
    private HandiDate mEndDate;
    private List<ActivityContainer> mVisibleActivities;
    /**
     * Grace period: an activity with an alarm still counts as active until three minutes after its
     * end.
     */
    private static final int AMOUNT_OF_MINUTES_VISIBLE_AFTER_ALARM = 3;
    private static final int NO_ACTIVE_ACTIVITIES = -1;
    private ActivityStyle mActivityStyle;
    private boolean mDisplayingPastDay;

    public ActivitiesByTimeAdapter(Context context, boolean showDate) {
        mContext = context;
        mVisibleActivities = new ArrayList<ActivityContainer>();
        mAllActivities = new ArrayList<ActivityInstance>();
        mStartDate = new HandiDate();
        mStartDate.clearTime();
        mEndDate = new HandiDate(mStartDate.getDateTimeInMs());
        mEndDate.addDays(1);
        mActivityStyle = new DefaultActivityStyle().setShowDate(showDate).setImageLoader(new ImageLoader(context));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public int getCount() {
        return mVisibleActivities.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleActivities.get(position).getActivityInstance();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.activity_item_by_time, null);
        }
        final ActivityInstance activity = mVisibleActivities.get(position).getActivityInstance();
        mActivityStyle.setView(view).setFetchedDate(mStartDate).fillFromActivityInstance(activity);
        view.setBackgroundResource(CategoryUtil.getTimePillarBackgroundResourceForActivity(activity));
        view.findViewById(R.id.info_bar).bringToFront();
        view.setTag(R.id.TAG_POSITION, position);
        view.setTag(R.id.TAG_WHOLE_DAY, activity.isFullDay());
        view.setTag(R.id.TAG_RECT, mVisibleActivities.get(position).getRect());
        return view;
    }

    public HandiDate getDate() {
        return mStartDate;
    }

    public void setDate(final HandiDate startDate, final HandiDate endDate) {
        setDate(startDate, endDate, false);
    }

    public void setDate(final HandiDate startDate, final HandiDate endDate, boolean force) {
        // The adapter refetches only when a bound changes or force is set. The list is rebuilt on
        // every call, so a repeat call with the same dates still prunes against the current time
        // and notifies observers.
        if (!startDate.equals(mStartDate) || !endDate.equals(mEndDate) || force) {
            mStartDate = startDate;
            mEndDate = endDate;
            mDisplayingPastDay = startDate.isPastDay();
            fetchActivitiesFromDb();
        }
        updateList();
    }

    /**
     * True when the first active index is anything but 0 on a non-empty list. That includes
     * NO_ACTIVE_ACTIVITIES, when everything has ended.
     */
    private boolean hasExpiredActivities() {
        return getFirstActiveActivity() != 0 && mVisibleActivities.size() > 0;
    }

    /**
     * Returns the first index that is full-day or whose end is still after now, with now moved
     * back three minutes for alarmed activities. Example: at 10:00, an alarmed activity ending at
     * 9:58 is compared against 9:57 and counts as active, while one without an alarm does not.
     */
    public int getFirstActiveActivity() {
        ActivityInstance activity;
        final long currentTime = System.currentTimeMillis();
        long activityTime;
        for (int i = 0; i < mVisibleActivities.size(); i++) {
            activity = mVisibleActivities.get(i).getActivityInstance();
            if (activity.isFullDay()) {
                return i;
            }
            if (ActivityInstanceHelper.hasAlarm(activity)) {
                activityTime = currentTime - AMOUNT_OF_MINUTES_VISIBLE_AFTER_ALARM * HandiDate.MINUTE_IN_MS;
            } else {
                activityTime = currentTime;
            }
            if (activity.getInstanceEndDate() > activityTime) {
                return i;
            }
        }
        return NO_ACTIVE_ACTIVITIES;
    }

    public void updateCurrentItems() {
        updateList();
    }

    private void updateObservers() {
        for (final DataSetObserver observer : mObservers) {
            observer.onChanged();
        }
    }

    /**
     * Rebuilds the visible list from mAllActivities. The start-time order set here is what
     * layoutActivities and the pruning by index rely on.
     */
    private void updateList() {
        mVisibleActivities = new ArrayList<ActivityContainer>();
        // Collections.sort is stable, so instances that this comparer ties, such as two full-day
        // ones, keep the order left by the fetch-time comparer.
        Collections.sort(mAllActivities, new ActivityComparer());
        for (final ActivityInstance ai : mAllActivities) {
            long start = new HandiDate(ai.getInstanceStartDate()).getTimeInMs();
            final long end = new HandiDate(ai.getInstanceEndDate()).getDateTimeInMs();
            long duration;

            final long startDateTimeInMs = new HandiDate(ai.getInstanceStartDate()).getDateTimeInMs();
            // An activity running past the range end is cut there: one from 23:00 to 01:00 the
            // next day, in a range ending at midnight, gets a one-hour duration.
            if (end > mEndDate.getDateTimeInMs()) {
                duration = mEndDate.getDateTimeInMs() - startDateTimeInMs;
            } else {
                duration = end - startDateTimeInMs;
            }
            // An activity begun before the range starts at the range start, with its duration
            // recomputed from its end. Example: one from 22:00 the day before until 02:00 becomes
            // two hours long, replacing the value set above.
            if (startDateTimeInMs < mStartDate.getDateTimeInMs()) {
                start = mStartDate.getTimeInMs();
                duration = end - mStartDate.getDateTimeInMs();
            }
            final ActivityContainer container = new ActivityContainer(start, duration, ai);
            mVisibleActivities.add(container);
        }
        // Ended activities are dropped only when the setting_calendarview_scrollbwd preference is
        // false; it defaults to true.
        if (!displayPassedActivities()) {
            removePassedActivites();
        }
        layoutActivities(mVisibleActivities);
        updateObservers();
    }

    private boolean displayPassedActivities() {
        return HandiPreferences.getBoolean(mContext, R.string.setting_calendarview_scrollbwd, true);
    }

    /**
     * Does nothing on a past day. Otherwise it clears the list when nothing is active, or removes
     * index 0 once for each position before the first active one, because the remaining items
     * shift down after each removal.
     */
    private void removePassedActivites() {
        if (!mDisplayingPastDay && hasExpiredActivities()) {
            if (!hasActiveActivites()) {
                // All activities have expired
                mVisibleActivities.clear();
                return;
            }
            final int firstActive = getFirstActiveActivity();
            for (int i = 0; i < firstActive; i++) {
                mVisibleActivities.remove(0);
            }
        }
    }

    private boolean hasActiveActivites() {
        return getFirstActiveActivity() != NO_ACTIVE_ACTIVITIES;
    }

    private void fetchActivitiesFromDb() {
        mAllActivities = getActivityFromDate(mStartDate.getDateTimeInMs(), mEndDate.getDateTimeInMs(), true,
                mDisplayingPastDay);
    }

    /**
     * Fetches instances between the two times and orders them with the today-and-future comparer
     * or the past-day comparer; updateList later re-sorts them in place.
     */
    private static List<ActivityInstance> getActivityFromDate(final long startDate, final long endDate,
            final boolean includeRecurringActivities, final boolean displayingPastDay) {
        List<ActivityInstance> activities = ActivityDao.getActivityInstancesBetweenDates(startDate, endDate,
                includeRecurringActivities);
        if (!displayingPastDay) {
            Collections.sort(activities, new ActTodayAndFutureComparer());
        } else {
            Collections.sort(activities, new ActPastDayComparer());
        }
        return activities;
    }

    /**
     * Returns true on any difference between the held instances and a fresh fetch, whether in
     * count, in membership by equals, or in exactlyEquals content. Only when nothing differs is
     * the fresh list kept, and the visible list is not rebuilt.
     */
    public boolean checkForNewOrUpdatedActivities(final boolean displayingPastDay) {
        // Check if activity is edited
        final List<ActivityInstance> currentActivities = mAllActivities;
        final List<ActivityInstance> activityFromDate = getActivityFromDate(mStartDate.getDateTimeInMs(),
                mEndDate.getDateTimeInMs(), true, displayingPastDay);
        if (currentActivities.size() != activityFromDate.size()) {
            return true;
        }
        for (ActivityInstance activityInstance : currentActivities) {
            if (!activityFromDate.contains(activityInstance)) {
                return true;
            }
            if (!ActivityInstanceHelper.exactlyEquals(activityInstance,
                    activityFromDate.get(activityFromDate.indexOf(activityInstance)))) {
                return true;
            }
        }
        mAllActivities = activityFromDate;
        return false;
    }

    /**
     * Groups chained overlaps into clusters and packs each cluster into columns. Example: A 9–11,
     * B 10–12 and C 11–13 form one cluster, with A and C in column 0 and B in column 1; a later D
     * 14–15 forms a cluster of its own. Full-day containers get no rectangle here.
     */
    private static void layoutActivities(List<ActivityContainer> activities) {
        // Activities sorted by start time
        List<List<ActivityContainer>> columns = new ArrayList<List<ActivityContainer>>();
        long lastEndTime = 0;

        for (ActivityContainer act : activities) {
            if (act.getActivityInstance().isFullDay()) {
                continue;
            }
            // A new group of activities starts here so pack the activities in
            // the previous group.
            if (act.getStartTime() >= lastEndTime) {
                packActivities(columns);
                columns.clear();
                lastEndTime = 0;
            }

            // Try to place the activity in the first column where it fits.
            boolean placed = false;
            for (List<ActivityContainer> col : columns) {
                // Only the last entry of a column is checked, which depends on the start-time
                // order: in the example, C fits under A because A ends at 11 when C begins.
                if (!isCollision(col.get(col.size() - 1), act)) {
                    col.add(act);
                    placed = true;
                    break;
                }
            }

            // It was not placed so make a new column.
            if (!placed) {
                List<ActivityContainer> col = new ArrayList<ActivityContainer>();
                col.add(act);
                columns.add(col);
            }

            // Remember the latest end time for the columns.
            if (act.getEndTime() > lastEndTime) {
                lastEndTime = act.getEndTime();
            }
        }

        // Pack the last group in columns.
        if (columns.size() > 0) {
            packActivities(columns);
        }
    }

    /**
     * The left edge is the column index over the column count, and the right edge extends across
     * free columns. With two columns, A spans 0 to 0.5 and B spans 0.5 to 1, while D alone spans 0
     * to 1.
     */
    private static void packActivities(List<List<ActivityContainer>> columns) {
        // The total column count
        float totalColumnCount = columns.size();

        int columnIndex = 0;
        // Loop over each column and arrange the activities.
        for (List<ActivityContainer> col : columns) {
            // Loop over each activity and position it in the grid.
            for (ActivityContainer ai : col) {
                // Calculate how much space we have to the left and right.
                float left = ((float) columnIndex) / totalColumnCount;
                float right = ((float) (columnIndex + expandActivity(ai, columnIndex, columns)))
                        / totalColumnCount;

                ai.getRect(left, right);
            }
            columnIndex++;
        }
    }

    /**
     * Counts the columns the activity can span, its own included, stopping at the first column to
     * the right that holds a colliding activity. With no such column, it spans to the last column.
     */
    private static int expandActivity(final ActivityContainer activityToExpand, int index,
            final List<List<ActivityContainer>> columns) {
        int colSpan = 1;

        // Try to expand to the right
        for (int i = index + 1; i < columns.size(); i++) {
            List<ActivityContainer> col = columns.get(i);

            // For each activity in the column.
            for (ActivityContainer ai : col) {
                // Does the given activity collide with the activity that we
                // want to expand?
                if (isCollision(ai, activityToExpand)) {
                    return colSpan;
                }
            }
            colSpan++;
        }

        return colSpan;
    }

    /**
     * Overlap of half-open ranges: an activity that ends exactly when another starts does not
     * collide with it.
     */
    private static boolean isCollision(final ActivityContainer a1, final ActivityContainer a2) {
        return a1.getEndTime() > a2.getStartTime() && a1.getStartTime() < a2.getEndTime();
    }

    /**
     * Pairs an instance with its layout start and duration. mRect stays null until packActivities
     * sets it, and its vertical edges are the raw start and end times.
     */
    private static class ActivityContainer {
        private ActivityInstance mActivityInstance;
        private long mStartTime;
        private RectF mRect;
        private long mDuration;

        ActivityContainer(long startTime, long dur, ActivityInstance ai) {
            mStartTime = startTime;
            mActivityInstance = ai;
            mDuration = dur;
            // Minimum duration is 30 minutes
            final long minDuration = TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES);
            if (mDuration < minDuration) {
                mDuration = minDuration;
            }
        }

        RectF getRect(float left, float right) {
            final float startY = getStartTime();
            final float endY = getEndTime();
            mRect = new RectF(left, startY, right, endY);
            return mRect;
        }

        /**
         * A container that was never packed, such as a full-day one, gets and keeps a full-width
         * rectangle here.
         */
        RectF getRect() {
            if (mRect == null) {
                // No space defined for the activity. Will occupy the whole
                // column.
                return getRect(0, 1);
            }
            return mRect;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getEndTime() {
            return mStartTime + mDuration;
        }

        ActivityInstance getActivityInstance() {
            return mActivityInstance;
        }
    }

    /**
     * Orders full-day instances first, then timed ones by start, and by end when the starts are
     * equal; two full-day instances compare equal.
     */
    private class ActivityComparer implements Comparator<ActivityInstance> {
        @Override
        public int compare(ActivityInstance lhs, ActivityInstance rhs) {
            if (lhs == rhs || lhs.equals(rhs)) {
                return 0;
            } else if (!lhs.isFullDay() && !rhs.isFullDay()) {
                Long left = lhs.getInstanceStartDate();
                Long right = rhs.getInstanceStartDate();
                if (left.compareTo(right) == 0) {
                    Long leftEnd = Long.valueOf(lhs.getInstanceEndDate());
                    Long rightEnd = Long.valueOf(rhs.getInstanceEndDate());
                    return leftEnd.compareTo(rightEnd);
                }
                return (left.compareTo(right));
            } else if (lhs.isFullDay() && !rhs.isFullDay()) {
                return -1;
            } else if (!lhs.isFullDay() && rhs.isFullDay()) {
                return 1;
            } else {
                return 0;
            }

        }
    }
}
