/*
 * Draws a column of eight dot images and an optional digital readout that either counts down to an
 * alarm time in quarter-hour steps or counts up the time passed since a start time. Callers set
 * one of the two times, which fixes mShowDuration, then call showQHW; that hands off to setQHWTime
 * or setQHWMinutes, which compute mQuarters and pick a status. Three Handler runnables re-post
 * themselves for updates, blinking and ending the alarm, and resetTimers removes all three.
 * onLayout dispatches on mQHWStatus to paintQuarters, flashQuarters or scrollQuarters, which set
 * dot images and place children using the sizes fixed in onMeasure.
 */
package com.melravel.handicalendar.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.TimeUtil;
import com.melravel.handicalendar.util.CalendarTtsUtil;

public class QHW extends ViewGroup {

    /**
     * Delay in ms between blink steps, both for the on/off flashing while alarming and for each
     * step of the scrolling dot.
     */
    private static final int ALARMTIME_BLINK = 800;
    /**
     * How long alarming lasts before onStopAlarmingTimer re-evaluates the state: 180000 ms is
     * three minutes.
     */
    private static final int ALARMTIME_BLINKTOTAL = 180000;
    private static final int ALARMTIME_UPDATE = 1000;

    private static final int NUMBER_OF_DOTS = 8;

    /**
     * Counting while the alarm is still ahead, alarming during the alarm minute and the one after,
     * scrolling once that has passed.
     */
    private static final int QHW_STATUS_COUNTING = 0;
    private static final int QHW_STATUS_ALARMING = 1;
    private static final int QHW_STATUS_SCROLLING = 2;

    private int mFilledCircleID = R.drawable.qhw_filled;
    private int mEmptyCircleID = R.drawable.qhw_empty;

    private boolean mPaused;
    private long mPauseTimeMs;
    /**
     * True after setStartTime and false after setAlarmTime, so the later call decides between
     * counting up and counting down.
     */
    private boolean mShowDuration;
    private HandiDate mAlarmTime;
    private HandiDate mStartTime;
    private boolean mLastQuarterAsDots = false;
    private boolean mShowDigitalCountdown = false;
    private boolean mFlashDuration;
    /**
     * Number of lit dots; getQuarters can return more than NUMBER_OF_DOTS, and paintQuarters then
     * simply fills all eight.
     */
    private int mQuarters = NUMBER_OF_DOTS;
    /**
     * The layout loops place mDots[7] at the top and mDots[0] at the bottom, so dots fill from the
     * bottom up.
     */
    private ImageView[] mDots = new ImageView[NUMBER_OF_DOTS];
    private int mImgWidth = 0;
    private int mImgHeight = 0;
    private int mPaddingLeftRight;
    private int mPaddingTopBotom;
    private View mBackgroundImage;
    private TextView mDigitalTime;
    private LinearLayout mDigitalTimeHolder;
    
    // Scrolling
    private int mQHWStatus = QHW_STATUS_COUNTING;
    /**
     * On/off phase of the whole column while alarming, toggled by onBlinkTimer.
     */
    private boolean mFlash;
    /**
     * On/off phase of the topmost lit dot in duration mode, toggled by onUpdateTimer when
     * mFlashDuration is set.
     */
    private boolean mFlashDot;
    /**
     * -1 means not scrolling; while scrolling it cycles 0..8, and 0 lights no dot because
     * scrollQuarters only compares it with 1..8.
     */
    private int mScrollPos = -1;
    /**
     * Wall-clock minute of the last setQHWTime; onUpdateTimer only recomputes the countdown when
     * the minute differs.
     */
    private int mLastUpdateMinute = -1;
    private Handler mUpdateHandler = null;
    private Handler mBlinkHandler = null;
    private Handler mStopAlarmingHandler = null;
    
    /**
     * Re-posts itself after each step, so it keeps running until resetTimers or
     * onStopAlarmingTimer removes it.
     */
    Runnable mBlinkRunnable = new Runnable() {
	    @Override
		public void run() {
	    	onBlinkTimer();
	    	postStartBlinking();
	    }

    };

    /**
     * After onStopAlarmingTimer has re-evaluated the state, this queues itself again for another
     * ALARMTIME_BLINKTOTAL.
     */
    Runnable mStopRunnable = new Runnable() {
	    @Override
		public void run() {
	    	onStopAlarmingTimer();
	    	postStopAlarming();
	    }
    };

    /**
     * The readout is refreshed before onUpdateTimer, so text and dots are both recomputed on each
     * tick.
     */
    Runnable mUpdateRunnable = new Runnable() {
	    @Override
		public void run() {
	    	updateDigitalTime();
	    	onUpdateTimer();
	    	postUpdateTime(); 	
	    }
    };

    /**
     * Children are added as the eight dots (indices 0..7 of mDots), then the background, then the
     * readout holder.
     */
    public QHW(Context context, AttributeSet attrs) {
          super(context, attrs);

          // Add the dots
          for (int i = 0; i < NUMBER_OF_DOTS; i++) {
              addDot(i, mFilledCircleID);
          }

          // Add the background
          mBackgroundImage = new View(context);
          mBackgroundImage.setBackgroundResource(R.drawable.qhw_background);
          addView(mBackgroundImage);
          
          mDigitalTimeHolder = new LinearLayout(context);
          mDigitalTime = new TextView(context);
          // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
          // avoid scaling it a second time.
          int textsize = (int) getContext().getResources().getDimension(R.dimen.qhw_text_size);
          
          mDigitalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
          mDigitalTimeHolder.setGravity(Gravity.CENTER);
          mDigitalTime.setGravity(Gravity.CENTER);
          mDigitalTimeHolder.addView(mDigitalTime);
          addView(mDigitalTimeHolder);
          
          // A Handler created without arguments binds to the Looper of the thread running the
          // constructor, so all runnables run on that thread.
          mUpdateHandler = new Handler();
          mStopAlarmingHandler = new Handler();
          mBlinkHandler = new Handler();
          
    }
    
    /**
     * updateDigitalTime here uses whatever mQHWStatus is current, which is only brought up to date
     * by showQHW.
     */
    public void setAlarmTime(HandiDate time) {
        mAlarmTime = time;
        updateDigitalTime();
        mShowDuration = false;
    }
 
    public void setStartTime(HandiDate time) {
        mStartTime = time;
        mShowDuration = true;
    }

    public void setLastQuarterAsDots(boolean showAsDots) {
        mLastQuarterAsDots = showAsDots;
    }

    public void setShowDigitalCountdown(boolean show) {
        mShowDigitalCountdown = show;
    }

    public void setFlashDuration(boolean flashing) {
        mFlashDuration = flashing;
    }

    /**
     * The time for the chosen mode must be set first, or calls on the null HandiDate throw; in
     * duration mode no update timer is posted, so the dots then advance only through update()
     * calls.
     */
    public void showQHW() {
        // Set the starting position
        if (!mShowDuration) {
            setQHWTime();
        } else {
            setQHWMinutes();
        }

        // Start the timer
        mPaused = false;
        updateDigitalTime();
        setVisibility(View.VISIBLE);
    }

    public void hideQHW() {
        resetTimers();
        setVisibility(View.GONE);
    }

    public void stopQHW() {
        resetTimers();
    }

    /**
     * Pausing only applies in duration mode; the pause moment is kept so resumeQHW can shift the
     * start time.
     */
    public void pauseQHW() {
        if (mShowDuration) {
            mPauseTimeMs = System.currentTimeMillis();
            mFlash = true;
            mPaused = true;
        }
    }

    public void resumeQHW() {
        if (mShowDuration) {
            // Moving the start time later by the pause length removes the pause from the elapsed
            // time: a five-minute pause shifts mStartTime five minutes forward. The int cast holds
            // pauses up to about 24.8 days.
            int diff = (int) (System.currentTimeMillis() - mPauseTimeMs);
            mStartTime.addMilliseconds(diff);
            setQHWMinutes();
            mPaused = false;
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void update() {
        onUpdateTimer();
    }

    /**
     * The added MINUTE_IN_MS makes a remainder shorter than one MINUTE_IN_MS still give 1 after
     * the division by MINUTE_IN_MS in paintQuarters, so the running minute counts as left. Outside
     * counting the result is 0.
     */
    public long getRemainingTime() {
        if (mQHWStatus == QHW_STATUS_COUNTING) {
            return mAlarmTime.getDateTimeInMs() - System.currentTimeMillis()
                    + HandiDate.MINUTE_IN_MS;
        }
        return 0L;
    }

    public String getTimeString() {
        if (mQHWStatus == QHW_STATUS_COUNTING) {
            return CalendarTtsUtil.hourMinutesTtsString(getContext(),
                    getRemainingTime()) + " "
                    + getContext().getString(R.string.time_left);
        } else if (mQHWStatus == QHW_STATUS_ALARMING) {
            return getContext().getString(R.string.time_is_now);
        } else {
            return getContext().getString(R.string.time_has_expired);
        }
    }

    /**
     * Dot sizes are computed only while either is 0; after that, later measures reuse them even if
     * the layout params or the available space change. Example: totalHeight 800 with a 40 px
     * readout gives (760 / 8) = 95 in integer division, then 95 * 0.8 = 76 as the height cap.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First measure the digital time holder with unspecified size
        mDigitalTimeHolder.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (mImgHeight == 0 || mImgWidth == 0) { // first time
            int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
            int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
            Drawable filledDotDrawable = getResources().getDrawable(mFilledCircleID);
            // Calculate size depending on measure spec, i.e. layoutparams
            int maxImgHeight = (int) (((double) ((totalHeight - mDigitalTimeHolder.getMeasuredHeight()) / NUMBER_OF_DOTS) * 0.80));
            mImgHeight = calculateSizeDependingOnLayoutParam(getLayoutParams().height, maxImgHeight, filledDotDrawable.getIntrinsicHeight());
            mImgWidth = calculateSizeDependingOnLayoutParam(getLayoutParams().width, (int)(0.89 * (double)totalWidth), filledDotDrawable.getIntrinsicWidth());
            // If aspect ratio should be kept, keep biggest size (width, height)
            calculateIfSquareAspectRatioCanBeKeeped(totalWidth, maxImgHeight);
        }
        // With a 76 px dot height the measured height becomes 76 * 8 + 19 * 2 + 40 = 686.
        mPaddingTopBotom = mImgHeight / 4;
        mPaddingLeftRight = mImgWidth / 8;
        int height = mImgHeight * NUMBER_OF_DOTS + mPaddingTopBotom * 2 + mDigitalTimeHolder.getMeasuredHeight();
		setMeasuredDimension(Math.max(mPaddingLeftRight * 2 + mImgWidth, mDigitalTimeHolder.getMeasuredWidth()), height);
    }

	/**
	 * MATCH_PARENT takes the available size, WRAP_CONTENT takes the drawable's intrinsic size
	 * capped by it, and an explicit size is capped too, e.g. 50 with 76 available gives 50. Any
	 * other non-positive value falls back to the available size.
	 */
	private int calculateSizeDependingOnLayoutParam(int layoutParamValue, int measureSpecCount, int intrinsicSize) {
		if (layoutParamValue == ViewGroup.LayoutParams.MATCH_PARENT) {
            return measureSpecCount;
        }
        if (layoutParamValue == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return Math.min(intrinsicSize, measureSpecCount); 
        }
        return Math.min (layoutParamValue <= 0 ? Integer.MAX_VALUE : layoutParamValue, measureSpecCount);
	}

	/**
	 * When only the width wraps, the width is raised to the larger of the two sizes, capped at
	 * totalWidth. When only the height wraps, the height is raised the same way, capped at
	 * maxImgHeight. Example: height 76 from MATCH_PARENT and a 40 px wrapped width give a width of
	 * 76.
	 */
	private void calculateIfSquareAspectRatioCanBeKeeped(int totalWidth,
			int maxImgHeight) {
		int size = Math.max(this.mImgHeight, this.mImgWidth); // if width and height then choose biggest
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT){
        	this.mImgWidth = Math.min(size, totalWidth); // Max square or total width
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
        	this.mImgHeight = Math.min(size, maxImgHeight); // Max square or max height
        }
	}
    
    /**
     * The passed bounds are not used; every child is placed from the paddings and dot sizes fixed
     * in onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mShowDigitalCountdown) {
        	mDigitalTimeHolder.setVisibility(View.VISIBLE);
        } else {
        	mDigitalTimeHolder.setVisibility(View.INVISIBLE);
        }
        
        if (mQHWStatus == QHW_STATUS_COUNTING) {
            paintQuarters();
        } else if (mQHWStatus == QHW_STATUS_ALARMING) {
            flashQuarters();
        } else {
            scrollQuarters();
        }
    }

    /**
     * Timers are reset first because each branch below posts fresh runnables that re-post
     * themselves. Only the counting branch posts the update timer; the scrolling branch posts only
     * blinking, so it stays scrolling until setQHWTime runs again.
     */
    private void setQHWTime() {
        resetTimers();
        mLastUpdateMinute = new HandiDate().getMinute();
        mFlash = false;
        mScrollPos = -1;
        mQuarters = getQuarters(mAlarmTime);
        if (mQuarters > 0) { // Alarm in the future
            mQHWStatus = QHW_STATUS_COUNTING;
            postUpdateTime();
            paintQuarters();
        } else if (mQuarters == 0) { // Alarm time reached
            HandiDate currentTime = new HandiDate();
            // getQuarters returns 0 both at and after the alarm, so the wall clock decides. With
            // an alarm at 10:30, 10:31 still counts as alarming, while 10:32, or any other hour,
            // scrolls.
            if (currentTime.getHour() == mAlarmTime.getHour()
                    && currentTime.getMinute() <= ((mAlarmTime.getMinute() + 1))) { // Time is now (+ 1 minute)
                mQHWStatus = QHW_STATUS_ALARMING;
                postStartBlinking();
                postStopAlarming();
                flashQuarters();
            } else { // Alarm time has passed
                mQHWStatus = QHW_STATUS_SCROLLING;
                mScrollPos = 0;
                postStartBlinking();
                scrollQuarters();
                updateDigitalTime();
            }
		} else { // Alarm time has passed
			mQHWStatus = QHW_STATUS_SCROLLING;
			mScrollPos = 0;
			postStartBlinking();
			scrollQuarters();
		} 
    }

    /**
     * Forcing mLastQuarterAsDots makes paintQuarters consider the minute-step image for the bottom
     * dot in duration mode as well.
     */
    private void setQHWMinutes() {
        resetTimers();
        mLastQuarterAsDots = true;
        mFlash = false;
        mScrollPos = -1;

        mQuarters = getAbsQuartersFrom(mStartTime);
        paintQuarters();
    }

    private void postStartBlinking() {
        mBlinkHandler.postDelayed(mBlinkRunnable, ALARMTIME_BLINK);
    }

    private void postStopAlarming() {
        mStopAlarmingHandler.postDelayed(mStopRunnable, ALARMTIME_BLINKTOTAL);
    }

    private void postUpdateTime() {
        mUpdateHandler.postDelayed(mUpdateRunnable, ALARMTIME_UPDATE);
    }

    /**
     * Removing all three runnables keeps repeated starts from leaving extra copies queued.
     */
    private void resetTimers() {
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mStopAlarmingHandler.removeCallbacks(mStopRunnable);
        mBlinkHandler.removeCallbacks(mBlinkRunnable);
    }

    /**
     * The background spans both horizontal paddings and dot width, and two vertical paddings plus
     * eight dot heights, the same bottom used by dotsBottom for the readout.
     */
    private void paintQuarters() {
        int width, height, l, t, b;
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        
        l = mPaddingLeftRight;
        t = mPaddingTopBotom;
        b = 0;

        int dotsBottom = mPaddingTopBotom + mPaddingTopBotom + this.mImgHeight * NUMBER_OF_DOTS;

        mBackgroundImage.layout(0, 0,
                mPaddingLeftRight + mPaddingLeftRight + mImgWidth, t + b +  mPaddingTopBotom + this.mImgHeight * NUMBER_OF_DOTS);


        for (int i = NUMBER_OF_DOTS; i > 0; i--) {
            if (mQuarters >= i) {
                // While flashing in duration mode, the topmost lit dot shows empty on alternate
                // ticks.
                if (i == mQuarters && mFlashDot) {
                    mDots[i - 1].setImageDrawable(getResources().getDrawable(
                            mEmptyCircleID));
                } else {
                    mDots[i - 1].setImageDrawable(getResources().getDrawable(
                            mFilledCircleID));
                }
            } else {
                mDots[i - 1].setImageDrawable(getResources().getDrawable(
                        mEmptyCircleID));
            }
            mDots[i - 1].layout(l, t, l + mImgWidth, t + mImgHeight);
            t += mImgHeight;
        }
        // The bottom dot is swapped for a minute-step image when one quarter is left in countdown
        // mode, or when no full quarter has passed in duration mode.
        if ((mQuarters == 1 && mLastQuarterAsDots) || (mShowDuration && mQuarters == 0)) {
            int minutes;
            
            if (mShowDuration) {
                // Elapsed whole minutes, plus one while running so the current minute counts;
                // while paused the value stays at whole minutes.
                minutes = (int) ((System.currentTimeMillis() - mStartTime.getDateTimeInMs()) / HandiDate.MINUTE_IN_MS);
                if (!mPaused) {
                	++minutes;
                }
            } else {
                minutes = (int) (getRemainingTime() / HandiDate.MINUTE_IN_MS);
            }
            getLastCircleImage(minutes, mFlashDot);

            mDots[0].layout(l, (t - mImgHeight), l + mImgWidth, t);
        }
        
        // Digital time is placed below the background
        mDigitalTimeHolder.layout(0, dotsBottom, width, height);
    }

    /**
     * mScrollPos n lights mDots[n - 1], so as onBlinkTimer steps from 1 to 8 the single lit dot
     * climbs from bottom to top. The readout holder is not laid out here.
     */
    private void scrollQuarters() {
        int l, t, b;
        l = mPaddingLeftRight;
        t = mPaddingTopBotom;
        b = 0;

        mBackgroundImage.layout(0, 0, mPaddingLeftRight + mPaddingLeftRight
                + mImgWidth, t + b + mPaddingTopBotom + this.mImgHeight
                * NUMBER_OF_DOTS);

        for (int i = NUMBER_OF_DOTS; i > 0; i--) {
            if (i == mScrollPos) {
                mDots[i - 1].setImageDrawable(getResources().getDrawable(
                        mFilledCircleID));
            } else {
                mDots[i - 1].setImageDrawable(getResources().getDrawable(
                        mEmptyCircleID));
            }
            mDots[i - 1].layout(l, t, l + mImgWidth, t + mImgHeight);
            t += mImgHeight;
        }
    }

    private void flashQuarters() {
        int width, height, l, t, b;
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        l = mPaddingLeftRight;
        t = mPaddingTopBotom;
        b = 0;

        int dotsBottom = mPaddingTopBotom + mPaddingTopBotom + this.mImgHeight * NUMBER_OF_DOTS;

        mBackgroundImage.layout(0, 0, mPaddingLeftRight + mPaddingLeftRight
                + mImgWidth, t + b + mPaddingTopBotom + this.mImgHeight
                * NUMBER_OF_DOTS);
        
        for (int i = NUMBER_OF_DOTS; i > 0; i--) {
            if (mFlash) {
                mDots[i - 1].setImageDrawable(getResources().getDrawable(
                        mFilledCircleID));
            } else {
                mDots[i - 1].setImageDrawable(getResources().getDrawable(
                        mEmptyCircleID));
            }
            mDots[i - 1].layout(l, t, l + mImgWidth, t + mImgHeight);
            t += mImgHeight;
        }
        
       
        // This overrides the visibility set in onLayout, so the readout blinks together with the
        // dots while alarming.
        mDigitalTimeHolder.setVisibility(mFlash && mShowDigitalCountdown ? View.VISIBLE : View.INVISIBLE);
        // Digital time is placed below the background
        mDigitalTimeHolder.layout(0, dotsBottom,  width, height); 
    }

    /**
     * In countdown mode the full recompute in setQHWTime runs only when the wall-clock minute
     * changes, so most ticks only refresh the text.
     */
    private void onUpdateTimer() {

        HandiDate now = new HandiDate();
        if (mShowDuration) {
            if (mFlashDuration) {
                if (mFlashDot) { // Flash single "on" dot
                    mFlashDot = false;
                } else {
                    mFlashDot = true;
                }
            }
            updateDurationSeconds();
        } else if (now.getMinute() != mLastUpdateMinute) {
            setQHWTime();
        }
    }

    /**
     * With no alarm time set, as in duration mode after only setStartTime, the text is left as it
     * was.
     */
    private void updateDigitalTime() {
        if (mAlarmTime != null) {
            if (mQHWStatus == QHW_STATUS_COUNTING) {
                mDigitalTime.setText(TimeUtil.parseTimeToHoursAndMinutes(getRemainingTime(), false, true));
            } else if (mQHWStatus == QHW_STATUS_ALARMING) {
                mDigitalTime.setText(getContext().getString(R.string.time_now));
            } else { // QHW_STATUS_SCROLLING
                mDigitalTime.setText("");
            }
        }
    }

    private void onBlinkTimer() {
        if (mQHWStatus == QHW_STATUS_SCROLLING) {
            // Steps run 0, 1, ..., 8 and then wrap to 0, giving a blank step before the dot climbs
            // again.
            if (mScrollPos < NUMBER_OF_DOTS) {
                mScrollPos++;
            } else {
                mScrollPos = 0;
            }
            scrollQuarters();
        } else if (mQHWStatus == QHW_STATUS_ALARMING) {
            if (mFlash) {
                mFlash = false;
            } else {
                mFlash = true;
            }
            flashQuarters();
        }
    }

    /**
     * Three minutes after alarming began, setQHWTime usually finds the minute past the alarm
     * window: alarming from 10:30:10 ends at 10:33:10, when minute 33 exceeds 31, so it switches
     * to scrolling.
     */
    private void onStopAlarmingTimer() {
        mStopAlarmingHandler.removeCallbacks(mStopRunnable);
        mBlinkHandler.removeCallbacks(mBlinkRunnable);
        setQHWTime();
    }

    private void addDot(int id, int imgRes) {
        ImageView imageview = new ImageView(this.getContext());
        imageview.setImageDrawable(getResources().getDrawable(imgRes));
        imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(imageview);
        mDots[id] = imageview;
    }

    /**
     * Minutes are rounded up to a three-minute step: 7 gives 2 + 1 = 3 and the nine-minute image,
     * 6 stays 2, and 0 also rounds up to 1. overlap lowers the step by one for the flashing phase.
     * Any step other than 1 to 5, such as 16 minutes giving 6, shows an empty circle.
     */
    private void getLastCircleImage(int mins, boolean overlap) {
        int first = mins / 3;
        if (mins % 3 == 0 && mins != 0) {
        } else {
            first++; // Round up to the next three-minute step
        }
        
        if (overlap) {
            first--;
        }

        switch (first) {
        default:
            mDots[0].setImageDrawable(getResources().getDrawable(
                    mEmptyCircleID));
            break;
        case 1:
            mDots[0].setImageDrawable(getResources().getDrawable(
                    R.drawable.qhw_3min));
            break;
        case 2:
            mDots[0].setImageDrawable(getResources().getDrawable(
                    R.drawable.qhw_6min));
            break;
        case 3:
            mDots[0].setImageDrawable(getResources().getDrawable(
                    R.drawable.qhw_9min));
            break;
        case 4:
            mDots[0].setImageDrawable(getResources().getDrawable(
                    R.drawable.qhw_12min));
            break;
        case 5:
            mDots[0].setImageDrawable(getResources().getDrawable(
                    R.drawable.qhw_15min));
            break;
        }
    }

    /**
     * Repaints directly instead of waiting for a layout pass, so the dots change on the same tick.
     */
    private void updateDurationSeconds() {
        // Recalculate the quarters passed since the start time
        mQuarters = getAbsQuartersFrom(mStartTime);
        paintQuarters();
    }

    /**
     * The absolute difference means a start time in the future counts the same as a past one. A
     * remainder must exceed MINUTE_IN_MS to round up: one quarter plus two MINUTE_IN_MS gives 2,
     * but one quarter plus exactly one MINUTE_IN_MS gives 1.
     */
    private static int getAbsQuartersFrom(HandiDate startTime) {
        int diffm = (int) Math.abs(System.currentTimeMillis()
                - startTime.getDateTimeInMs());
        int quartersResult = diffm / HandiDate.QUARTER_IN_MS;
        if (diffm % HandiDate.QUARTER_IN_MS > HandiDate.MINUTE_IN_MS) {
            quartersResult++;
        }
        return quartersResult;
    }

    /**
     * Any part of a quarter counts as a whole one: 1 ms ahead gives 1, exactly two quarters gives
     * 2, two quarters plus 1 ms gives 3. At or after the alarm the result is 0, never negative.
     */
    private static int getQuarters(HandiDate alarmTime) {
        HandiDate now = new HandiDate();

        long nowInMs = now.getDateTimeInMs();
        long alarmTimeInMs = alarmTime.getDateTimeInMs();

        if (alarmTimeInMs > nowInMs) {
            double timeDiff = alarmTimeInMs - nowInMs;
            return (int) Math
                    .ceil(timeDiff / HandiDate.QUARTER_IN_MS);
        } else {
            return 0;
        }
    }
}
