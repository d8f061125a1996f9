/*
 * Draws a column of 96 dots, one per quarter hour, with an hour label beside every fourth dot;
 * when the shown date is today, a red line marks the current time. Dots above the line are white
 * and dots below are black. setDefaultHourHeight must run before the first measure, because it
 * sets the dot height and mTextBounds, which onMeasure and adjustWidth read; zoom rescales the dot
 * height and sets new layout params. onMeasure fixes mHeight, and onTimeChanged turns the clock
 * time into the line's y offset. A broadcast receiver for time tick, time change and time-zone
 * change is registered only while the date is today, and each broadcast triggers a redraw.
 */
package com.melravel.handicalendar.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.HandiDate;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * A View that displays a column with 96 dots and marks the current time with a red line
 * 96 = 24 * 4 i.e for every hour there are 4 dots one for every fifteenth minute
 * Also displays the time at every full hour in the column as well
 *
 */
public class TimeIndicator extends View {
	
	private static final int NUMBER_OF_DOTS = 96;
	/**
	 * Extra width added after the dot column and the label text in adjustWidth.
	 */
	private static final int PADDING = 5; 
	private HandiDate mDate;
	
	private Bitmap mBackground;
	
	// Colors and their paints
	private Paint mPointsBackgroundPaint;
	private Paint mPointPaintBlack;
	private Paint mPointPaintWhite;
	private Paint mCurrentTimePaint;
	private TextPaint mTextPaint;
	
	/**
	 * A quarter of the hour height set in setDefaultHourHeight; mCurrentCircleHeight is this value
	 * times the zoom scale.
	 */
	private float mDefaultCircleHeight;
	private float mCurrentCircleHeight;
	
	private float mHeight;
	private float mWidth;
	/**
	 * Y offset of the current-time line, from 0 (top) to mHeight (bottom).
	 */
	private float mCurrentTimeHeight;
	private String mTimeFormat = "kk:mm";
	private Rect mTextBounds;
	
// Time
	private Time mTime;
	/**
	 * Tracks whether the receiver is registered, so unregisterReceiver is called only after a
	 * matching register; unregistering a receiver that is not registered throws.
	 */
	private boolean mAttached;
	private final Handler mHandler = new Handler();
	/**
	 * A time-zone change rebuilds mTime in the new zone; every broadcast invalidates so the line
	 * and dot colours are redrawn. Broadcasts arrive on mHandler, which is bound to the thread
	 * that built this view.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
				final String tz = intent.getStringExtra("time-zone");
				mTime = new Time(TimeZone.getTimeZone(tz).getID());
			}
			invalidate();
		}
	};
//-----------------------------------------------------------------------------------------
//	Constructors
//-----------------------------------------------------------------------------------------

	public TimeIndicator(final Context context) {
		super(context);
		init();
	}

	public TimeIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimeIndicator(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

//-----------------------------------------------------------------------------------------
//	Public Methods
//-----------------------------------------------------------------------------------------

	public void setDate(final long date) {
		// An identical timestamp returns early, skipping re-registration and redraw.
		if (mDate.getDateTimeInMs() == date) {
			return;
		} else {
			mDate = new HandiDate(date);
		}
		// Only today shows the moving line, so other days drop the receiver.
		if(mDate.isToday()) {
			registerOnTimeChanged();
		} else {
			unRegisterOnTimeChanged();
		}
		// Uses the mHeight from the last measure.
		onTimeChanged();
		invalidate();
	}
	
	public void zoom(final float scale) {
		// Example: a default dot height of 20 and scale 1.5 give 30, so the layout height is 96 ×
		// 30 = 2880.
		mCurrentCircleHeight = mDefaultCircleHeight * scale;
		adjustWidth();
		setLayoutParams(new LinearLayout.LayoutParams((int) mWidth, (int) ((NUMBER_OF_DOTS * mCurrentCircleHeight))));
		
	}
	
	public void setDefaultHourHeight(float height) {
		// Example: an hour height of 80 gives a dot height of 20 and a text size of 10.
		// mTextBounds is created only here, so onMeasure before this call has no bounds to read.
		this.mDefaultCircleHeight = (float) (height / 4.0);
		this.mCurrentCircleHeight = mDefaultCircleHeight;
		mTextPaint.setTextSize((float) (mDefaultCircleHeight / 2.0));
		mTextBounds = new Rect();
		String textSizeBound = "MM:MM";
		// The sample text for the label width changes with the 12- or 24-hour setting, matching
		// the format chosen in init.
		if(!DateFormat.is24HourFormat(RootProject.getContext())) {
			textSizeBound = "MM MM";
		}
		mTextPaint.getTextBounds(textSizeBound, 0, textSizeBound.length(), mTextBounds);
	}
//-----------------------------------------------------------------------------------------
//	View Method overrides
//-----------------------------------------------------------------------------------------
	@Override
	protected void onMeasure(final int width, final int height) {
		mHeight = NUMBER_OF_DOTS * mCurrentCircleHeight;
		// The parent's measure specs are ignored. The height is 96 dots plus one text height,
		// because the last label is centred on the bottom edge and half of it extends below.
		// Example: dot height 20 gives 1920 plus the text height.
		int newHeight = Math.round(mHeight) + Math.abs(mTextBounds.height());
		adjustWidth();
		setMeasuredDimension((int) mWidth, newHeight);
		// Recomputes the line position for the new mHeight.
		onTimeChanged();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(mBackground != null) {
			// The old bitmap is recycled before a replacement of the new size is created.
			mBackground.recycle();
		}
		mBackground = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
    	super.onDraw(canvas);
    	drawPointsBackground(canvas);
        drawCircles(canvas);
        drawText(canvas);
        // Past and future days get no line, only their all-white or all-black dots.
        if(mDate.isToday()) {
            drawCurrentTime(canvas);
        }
	}
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerOnTimeChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterOnTimeChanged();
    }
    
//-----------------------------------------------------------------------------------------
//	Private Methods
//-----------------------------------------------------------------------------------------

    private void adjustWidth() {
        // Width is one dot column, plus the widest label sample, plus PADDING.
        mWidth = mCurrentCircleHeight + Math.abs(mTextBounds.width()) + PADDING;
	}

	private void registerOnTimeChanged() {
        // mTime is recreated on every call, even when no registration happens.
        if (!mAttached && mDate.isToday()) {
            mAttached = true;
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(mIntentReceiver, filter, null, mHandler);
        }
        mTime = new Time();
    }

	private void unRegisterOnTimeChanged() {
		if (mAttached) {
			getContext().unregisterReceiver(mIntentReceiver);
			mAttached = false;
		}
	}
	
	private void onTimeChanged() {
		// A past day puts the line at the bottom, so all dots are white; a future day puts it at
		// 0, so all are black; today scales minutes since midnight. Example: 14:30 is 870 minutes,
		// and with mHeight 1920 that gives 1920 / 1440 × 870 = 1160.
		if(mDate.isPastDay()) {
			mCurrentTimeHeight = mHeight;		
		} else 
			if(mDate.isInTheFuture()) {
			mCurrentTimeHeight = 0f;
		} else {
			mTime.setToNow();
			int totalMinutesSinceStartOfDay = (mTime.hour * HandiDate.HOUR_IN_MINUTES) + mTime.minute;		
			// 1440 minutes in one day
			mCurrentTimeHeight = mHeight / 1440f * totalMinutesSinceStartOfDay;
		}
	}
	
	private void init() {
		initDrawingTools();
		// Outside edit mode only: the date, clock and time-format resources are set up here.
		if(!isInEditMode()) {
			mDate = new HandiDate();
			mTime = new Time();
			mTimeFormat = getContext().getString(R.string.time_format);
			// The 12-hour pattern replaces the default when the system is not set to 24-hour time.
			if(!DateFormat.is24HourFormat(RootProject.getContext())) {
				mTimeFormat = getContext().getString(R.string.time_format_12_hour_clock);
			}
		}
	}

	private void initDrawingTools() {
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		blue.setFilterBitmap(true);
		
		mPointsBackgroundPaint = new Paint();
		mPointsBackgroundPaint.setColor(Color.LTGRAY);
		mPointsBackgroundPaint.setStyle(Paint.Style.FILL);
		
		mPointPaintBlack = new Paint();
		mPointPaintBlack.setColor(Color.BLACK);
		mPointPaintBlack.setStyle(Paint.Style.FILL);
		mPointPaintBlack.setAntiAlias(true);
		
		mPointPaintWhite = new Paint();
		mPointPaintWhite.setColor(Color.WHITE);
		mPointPaintWhite.setStyle(Paint.Style.FILL);
		mPointPaintWhite.setAntiAlias(true);

		Paint stroke = new Paint();
		stroke.setColor(Color.BLACK);
		stroke.setStyle(Paint.Style.STROKE);
		
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setStrokeWidth(1);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		
		mCurrentTimePaint = new Paint();
		mCurrentTimePaint.setColor(Color.RED);
		mCurrentTimePaint.setStyle(Paint.Style.STROKE);
		// Red stroke of width 5 for the current-time line.
		mCurrentTimePaint.setStrokeWidth(5);
	}

	private void drawPointsBackground(final Canvas canvas) {
		// The grey strip is one dot height wide, behind the dot column.
		canvas.drawRect(0, 0, (mHeight / NUMBER_OF_DOTS), mHeight,
				mPointsBackgroundPaint);
	}

	private void drawCircles(final Canvas canvas) {
		// Dot spacing comes from mHeight, which equals 96 × mCurrentCircleHeight after a measure.
		float dotHeight = mHeight / NUMBER_OF_DOTS;
		float half = dotHeight / 2;
		// Recomputed on every draw, so dot colours match the time at draw time.
		onTimeChanged();
		for (int i = 0; i < NUMBER_OF_DOTS; i++) {
			float yPos = half + (i * dotHeight);
			// A dot turns white once its bottom edge (centre plus radius) is at or above the line.
			// Example: dot height 20 gives half 10 and radius 6; the first dot's bottom is at 16,
			// so it is white once the line is at 16 or lower.
			if (yPos + (half - 4) <= mCurrentTimeHeight) {
				drawCircle(canvas, mPointPaintWhite, half, yPos, half - 4);
			} else {
				drawCircle(canvas, mPointPaintBlack, half, yPos, half - 4);
			}
		}
	}
	
	private static void drawCircle(final Canvas canvas, final Paint paint, final float cx,
			final float cy, final float radie) {
		canvas.drawCircle(cx, cy, radie, paint);
	}

	private void drawCurrentTime(final Canvas canvas) {
		//TODO implement current time dot
		canvas.drawLine(mHeight / NUMBER_OF_DOTS, mCurrentTimeHeight, mWidth,
				mCurrentTimeHeight, mCurrentTimePaint);
	}

	private void drawText(final Canvas canvas) {
		// Labels start one dot height in, just right of the dot column.
		float xPosition = mCurrentCircleHeight;		
		// GMT so that the millisecond offsets are formatted as hours of the day
		final SimpleDateFormat time = new SimpleDateFormat(mTimeFormat);
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		String s;
		int hour = 1;
		// one label every fourth dot, i.e. every full hour
		for (int hourDot = 4; hourDot <= NUMBER_OF_DOTS; hourDot += 4) {
			// hour runs from 1 to 24, so each label is the end of an hour, formatted from a GMT
			// millisecond offset.
			s = time.format(hour * HandiDate.HOUR_IN_MS);
			Rect rectText = new Rect();
			mTextPaint.getTextBounds(s, 0, s.length(), rectText);
			// rect.top is negative, so subtracting top plus half the height centres the text on y.
			// Example: dot height 20 and hourDot 4 give y 80; with top -10 and height 10 the
			// baseline is 80 - (-5) = 85.
			float yPosition =  (hourDot * mCurrentCircleHeight)  - (rectText.top + (rectText.height() / 2));
			canvas.drawText(s, xPosition,yPosition, mTextPaint);
			hour++;
		}
	}
}
