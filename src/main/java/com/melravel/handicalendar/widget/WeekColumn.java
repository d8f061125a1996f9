/*
 * Draws one day of a week view as a vertical column in which each added activity becomes a
 * full-width block, placed by its start offset and scaled so the view's height spans one day, with
 * thin lines at fixed hours on top. The column's state picks the colors: a past day gets a gray
 * background and black blocks, a future day gets blue blocks, and today colors each block by
 * whether it ends after the current time. A touch down inside a block opens a screen for that
 * activity. Block rectangles exist only after onDraw has computed them, so touches before the
 * first draw match nothing.
 */
package com.melravel.handicalendar.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.melravel.handicalendar.calendar.ActivityView;
import com.melravel.handicalendar.calendar.HolidayActivityView;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.ActivityContainer;

import java.util.ArrayList;
import java.util.List;

public class WeekColumn extends View {
	private final static int COLOR_BACKGROUND_PAST_DAYS = 0xffCCCCCC;
	private final static int COLOR_PAST_ACTIVITIES = 0xFF000000;
	private final static int COLOR_FUTURE_ACTIVITY = 0xFF0000FF;

	/**
	 * Held as a double so the pixels-per-millisecond ratio in onDraw is a floating-point division.
	 */
	private final static double ONE_DAY_IN_MS = HandiDate.DAY_IN_MS;

	/**
	 * Any state other than the two preceding values falls into onDraw's default branch, the same
	 * one today uses.
	 */
	public static final int DAY_IS_IN_FUTURE = -1;
	public static final int DAY_HAS_OCCURRED = 0;
	public static final int DAY_IS_TODAY = 1;
	
	private List<ActivityData> mActivities = new ArrayList<ActivityData>();
	private int mState;
	private Activity mActivity;
	
	/**
	 * Offsets in milliseconds from the top of the column, each drawn as a one-pixel line.
	 */
	private final static int[] EXTRA_HOUR_LINES = {
		6 * HandiDate.HOUR_IN_MS,
		10 * HandiDate.HOUR_IN_MS,
		18 * HandiDate.HOUR_IN_MS,
		23 * HandiDate.HOUR_IN_MS,
	};

	public WeekColumn(Context context, int state) {
		super(context);
		mState = state;
		mActivity = (Activity) context;
	}
	
	/**
	 * The second argument is kept as the block's length, not as an end time, and is raised to 30
	 * minutes if shorter.
	 */
	public void addActivity(long start, long end, ActivityContainer activityContainer){
		mActivities.add(new ActivityData(start, end, activityContainer));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		// Pixels per millisecond: a 1440 px tall column gives 1440 / 86,400,000, so one hour maps
		// to 60 px.
		double ratio = getMeasuredHeight() / ONE_DAY_IN_MS;
		Paint p = new Paint();
		long currentTime = 0;
		
		switch (mState) {
		case DAY_HAS_OCCURRED:
			p.setColor(COLOR_PAST_ACTIVITIES);
			canvas.drawColor(COLOR_BACKGROUND_PAST_DAYS);
			break;
		case DAY_IS_IN_FUTURE:
			p.setColor(COLOR_FUTURE_ACTIVITY);
			break;
		default:
			p.setColor(COLOR_PAST_ACTIVITIES);
			// Read only on today's column, where each block's end is compared with it.
			currentTime = new HandiDate().getTimeInMs();
			break;
		}
		
		for (ActivityData activityData : mActivities){
			// On today's column the paint is set for each activity, from its own end time.
			if (mState == DAY_IS_TODAY)
				p.setColor(activityData.getEndTime() > currentTime ? COLOR_FUTURE_ACTIVITY : COLOR_PAST_ACTIVITIES);
			// The rectangle is built on the first draw and cached, so later draws return the same
			// one even if width or height has changed.
			canvas.drawRect(activityData.getRect(width, ratio), p);
		}
		
		p.setColor(COLOR_PAST_ACTIVITIES);
		
		for (int i = 0; i < EXTRA_HOUR_LINES.length; ++i){
			// With a 1440 px column, the 6-hour line lands at y = 360.
			int lineAt = (int)(ratio * EXTRA_HOUR_LINES[i]);
			Rect rect = new Rect(0, lineAt, width, lineAt + 1);
			canvas.drawRect(rect, p);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		// Only the initial press is handled, and every block containing the point starts its own
		// screen, so overlapping blocks open several.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			for (ActivityData activityData : mActivities){
				// The no-argument getter returns null until the block has been drawn once.
				Rect rect = activityData.getRect();
				if (rect != null && rect.contains((int)x, (int)y)){
					ActivityContainer container = activityData.getActivityContainer();
					if (container.isHolidayActivity()){
						Intent activityIntent = new Intent(getContext(), HolidayActivityView.class);
						activityIntent.putExtra("se.melravel.handicalendar.HolidayActivityView.ACTIVITY_TO_DISPLAY", container.getHolidayActivity());
						mActivity.startActivity(activityIntent);
					}else{
						Intent activityIntent = new Intent(getContext(), ActivityView.class);
						activityIntent.putExtra("se.melravel.handicalendar.BaseActivityView.ACTIVITY_TO_DISPLAY", container.getActivityInstance());
						mActivity.startActivity(activityIntent);
					}
				}
			}
		}
		
		// Every event is consumed, so the gesture stays with this view.
		return true;
	}
	
	private static class ActivityData {
		private long mStartTime;
		private long mDuration;
		private Rect mRect;
		private ActivityContainer mActivityContainer;
		
		public ActivityData(long startTime, long duration, ActivityContainer activityContainer){
			mStartTime = startTime;
			mActivityContainer = activityContainer;
			
			// Make sure short activities are visible (at least 30 minutes high)
			mDuration = duration;
			// 30 minutes in milliseconds; a 10-minute activity is drawn and hit-tested as 30
			// minutes tall.
			if (mDuration < 1000 * 60 * 30)
				mDuration = 1000 * 60 * 30;
		}
		
		public Rect getRect(int width, double ratio){
			if (mRect == null) {
				// Example: a 60 px-per-hour ratio with a start of 2 hours and a 90-minute length
				// gives top 120 and bottom 210.
				int top = (int)(mStartTime * ratio);
				int bottom = top + (int)(mDuration * ratio);
				mRect = new Rect(0, top, width, bottom);
			}
			return mRect;
		}
		
		public Rect getRect(){
			return mRect;
		}
		
		public long getEndTime(){
			// Uses the padded length, so on today's column a short activity can show as future for
			// up to 30 minutes after it really ended.
			return mStartTime + mDuration;
		}
		
		public ActivityContainer getActivityContainer(){
			return mActivityContainer;
		}
	}
}
