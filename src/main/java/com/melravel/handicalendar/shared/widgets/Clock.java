/*
 * Custom view that draws the current time either as digital text over a dial drawable or as an
 * analog face with rotating hour and minute hands. A big or small variant of the drawables is
 * picked from the handi00BigClock XML attribute. While attached to a window it listens for time
 * tick, time change and time zone broadcasts; each one recomputes the fractional hour and minute
 * in onTimeChanged and invalidates. The first window visibility change switches it to digital
 * unless setToDigitalClock was called earlier. mChanged tells onDraw to recompute drawable bounds
 * after a size, time or mode change.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.util.HandiPreferences;

import java.util.Date;
import java.util.TimeZone;

@RemoteViews.RemoteView
public class Clock extends View {
	private Time mTime;
	private boolean mAttached;
	/**
	 * mMinutes includes the seconds as a fraction, and mHour includes the minutes, so hands move
	 * smoothly between ticks.
	 */
	private float mMinutes;
	private float mHour;
	/**
	 * Set whenever drawable bounds must be recomputed; onDraw reads it once and clears it.
	 */
	private boolean mChanged;

	private Drawable mBackground;
	private Drawable mHourHand;
	private Drawable mMinuteHand;

	private Drawable mHandiLogo;

	private int mCurrentDialResourceId;
	private boolean mIsDigital;
	private float mFontSize;
	private Drawable mDial;

	private HandiPreferences mSettings;
	private boolean mIsBig;
	/**
	 * Only the small variant sets a trailing space, which is appended to the digital text.
	 */
	private String mTextSpacing = "";
	private static final int DROP_SHADOW_COLOR = 0xFF586375;
	public static final int TEXT_COLOR = 0xFFFFFFFF;
	private String mTimeFormat;
	/**
	 * Created on the constructing thread; the broadcast receiver is registered with it, so
	 * callbacks run on that thread.
	 */
	private final Handler mHandler = new Handler();
	private static final int MEASURE_WIDTH = 1;
	private static final int MEASURE_HEIGHT = 2;

	/**
	 * True once the clock mode has been set by the user.
	 */
	private boolean mChangedByUser = false;
	private boolean mShowLogo;

	/**
	 * Receives time and time zone changes; registered while the view is
	 * attached to a window.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On a time zone change, a fresh Time is built for the zone named in the "time-zone"
			// extra; tick and time-change actions only recompute the current time.
			if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				String tz = intent.getStringExtra("time-zone");
				mTime = new Time(TimeZone.getTimeZone(tz).getID());
			}
			onTimeChanged();
			invalidate();
		}
	};

	public Clock(Context context, AttributeSet attrs, boolean showLogo) {
		super(context, attrs);
		Resources resources = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Handi);
		// The small variant is the default.
		mIsBig = a.getBoolean(R.styleable.Handi_handi00BigClock, false);
		a.recycle();

		if (mIsBig) {
			mCurrentDialResourceId = R.drawable.clockwidget_digital_clock_bg;
			mBackground = resources
					.getDrawable(R.drawable.clockwidget_analog_clock_bg);
			mMinuteHand = resources
					.getDrawable(R.drawable.clockwidget_minute_hand);
			mHourHand = resources
					.getDrawable(R.drawable.clockwidget_hour_hand);
			mFontSize = resources.getDimension(R.dimen.clock_font_size_big);
		} else {
			mCurrentDialResourceId = R.drawable.clock_bg;
			mBackground = resources
					.getDrawable(R.drawable.clockwidget_analog_clock_bg_small);
			mMinuteHand = resources
					.getDrawable(R.drawable.clockwidget_minute_hand_small);
			mHourHand = resources
					.getDrawable(R.drawable.clockwidget_hour_hand_small);
			mTextSpacing = " ";
			mFontSize = resources.getDimension(R.dimen.clock_font_size);
		}

		mHandiLogo = resources.getDrawable(R.drawable.h5_overlay);
		mDial = resources.getDrawable(mCurrentDialResourceId);

		mSettings = new HandiPreferences(getContext());

		mTime = new Time();
		// The format is chosen once here; drawDigitalHandiClock rereads the 24-hour setting each
		// frame only to decide whether to draw the dial.
		mTimeFormat = DateFormat.is24HourFormat(RootProject.getContext()) ? getContext().getString(R.string.time_format) : getContext().getString(R.string.format_am_pm);
		mShowLogo = showLogo;
	}

	public Clock(Context context, AttributeSet attrs) {
		// Used by XML inflation; the logo overlay is hidden.
		this(context, attrs, false);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// mAttached keeps the receiver from being registered twice, and lets onDetachedFromWindow
		// unregister only what was registered.
		if (!mAttached) {
			mAttached = true;
			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			getContext().registerReceiver(mIntentReceiver, filter, null,
					mHandler);
		}

		// NOTE: It's safe to do these after registering the receiver since the
		// receiver always runs
		// in the main thread, therefore the receiver can't run before this
		// method returns.
		// The time zone may have changed while the receiver wasn't registered,
		// so update the Time
		mTime = new Time();
		// Recomputes immediately so the first draw after attaching shows the current time rather
		// than waiting for the next tick.
		onTimeChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAttached) {
			getContext().unregisterReceiver(mIntentReceiver);
			mAttached = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// Sizing follows the view's own layout params rather than the measure spec modes, so
		// layout params must be set before measuring.
		int width = calculateSizeDependingOnLayoutParam(getLayoutParams().width, widthSize, getResourceSize(MEASURE_WIDTH));
		int height = calculateSizeDependingOnLayoutParam(getLayoutParams().height, heightSize, getResourceSize(MEASURE_HEIGHT));
		setMeasuredDimension(width, height);
	}

	/**
	 * MATCH_PARENT returns the parent size; WRAP_CONTENT returns the smaller of intrinsic and
	 * parent size; a positive fixed size is capped by the parent. For example, a fixed width of
	 * 200 in a parent of 150 yields 150.
	 */
	private int calculateSizeDependingOnLayoutParam(int layoutParamSize, int parentSize, int resourcefileSize) {
		if (layoutParamSize == ViewGroup.LayoutParams.MATCH_PARENT) {
			return parentSize;
		}
		
		if (layoutParamSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
			return Math.min(resourcefileSize, parentSize);
		}
		
		// Any other value, such as 0, maps to Integer.MAX_VALUE so the parent size is returned.
		int sizeToConsider = (layoutParamSize > 0) ? layoutParamSize : Integer.MAX_VALUE;
		return Math.min(sizeToConsider, parentSize);
	}

	private int getResourceSize(int measureType) {
		// Digital mode measures the dial drawable and analog mode measures the background,
		// matching what each mode draws.
		if(mIsDigital) {
			return (measureType == MEASURE_WIDTH ) ? (mDial.getIntrinsicWidth()) : (mDial.getIntrinsicHeight());
		} else {
			return (measureType == MEASURE_WIDTH ) ? (mBackground.getIntrinsicWidth()) : (mBackground.getIntrinsicHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mChanged = true;
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Forces digital mode until the user has chosen a mode; mChanged is set only when the mode
		// actually flips, so bounds are recomputed.
		if (!mChangedByUser) {
            if (true != mIsDigital) {
                mChanged = true;
            }
            mIsDigital = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The flag is copied and cleared so exactly one draw recomputes bounds per change.
		boolean changed = mChanged;
		if (changed) {
			mChanged = false;
		}

		if (mIsDigital) {
			drawDigitalHandiClock(canvas, changed);
		} else {
			drawAnalogHandiClock(canvas, changed);
		}
	}

	/**
	 * This method will calculate the edges for a object with one place in the
	 * center and that place is x/y
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	private int[] calculateEdges(int x, int y, int width, int height) {
		// Returns left, top, right, bottom around the center point. For x=50, y=40, w=20, h=10
		// this gives 40, 35, 60, 45; odd sizes lose one pixel to integer division.
		int[] xy = new int[4];
		xy[0] = x - (width / 2);
		xy[1] = y - (height / 2);
		xy[2] = x + (width / 2);
		xy[3] = y + (height / 2);
		return xy;
	}

	private void drawDigitalHandiClock(Canvas canvas, boolean changed) {
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int x = availableWidth / 2;

		int availableHeight = getHeight() - getPaddingTop()
				- getPaddingBottom();
		int y = availableHeight / 2;
		boolean isSystem24 = DateFormat.is24HourFormat(RootProject.getContext());
		if (mDial == null) {
			mDial = getContext().getResources().getDrawable(
					mCurrentDialResourceId);
		}

		int w = mDial.getIntrinsicWidth();
		int h = mDial.getIntrinsicHeight();
		// After this translation, x and y are measured inside the padding.
		canvas.translate(getPaddingLeft(), getPaddingTop());

		// The dial is only scaled down, never up. For an available area of 100x100 (x=y=50) and a
		// 200x150 dial, the scale is min(0.5, 0.667) = 0.5 around the center.
		if (x * 2 < w || y * 2 < h) {
			float scale = Math.min((float) (x * 2) / (float) w,
					(float) (y * 2) / (float) h);
			canvas.scale(scale, scale, x, y);
		}
		if (changed) {
			int[] xy = calculateEdges(x, y, w, h);
			mDial.setBounds(xy[0], xy[1], xy[2], xy[3]);
			// In digital mode the logo shares the dial's bounds instead of using its own intrinsic
			// size.
			mHandiLogo.setBounds(xy[0], xy[1], xy[2], xy[3]);
		}

		// The dial background is drawn only when the system uses 24-hour time.
		if (isSystem24) {
			mDial.draw(canvas);
		}

			String formatedTime = (String) DateFormat.format(mTimeFormat, new Date())+mTextSpacing;
			
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(mFontSize);
			textPaint.setColor(TEXT_COLOR);
			textPaint.setShadowLayer(0.1f, 0, -1, DROP_SHADOW_COLOR);
			Rect textBounds = new Rect();

			textPaint.getTextBounds(formatedTime, 0, formatedTime.length(),
					textBounds);
			// The text is centered horizontally by the paint alignment; the baseline is moved down
			// by half the text height to center it vertically.
			canvas.drawText(formatedTime, x, y + textBounds.height() / 2,
					textPaint);

		
		if (mShowLogo) {
			mHandiLogo.draw(canvas);
		}

	}

	private void drawAnalogHandiClock(Canvas canvas, boolean changed) {
		int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int x = availableWidth / 2;

		int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int y = availableHeight / 2;
		int w = mBackground.getIntrinsicWidth();
		int h = mBackground.getIntrinsicHeight();

		// Save the canvas state before we start
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// Unlike the digital path, the analog face is scaled up or down to fit. A 300x200 area
		// with a 100x100 background gives min(3, 2) = 2.
		float scale = Math.min((float) (x * 2) / (float) w, (float) (y * 2) / (float) h);
		canvas.scale(scale, scale, x, y);

		if (changed) {
			int[] xy = calculateEdges(x, y, w, h);
			mBackground.setBounds(xy[0], xy[1], xy[2], xy[3]);

			int[] xyh = calculateEdges(x, y, mHourHand.getIntrinsicWidth(),
					mHourHand.getIntrinsicHeight());
			mHourHand.setBounds(xyh[0], xyh[1], xyh[2], xyh[3]);

			int[] xym = calculateEdges(x, y, mMinuteHand.getIntrinsicWidth(),
					mMinuteHand.getIntrinsicHeight());
			mMinuteHand.setBounds(xym[0], xym[1], xym[2], xym[3]);

			int[] xyLogo = calculateEdges(x, y, mHandiLogo.getIntrinsicWidth(),
					mHandiLogo.getIntrinsicHeight());
			mHandiLogo.setBounds(xyLogo[0], xyLogo[1], xyLogo[2], xyLogo[3]);

		}

		mBackground.draw(canvas);
		if (mShowLogo) {
			mHandiLogo.draw(canvas);
		}

		// Draw hour hand
		canvas.save();
		// The hour value is 0 to 23 plus a fraction. 3.5 rotates 105 degrees, and 15.5 rotates 465
		// degrees, which lands on the same position.
		canvas.rotate(mHour / 12.0f * 360.0f, x, y);
		mHourHand.draw(canvas);
		canvas.restore();

		// draw the minute hand with appropriate rotation
		canvas.rotate(mMinutes / 60.0f * 360.0f, x, y);
		mMinuteHand.draw(canvas);

		// Restore the canvas state to before we rotated it
		canvas.restore();
	}

	private void onTimeChanged() {
		mTime.setToNow();

		int hour = mTime.hour;
		int minute = mTime.minute;
		int second = mTime.second;

		// At 10:30:30, mMinutes is 30.5 and mHour is 10 + 30.5/60 ≈ 10.508.
		mMinutes = minute + second / 60.0f;
		mHour = hour + mMinutes / 60.0f;
		mChanged = true;
	}
	
	public void backgroundDrawable(int resID) {
		mCurrentDialResourceId = resID;
		// Neither mChanged nor invalidate is set here; the new dial gets bounds on the next draw
		// where mChanged is true.
		mDial = getContext().getResources().getDrawable(mCurrentDialResourceId);
	}
	
	public void setToDigitalClock(boolean b) {
		// Marking the mode as user-chosen stops onWindowVisibilityChanged from forcing digital
		// mode afterwards.
		mChangedByUser = true;
		mIsDigital = b;
		mChanged = true;
		invalidate();
	}
}
