/*
 * Activity that starts a timer from a timer info item. It reads the timer data from its intent and
 * asks for confirmation in MessageView with yes and no buttons. On yes, it saves a timer activity
 * that begins now and returns the timer data as its result. Any other answer cancels and closes
 * the activity.
 */
package com.melravel.handicalendar.info;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.data.TimerInfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;

public class TimerInfoView extends RootView {

	private static final int START_TIMER_INFO = 1248;
	private TimerInfoData mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra(TimerHandiInfoClient.INFO_EXTRA_DATA)) {
			mTimer = (TimerInfoData) getIntent().getSerializableExtra(
					TimerHandiInfoClient.INFO_EXTRA_DATA);
		}
		// It asks only on first creation; after a recreation the confirmation screen is already
		// open and its answer still arrives here.
		if (savedInstanceState == null) {
			openMessageView();
		}
	}

	private void openMessageView() {
		final Intent msgViewIntent = new Intent(this, MessageView.class);
		final String message = getApplicationContext().getString(
				R.string.start_timer_info);
		final MessageView.MessageViewData messageViewData;
		// A custom icon is shown by its absolute path; without one, the built-in timer drawable is
		// used.
		if (!StringsUtil.isNullOrEmpty(mTimer.getIconUri())) {
			final String icon = getAbsoluteIconPath(mTimer.getIconUri());
			messageViewData = new MessageView.MessageViewData(message, icon,
					MessageView.TOOLBAR_YES_NO, mTimer.getName());
		} else {
			messageViewData = new MessageView.MessageViewData(message,
					R.drawable.timer_icn, MessageView.TOOLBAR_YES_NO,
					mTimer.getName());
		}

		msgViewIntent.putExtra("messageViewData", messageViewData);

		startActivityForResult(msgViewIntent, START_TIMER_INFO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == START_TIMER_INFO) {
			if (resultCode == RESULT_OK) {
				saveTimer();
				onDone();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	private void saveTimer() {
		final WhaleActivity activity = new WhaleActivity(0, 0);
		final HandiDate start = new HandiDate();
		// The start is the current moment in ms, and the duration is added to it unchanged; for
		// example, a start of 1000 with a duration of 60000 ends at 61000.
		activity.setStartTime(start.getDateTimeInMs());
		activity.setTitle(mTimer.getName());
		final String imagePath = getAbsoluteIconPath(mTimer.getIconUri());
		// Only a non-empty resolved path is set, so timers without an icon leave the icon path
		// unset.
		if (!StringsUtil.isNullOrEmpty(imagePath)) {
			activity.setAbsoluteIconPath(imagePath);
		}
		activity.setAlarmType(ActivityBase.ALARM_ONLY_SOUND);
		final int duration = (int) mTimer.getDuration();
		activity.setDuration(duration);
		activity.setEndTime(activity.getStartTime() + activity.getDuration());
		// Flags the activity as a timer before ActivityDao stores it.
		activity.setTimer(true);
		ActivityDao.addOrUpdateWhaleActivity(activity);
	}

	private void onDone() {
		// After saving, the unchanged timer data is returned as the result.
		HandiInfoCreateData.setInfoDataAsResult(this, mTimer);
		this.finish();
	}

	private static String getAbsoluteIconPath(String relativePath) {
		return PathHandler.relativeOrUriToAbsolute(relativePath);
	}
}
