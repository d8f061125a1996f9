/*
 * Binds one ActivityInstance to a calendar row view: the chained setters store the view, image
 * loader, date flag and displayed day, and fillFromActivityInstance then writes icon, title, time
 * labels, status icons and text colors into that view's children. Every step finds its widgets
 * through mStyledView and reads preferences and resources through its context, so setView must be
 * called before filling. The status-icon steps share two flags: hasItemInBar, which decides
 * whether the info bar is shown, and mAlarmIconRemoved, which the reminder step sets and the alarm
 * step reads. Text colors depend on the displayed day relative to now.
 */
package com.melravel.handicalendar.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageLoader;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;

import java.util.TimeZone;

public class DefaultActivityStyle implements ActivityStyle {

	/**
	 * Positions in the array made by splitting the time label on "-": a timed label like "09:00 -
	 * 10:30" yields the start part at 0 and the end part at 1.
	 */
	public static final int START_TIME_LABEL_INDEX = 0;
	public static final int END_TIME_LABEL_INDEX = 1;
	private static final String TIME_FORMATTER = "HH:mm";
	private View mStyledView;
	private boolean mShowDate;
	private boolean mTriggeredAlarm;
	/**
	 * Set by setReminderIcon for a checkable, not signed-off activity whose end has passed;
	 * setAlarmIcon then hides the alarm icon, so the reminder step must run first.
	 */
	private boolean mAlarmIconRemoved;
	private ImageLoader mImageLoader;
	/**
	 * The day the row is shown for; while null, adjustTextColors leaves all text colors unchanged.
	 */
	private HandiDate mFetchedDate = null;
	/**
	 * Set to true by the info, reminder, alarm and confirm steps and read only by
	 * setVisibilityOfItemBar.
	 */
	private boolean hasItemInBar;
	/**
	 * Milliseconds for one fade from opaque to transparent; with reverse repeat, one full blink
	 * takes 1000 ms.
	 */
	private static final int BLINK_DURATION = 500;
	
	/**
	 * The order matters: setReminderIcon must precede setAlarmIcon because of mAlarmIconRemoved,
	 * and setVisibilityOfItemBar must follow every step that can set hasItemInBar.
	 */
	@Override
	public void fillFromActivityInstance(ActivityInstance instance) {

		setIcon(instance);
		setText(instance);
		setTime(instance);

		setInfoIcon(instance);
		setTimeZoneTime(instance);
		setReminderIcon(instance);
		setAlarmIcon(instance);
		setConfirmedIcon(instance);
		setVisibilityIcon(instance);
		setVisibilityOfItemBar();
                           
		adjustTextColors(instance);
	}

	@Override
	public DefaultActivityStyle setImageLoader(ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
		return this;
	}

	@Override
	public DefaultActivityStyle setShowDate(boolean showDate) {
		this.mShowDate = showDate;
		return this;
	}
	
	@Override
	public DefaultActivityStyle setFetchedDate(HandiDate fetchedDate) {
		this.mFetchedDate = fetchedDate;
		return this;
	}

	@Override
	public DefaultActivityStyle setView(View view) {
		this.mStyledView = view;
		return this;
	}

	protected View getView() {
		return mStyledView;
	}

	/**
	 * A displayed day that is neither past nor future is treated as today, which is the only case
	 * that compares the activity's own times with the current moment.
	 */
	protected void adjustTextColors(ActivityInstance instance) {
		if(mFetchedDate != null){
			if(mFetchedDate.isPastDay()){
				adjustTextColorsForPastDay(instance);
            } else if (mFetchedDate.isInTheFuture()) {
                adjustTextColorsForFutureDay(instance);
            } else {
                adjustTextColorsForToDay(instance);
            }
        }
    }

	/**
	 * Everything turns gray first so the multi-day case below only has to restore black on the
	 * title and end time; the start time stays gray.
	 */
	private void adjustTextColorsForPastDay(ActivityInstance instance) {
		TextView title = (TextView) mStyledView.findViewById(R.id.title);
		TextView startTime = (TextView) mStyledView.findViewById(R.id.start_time);
		TextView endTime = (TextView) mStyledView.findViewById(R.id.end_time);

		HandiDate now = new HandiDate();

		title.setTextColor(Color.GRAY);
		startTime.setTextColor(Color.GRAY);
		endTime.setTextColor(Color.GRAY);
		
		HandiDate startDate = new HandiDate(instance.getInstanceStartDate());
		// a multi-day activity that has not ended yet keeps its title and end time black
		if(!startDate.isAtSameDayAs(instance.getInstanceEndDate())
				&& instance.getInstanceEndDate() > now.getDateTimeInMs()){
			endTime.setTextColor(Color.BLACK);
			title.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Example: an activity running Monday to Wednesday shown on Tuesday keeps a black title and
	 * end time but a gray start time.
	 */
	private void adjustTextColorsForFutureDay(ActivityInstance instance) {
		TextView title = (TextView) mStyledView.findViewById(R.id.title);
		TextView startTime = (TextView) mStyledView.findViewById(R.id.start_time);
		TextView endTime = (TextView) mStyledView.findViewById(R.id.end_time);

		title.setTextColor(Color.BLACK);
		startTime.setTextColor(Color.BLACK);
		endTime.setTextColor(Color.BLACK);
		HandiDate timeStartActivity = new HandiDate(instance.getInstanceStartDate());
		
		// the activity stretches over multiple days
		if (!timeStartActivity.isAtSameDayAs(instance.getInstanceEndDate())) {
			// if the activity starts at another day, its start time is shown in gray
			if (!timeStartActivity.isAtSameDayAs(mFetchedDate
					.getDateTimeInMs())) {
				startTime.setTextColor(Color.GRAY);
			}
		}
	}

	/**
	 * Three cases: a timed activity that has ended is all gray; one that has started but not ended
	 * has a gray start and black end, with the title gray only when the list-time setting is off;
	 * anything else, including every full-day activity, is all black.
	 */
	private void adjustTextColorsForToDay(ActivityInstance instance) {
		// Defaults to true when the preference was never stored.
		boolean listTimeSetting = new HandiPreferences(getContext()).getBoolean(R.string.setting_calendarview_listtime, true);
        TextView title = (TextView) mStyledView.findViewById(R.id.title);
        TextView startTime = (TextView) mStyledView.findViewById(R.id.start_time);
        TextView endTime = (TextView) mStyledView.findViewById(R.id.end_time);

		HandiDate now = new HandiDate();
        
		if (instance.getInstanceEndDate() <= now.getDateTimeInMs() && !instance.isFullDay()) {
			title.setTextColor(Color.GRAY);
			startTime.setTextColor(Color.GRAY);
			endTime.setTextColor(Color.GRAY);

		} else if (instance.getInstanceStartDate() <= now.getDateTimeInMs() && !instance.isFullDay()) {
			startTime.setTextColor(Color.GRAY);
			endTime.setTextColor(Color.BLACK);
			if (!listTimeSetting) {
				title.setTextColor(Color.GRAY);
			} else {
				title.setTextColor(Color.BLACK);
			}
		} else {
			title.setTextColor(Color.BLACK);
			startTime.setTextColor(Color.BLACK);
			endTime.setTextColor(Color.BLACK);
		}
		
	}

	protected Context getContext() {
		return mStyledView.getContext();

	}

	/**
	 * @return the mTriggeredAlarm
	 */
	protected boolean isTriggeredAlarm() {
		return mTriggeredAlarm;
	}

	/**
	 * @param triggeredAlarm
	 *            the mTriggeredAlarm to set
	 */
	protected void setTriggeredAlarm(boolean triggeredAlarm) {
		this.mTriggeredAlarm = triggeredAlarm;
	}

	/**
	 * With no loader the thumbnail is decoded synchronously, and the view is shown only when
	 * decoding returns a bitmap; with a loader, the load is handed to mImageLoader.
	 */
	private void setIcon(ActivityInstance instance) {
		ImageView imageView = (ImageView) mStyledView.findViewById(R.id.icon);

		if (!TextUtils.isEmpty(instance.getIcon())) {
			if (mImageLoader == null) {
				Bitmap bmp = ImageUtil.getThumbnail(instance.getIcon(),
						getContext());
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
					imageView.setVisibility(View.VISIBLE);
				}
			} else {
				mImageLoader.loadImage(imageView, instance.getIcon());
			}
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	private void setText(ActivityInstance instance) {
		// When the preference is off the title is removed from layout with GONE rather than
		// emptied.
		boolean listTextSetting = new HandiPreferences(getContext()).getBoolean(R.string.setting_calendarview_listtext, true);
		TextView text = (TextView) mStyledView.findViewById(R.id.title);
		if (listTextSetting) {
			text.setVisibility(View.VISIBLE);
			text.setText(instance.getTitle());
		} else {
			text.setVisibility(View.GONE);
		}
	}

	/**
	 * When the time preference is off all three time views become INVISIBLE, so they still reserve
	 * their space in the row.
	 */
	private void setTime(ActivityInstance instance) {

		if (new HandiPreferences(getContext()).getBoolean(R.string.setting_calendarview_listtime, true)) {
			((TextView) mStyledView.findViewById(R.id.start_time)).setVisibility(View.VISIBLE);
			String[] times = getSplitTimeLabel(instance);
			((TextView) mStyledView.findViewById(R.id.start_time)).setText(times[START_TIME_LABEL_INDEX]);
			// A full-day label holds no "-", so it splits into one element: the end time is
			// emptied and the hyphen hidden.
			if (times.length > 1) {
				((TextView) mStyledView.findViewById(R.id.end_time)).setVisibility(View.VISIBLE);
				((TextView) mStyledView.findViewById(R.id.end_time)).setText(times[END_TIME_LABEL_INDEX]);
				((TextView) mStyledView.findViewById(R.id.time_hyphens)).setVisibility(View.VISIBLE);
			}else {
				((TextView) mStyledView.findViewById(R.id.end_time)).setText("");
				((TextView) mStyledView.findViewById(R.id.time_hyphens)).setVisibility(View.GONE);
	 		}
		} else {
			((TextView) mStyledView.findViewById(R.id.start_time))
					.setVisibility(View.INVISIBLE);
			((TextView) mStyledView.findViewById(R.id.end_time))
					.setVisibility(View.INVISIBLE);
			((TextView) mStyledView.findViewById(R.id.time_hyphens))
					.setVisibility(View.INVISIBLE);
		}
	}

	private void setInfoIcon(ActivityInstance instance) {
		ImageView infoIcon = (ImageView) mStyledView.findViewById(R.id.info);
		if (instance.hasInfoItem()) {
			hasItemInBar = true;
			infoIcon.setImageResource(R.drawable.activityinfo);
			infoIcon.setVisibility(View.VISIBLE);
		} else {
			infoIcon.setVisibility(View.GONE);
		}

	}

	/**
	 * The zone time is hidden for full-day activities or when the zone IDs match; different IDs
	 * that give the same offset at this moment are hidden too.
	 */
	private void setTimeZoneTime(ActivityInstance instance) {
		// set timezone.
		if (instance.isFullDay() || instance.getTimezone().equals(TimeZone.getDefault().getID())) {
			((TextView) mStyledView.findViewById(R.id.tz_time)).setVisibility(View.GONE);

		} else {
			long now = System.currentTimeMillis();
			// Offsets are compared at the current instant, so they reflect daylight saving in
			// effect now rather than at the activity's own time.
			boolean offsetsDiffer = TimeZone.getDefault().getOffset(now) != TimeZone.getTimeZone(instance.getTimezone()).getOffset(now);

			if (offsetsDiffer) {
				((TextView) mStyledView.findViewById(R.id.tz_time)).setVisibility(View.VISIBLE);
				// Formatted in the activity's own zone without a date prefix, then wrapped in
				// parentheses after two spaces.
				String time = getTimeLabel(instance, false, instance.getTimezone());
				((TextView) mStyledView.findViewById(R.id.tz_time)).setText("  (" + time + ")");

			} else {
				((TextView) mStyledView.findViewById(R.id.tz_time)).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Full-day and signed-off activities show neither icon nor text; every other activity sets
	 * hasItemInBar even when it ends up with no reminder.
	 */
	private void setReminderIcon(ActivityInstance instance) {
		ImageView reminder = (ImageView) mStyledView.findViewById(R.id.reminder);
		TextView reminderText = (TextView) mStyledView.findViewById(R.id.reminder_text);

		if(instance.isFullDay() || instance.isSignedOff()){
            reminder.setVisibility(View.GONE);
            reminderText.setVisibility(View.GONE);
            return;
        }
		
		int iconId;
		String text;
		hasItemInBar = true;

		int alarmTime = getReminder(instance);
		if (alarmTime > 0) {
			// A reminder on an ended, unconfirmed checkable activity switches to the after-end
			// icon and suppresses the alarm icon later in the same fill.
			if(instance.isCheckable()&& !instance.isSignedOff()
				&& instance.getInstanceEndDate() <= System.currentTimeMillis()){
                iconId = R.drawable.alarm_reminder_after_small;
                mAlarmIconRemoved = true;
            } else {
                iconId = R.drawable.alarm_reminder_small;
            } 
			text = getReminderText(alarmTime);
			reminder.setImageResource(iconId);
			reminder.setVisibility(View.VISIBLE);
			// Clearing the flag here makes handleAnimation in setAlarmIcon stop the alarm icon
			// from blinking.
			setTriggeredAlarm(false);
		} else {
			reminder.setVisibility(View.GONE);
			text = "";
		}

		if (!StringsUtil.isNullOrEmpty(text)) {
			reminderText.setText(text);
			reminderText.setVisibility(View.VISIBLE);
		} else {
			reminderText.setVisibility(View.GONE);
		}
	}

	/**
	 * Icon priority: sound with vibration, then sound, then vibration, then silent, then no alarm.
	 */
	private void setAlarmIcon(ActivityInstance instance) {
		ImageView alarm = (ImageView) mStyledView.findViewById(R.id.alarm);
		if (instance.isFullDay() || instance.isSignedOff() || mAlarmIconRemoved) {
			alarm.setVisibility(View.GONE);
			return;
		}
		hasItemInBar = true;

        boolean hasSoundAlarm = ActivityInstanceHelper.hasSoundAlarm(instance);
		boolean hasVibrateAlarm = ActivityInstanceHelper
				.hasVibrateAlarm(instance);
		boolean isSilentAlarm = ActivityInstanceHelper
				.isSilentAlarm(instance);
		int iconId;
        if (hasSoundAlarm && hasVibrateAlarm) {
			iconId = R.drawable.alarm_sound_vibrate_small;
		} else if (hasSoundAlarm) {
			iconId = R.drawable.alarm_sound_small;
		} else if (hasVibrateAlarm) {
			iconId = R.drawable.alarm_vibrate_small;
		} else if (isSilentAlarm) {
			iconId = R.drawable.alarm_silent_small;
		} else {
			iconId = R.drawable.alarm_no_alarm_small;
		}

		alarm.setImageResource(iconId);
		alarm.setVisibility(View.VISIBLE);
		handleAnimation(alarm);
	}

	/**
	 * A checkable activity takes precedence over a timer, so one that is both shows the confirm
	 * state.
	 */
	private void setConfirmedIcon(ActivityInstance instance) {
		final ImageView confirmed = (ImageView) mStyledView.findViewById(R.id.confirm);

		if (instance.isCheckable()) {
			hasItemInBar = true;
			confirmed.setVisibility(View.VISIBLE);
			if (instance.isSignedOff()) {
				confirmed.setImageResource(R.drawable.confirmed_small);
			} else {
				confirmed.setImageResource(R.drawable.not_confirmed_small);
			}
		} else if(instance.isTimer()){
			hasItemInBar = true;
			confirmed.setVisibility(View.VISIBLE);
			confirmed.setImageResource(R.drawable.timer_small);
		}else {
			confirmed.setVisibility(View.GONE);
		}

	}

	/**
	 * Any availability type other than the two listed gets the unlocked icon.
	 */
	private void setVisibilityIcon(ActivityInstance instance) {
		ImageView visibility = (ImageView) mStyledView.findViewById(R.id.visibility);
		int iconId;
		switch (instance.getAvailableFor().getType()) {
			case SELECTED_SUPPORT_PERSONS:
				iconId = R.drawable.selected_small;
				break;
			case ONLY_ME:
				iconId = R.drawable.lock_small;
				break;
			default:
				iconId = R.drawable.unlock_small;
		}
		
		visibility.setImageResource(iconId);
		visibility.setVisibility(View.VISIBLE);
	}

	private void setVisibilityOfItemBar() {
		if (hasItemInBar) {
			mStyledView.findViewById(R.id.info_bar).setVisibility(View.VISIBLE);
		} else {
			mStyledView.findViewById(R.id.info_bar).setVisibility(View.GONE);
		}
	}

	/**
	 * Walks the reminder offsets in stored order and returns the first one whose alarm time is not
	 * yet reached by now.isEarlierThan; with zero difference, a 10:00 start and a 900000 ms offset
	 * give a 09:45 alarm time. If none qualifies, an ended, unconfirmed checkable activity returns
	 * 1 and everything else returns 0.
	 */
	private int getReminder(ActivityInstance activityInstance) {
        HandiDate now = new HandiDate();
        int intervalInMs = getReminderDifference();
        for (int i = 0; i < activityInstance.getRemindersBefore().getAlarmTimesBefore().size(); i++) {
			Integer time = activityInstance.getRemindersBefore().getAlarmTimesBefore().get(i);
            long alarmTime = activityInstance.getInstanceStartDate() - time + intervalInMs;
            if(now.isEarlierThan(alarmTime)){
                return time;
            }
        }

		if(activityInstance.isCheckable() && !activityInstance.isSignedOff()
				&& activityInstance.getInstanceEndDate() + intervalInMs <= now.getDateTimeInMs()){
			return 1;
		}

        return 0;

	}

	/**
	 * Added to every alarm time in getReminder; returns 0 here, so alarm times are unshifted
	 * unless a subclass overrides it.
	 */
	protected int getReminderDifference() {
        return 0;
    }

	/**
	 * reminder_names_short and reminder_values are read as parallel arrays by index; a time with
	 * no matching value yields an empty string, and the TypedArray is recycled on both exits.
	 */
	private String getReminderText(int time) {
		if (time == 0) {
			return "";
		}

		TypedArray ta = getContext().getResources().obtainTypedArray(
				R.array.reminder_names_short);
		int[] values = getContext().getResources().getIntArray(
				R.array.reminder_values);

		for (int i = 0; i < ta.length(); i++) {
			int resId = ta.getResourceId(i, -1);

			if (time == values[i]) {
				ta.recycle();
				return getContext().getString(resId);
			}
		}
        ta.recycle();
        return "";
	}

	private String[] getSplitTimeLabel(ActivityInstance instance) {
		// Uses the device's default zone and the mShowDate flag, unlike the zone label, which
		// passes the activity's zone and no date.
		return getTimeLabel(instance, mShowDate, TimeZone.getDefault().getID())
				.split("-");
	}

	/**
	 * The date prefix appears only when showDate is set and the start is not today, in year format
	 * when the start is in another year. Full-day activities get the all-day text; otherwise the
	 * start time, plus " - " and the end when they differ, is formatted in the given zone with the
	 * system's 12- or 24-hour choice.
	 */
	private String getTimeLabel(ActivityInstance instance, boolean showDate,
			String currentTimeZone) {
		StringBuilder timeLabel = new StringBuilder();
		HandiDate startDate = new HandiDate(instance.getInstanceStartDate());
		if (showDate && !startDate.isToday()) {
			if (startDate.isThisYear()) {
				timeLabel.append(startDate.format(getContext().getString(
						R.string.short_date_formatter)));
				timeLabel.append(" ");
			} else {
				timeLabel.append(startDate.format(getContext().getString(
						R.string.year_date_formatter)));
				timeLabel.append(" ");
			}
		}
		if (instance.isFullDay()) {
			timeLabel.append(getContext().getString(R.string.allday));
		} else {
			long start = instance.getInstanceStartDate();
			long end = instance.getInstanceEndDate();

			String timeformat = DateFormat.is24HourFormat(RootProject
					.getContext()) ? getContext().getString(
					R.string.time_format) : getContext().getString(
					R.string.format_am_pm);

			timeLabel.append(new HandiDate(start, TimeZone
					.getTimeZone(currentTimeZone)).format(timeformat));
			if (end != start) {
				timeLabel.append(" - ");
				timeLabel.append(new HandiDate(end, TimeZone
						.getTimeZone(currentTimeZone)).format(timeformat));
			}
		}

		return timeLabel.toString();
	}

	private void handleAnimation(View view) {
		if (isTriggeredAlarm()) {
			// Fades from fully opaque to fully transparent and back forever, producing a blink.
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(BLINK_DURATION);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			view.startAnimation(anim);
		} else {
			// Stops any animation still running on the view, so a non-triggered alarm icon stays
			// steady.
			view.clearAnimation();
		}
	}
}
