/*
 * Reads and writes calendar activity rows that come from or go to the sync server, with a revision
 * number kept on each row. Incoming items pass through getContentValues and are then inserted into
 * or updated in whale_calendar_activity. After that, setNextAlarm runs and the registered
 * listener, if it is still reachable, is told. Outgoing items are read back by
 * createActivityFromCursor, which reverses the column encoding that getContentValues applies.
 * updateServerRevision stores the revisions the server returns, all inside one transaction.
 */
package com.melravel.handicalendar.calendarbase.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.melravel.handicalendar.calendarbase.DbQuery;
import com.melravel.handicalendar.calendarbase.model.ActivityAvailableFor;
import com.melravel.handicalendar.calendarbase.sync.WhaleActivityItem;
import com.melravel.handicalendar.common.helpers.MelravelSQLDatabase;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.data.genericdata.DataRevisionUpdate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WhaleServerDao extends ActivityDao {

    /**
     * Held weakly so the listener can still be garbage-collected. Notifications are skipped after
     * removeSyncListener nulls the field and also after the referent has been cleared.
     */
    private static WeakReference<ActivitySyncListener> mListener;

    public interface ActivitySyncListener {
        void activityUpdated();
    }

    /**
     * Binds each new revision and id into one compiled update and runs every statement in a single
     * transaction, so an exception commits none of them. Returns true when at least one statement
     * ran, so an empty list returns false and touches no row.
     */
    public static boolean updateServerRevision(List<DataRevisionUpdate> revisions) {
        boolean activitiesUpdated = false;
        MelravelSQLDatabase db = getDb();
        try {
            db.beginTransaction();
            MelravelSQLDatabase.MelravelSQLStatement statement = db.compileStatement(DbQuery.UPDATE_ACTIVITIY_REVISION);
            for (DataRevisionUpdate revision : revisions) {
                statement.bindLong(1, revision.getNewRevision());
                statement.bindString(2, revision.getId());
                statement.execute();
                activitiesUpdated = true;
            }
            // Must come before endTransaction in the finally block. If an execute throws, this
            // line is skipped and the transaction is rolled back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return activitiesUpdated;
    }

    public static long getCurrentRevision() {
        return simpleLongQuery(DbQuery.LAST_WHALE_REVISION, new String[0]);
    }

    public static List<WhaleActivityItem> getUnsyncedActivities() {
        return getActivitiesFromQuery(DbQuery.UNSYNCED_ACTIVITIES);
    }

    public static void addOrUpdateActivityItemFromServer(final WhaleActivityItem whaleActivityItem) {
        // An item without an id is never looked up and always takes the insert path.
        final boolean isInDb = whaleActivityItem.getId() != null && isActivityItemInDb(whaleActivityItem);
        final ContentValues contentValues = getContentValues(whaleActivityItem);
        // getContentValues leaves revision out, so it is added here from the server item.
        contentValues.put("revision", whaleActivityItem.getRevision());
        if (isInDb) {
            getDb().update("whale_calendar_activity", contentValues, "id = ?", new String[]{whaleActivityItem.getId()});
        } else {
            getDb().insert("whale_calendar_activity", null, contentValues);
        }

        // Called after each insert or update and before the listener is notified.
        setNextAlarm();

        if (mListener != null && mListener.get() != null) {
            mListener.get().activityUpdated();
        }
    }

    public static void setSyncListener(ActivitySyncListener listener) {
        mListener = new WeakReference<>(listener);
    }

    public static void removeSyncListener() {
        mListener = null;
    }

    private static boolean isActivityItemInDb(final WhaleActivityItem activity) {
        return existsInDbQuery(DbQuery.ACTIVITY_EXISTS_IN_DB, new String[]{activity.getId()});
    }

    /**
     * Runs the raw query and builds one item per row, in cursor order; an empty result gives an
     * empty list. Every item's revision time is set to the current wall-clock time, not to a value
     * from the row.
     */
    private static List<WhaleActivityItem> getActivitiesFromQuery(final String query, final String... selectionArgs) {
        final Cursor cursor = getDb().rawQuery(query, selectionArgs);
        final List<WhaleActivityItem> activities = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                final WhaleActivityItem activity = createActivityFromCursor(cursor);
                activity.setRevisionTime(System.currentTimeMillis());
                activities.add(activity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return activities;
    }

    /**
     * Maps one cursor row to an item. Required columns use getColumnIndexOrThrow and raise
     * IllegalArgumentException when absent, while category, info_data and extras are read only if
     * the query selected them. An integer flag is true only when it is exactly 1, and a null or
     * empty icon or file_id becomes "".
     */
    private static WhaleActivityItem createActivityFromCursor(final Cursor cursor) {
        final WhaleActivityItem activity = new WhaleActivityItem();
        activity.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        activity.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        final String iconName = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        activity.setIcon(TextUtils.isEmpty(iconName) ? "" : iconName);
        final String fileId = cursor.getString(cursor.getColumnIndexOrThrow("file_id"));
        activity.setIconFileId(TextUtils.isEmpty(fileId) ? "" : fileId);
        activity.setSeriesId(cursor.getString(cursor.getColumnIndexOrThrow("series_id")));
        activity.setTimezone(cursor.getString(cursor.getColumnIndexOrThrow("timezone")));
        activity.setFullDay(cursor.getInt(cursor.getColumnIndexOrThrow("full_day")) == 1);
        activity.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) == 1);
        activity.setCheckable(cursor.getInt(cursor.getColumnIndexOrThrow("checkable")) == 1);
        activity.setRemoveAfter(cursor.getInt(cursor.getColumnIndexOrThrow("delete_after")) == 1);
        activity.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
        activity.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
        activity.setRevision(cursor.getLong(cursor.getColumnIndexOrThrow("revision")));

        activity.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
        activity.setAlarmType(cursor.getInt(cursor.getColumnIndexOrThrow("alarm")));
        activity.setRecurrentType(cursor.getInt(cursor.getColumnIndexOrThrow("recurrent_type")));
        activity.setRecurrentData(cursor.getInt(cursor.getColumnIndexOrThrow("recurrent_data")));

        if (cursor.getColumnIndex("category") != -1) {
            activity.setCategory(cursor.getInt(cursor.getColumnIndexOrThrow("category")));
        }

        // The blob is Base64-encoded without line breaks. getContentValues decodes with the same
        // flag, so a blob written there comes back as the same string.
        final byte[] signedOffDatesBinary = cursor.getBlob(cursor.getColumnIndexOrThrow("signed_off_dates"));
        if (signedOffDatesBinary != null) {
            activity.setSignedOffDates(Base64.encodeToString(signedOffDatesBinary, Base64.NO_WRAP));
        }
        final int infoItemColumnIndex = cursor.getColumnIndex("info_data");
        if (infoItemColumnIndex != -1) {
            final String infoItemJson = cursor.getString(infoItemColumnIndex);
            // The stored JSON text is turned into bytes with the platform default charset and then
            // Base64-encoded, mirroring the decode in getContentValues. A null column stays null.
            final String infoItemBase64 = infoItemJson == null ? null : Base64.encodeToString(infoItemJson.getBytes(), Base64.NO_WRAP);
            activity.setInfoItem(infoItemBase64);
        }
        activity.setReminderBefore(cursor.getString(cursor.getColumnIndexOrThrow("reminder_before")));
        final int extrasColumnIndex = cursor.getColumnIndex("extras");
        if (extrasColumnIndex != -1) {
            activity.setExtras(cursor.getString(extrasColumnIndex));
        }

        // The flag and the stored exemption text pass through ActivityAvailableFor, which turns
        // the exemptions into the list form the item holds.
        final boolean isSecret = cursor.getInt(cursor.getColumnIndexOrThrow("secret")) == 1;
        final String secretExemptions = cursor.getString(cursor.getColumnIndexOrThrow("secret_exemptions"));
        final ActivityAvailableFor availableFor = new ActivityAvailableFor(isSecret, ActivityAvailableFor.transformSecretExemptions(secretExemptions));
        activity.setSecret(availableFor.isSecret());
        activity.setSecretExemptions(availableFor.getSecretExemptionsAsList());
        return activity;
    }

    /**
     * Builds the column values for one server item. Each row written this way is marked as not
     * modified and not a timer, and is assigned the owner id from ConfigSettings. Booleans are put
     * as ContentValues booleans, which match the == 1 checks on read.
     */
    private static ContentValues getContentValues(WhaleActivityItem activity) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("modified", false);
        contentValues.put("is_timer", false);
        contentValues.put("calendar_id", ConfigSettings.WHALE_OWNER_ID.get());
        contentValues.put("id", activity.getId());
        contentValues.put("title", activity.getTitle());
        // Lower-casing uses the device default locale. A null or empty title stores null rather
        // than "".
        contentValues.put("title_lower_case", TextUtils.isEmpty(activity.getTitle()) ? null : activity.getTitle().toLowerCase(Locale.getDefault()));
        contentValues.put("icon", activity.getIcon());
        contentValues.put("file_id", activity.getIconFileId());
        contentValues.put("series_id", activity.getSeriesId());
        contentValues.put("timezone", activity.getTimezone());
        contentValues.put("full_day", activity.isFullDay());
        contentValues.put("deleted", activity.isDeleted());
        contentValues.put("checkable", activity.isCheckable());
        contentValues.put("delete_after", activity.isRemoveAfter());
        contentValues.put("start_time", activity.getStartTime());
        contentValues.put("end_time", activity.getEndTime());
        contentValues.put("duration", activity.getDuration());
        contentValues.put("alarm", activity.getAlarmType());
        contentValues.put("recurrent_type", activity.getRecurrentType());
        contentValues.put("recurrent_data", activity.getRecurrentData());
        final byte[] signedOffDatesBinary = activity.getSignedOffDates() != null ? Base64.decode(activity.getSignedOffDates(), Base64.NO_WRAP) : null;
        // Signed-off dates are kept only for checkable items; for any other item the column is
        // written as null even if the server sent data.
        contentValues.put("signed_off_dates", activity.isCheckable() ? signedOffDatesBinary : null);
        // The Base64 text from the item is decoded back to the JSON string stored in info_data.
        final String infoItemJson = activity.getInfoItem() != null ? new String(Base64.decode(activity.getInfoItem(), Base64.NO_WRAP)) : null;
        contentValues.put("info_data", infoItemJson);
        contentValues.put("reminder_before", activity.getReminderBefore());
        contentValues.put("extras", activity.getExtras());
        contentValues.put("category", activity.getCategory());

        final ActivityAvailableFor availableFor = new ActivityAvailableFor(activity.isSecret(), activity.getSecretExemptions());
        contentValues.put("secret", availableFor.isSecret());
        // Exemptions are stored comma-separated and read back through
        // ActivityAvailableFor.transformSecretExemptions.
        contentValues.put("secret_exemptions", availableFor.getSecretExemptionsAsCommaSeparated());

        return contentValues;
    }

}
