/*
 * Draws a clock dial with an hour and a minute hand and lets the user set a 12-hour time by
 * tapping or dragging around the dial, or by stepping the active hand one unit at a time. The time
 * lives in two floats: mHour is fractional so the hour hand sits between numbers, and mMinutes may
 * carry seconds. Touch handling turns a touch point into an angle, then into a dial number, and
 * writes it through setDial, setHours and setMinutes. A SelectedHand subclass decides which hand
 * is active, which drawables are used, and how rotations and steps are computed. After each change
 * the view refreshes its content description, notifies the OnTimeChangedListener with whole hours
 * and minutes, and redraws; mChanged tells onDraw to recompute drawable bounds.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melravel.handicalendar.R;

import java.lang.ref.WeakReference;

public class AnalogClockPicker extends View implements View.OnTouchListener {

	private Drawable mMinuteHandSelected, mHourHandSelected, mDial, mHourHand,
			mMinuteHand;
	private int mDialWidth, mDialHeight;
	/**
	 * mChanged is set whenever drawable bounds must be rebuilt, and onDraw clears it;
	 * mLockClockMovement is set by a tap away from the hand and blocks drag handling until the
	 * touch ends.
	 */
	private boolean mChanged, mLockClockMovement = false;
	/**
	 * Set once a drag begins on the active hand; only after that do later moves change the value.
	 */
	private boolean mStartClockMovement = false;
	/**
	 * mHour stays in [0, 12) and includes the minute fraction; mMinutes stays in [0, 60) and may
	 * include a seconds fraction after setTime.
	 */
	private float mHour, mMinutes;

	private SelectedHand mSelectedHand;

	private OnTimeChangedListener mOnTimeChangedListener;

	public AnalogClockPicker(Context context) {
		this(context, null);
	}

	public AnalogClockPicker(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public AnalogClockPicker(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context);
	}

	/**
	 * Only the time within a 12-hour cycle is kept: 15:30:30 gives hours 3, minutes 30 and seconds
	 * 30, so mMinutes becomes 30.5 and mHour about 3.508.
	 */
	public void setTime(long time) {
		int seconds = (int) (time / (1000)) % 60;
		int minutes = (int) ((time / (1000 * 60)) % 60);
		int hours = (int) ((time / (1000 * 60 * 60)) % 12);
		updateContentDescription(time);

		mMinutes = minutes + (seconds / 60f);
		mHour = hours + (mMinutes / 60f);

		// The new angles need fresh bounds in onDraw.
		mChanged = true;
		onTimeChanged();
	}

	/**
	 * Fractions are dropped: mHour 3.508 and mMinutes 30.5 give 10,800,000 + 1,800,000 =
	 * 12,600,000 ms, and the result is always below 12 hours.
	 */
	public long getTime() {
		long result = 0;
		result += (int) mHour * 60 * 60 * 1000;
		result += (int) mMinutes * 60 * 1000;
		return result;
	}

	/**
	 * Steps the active hand by one hour or one minute; wrapping below zero or past the top is done
	 * in setHours and setMinutes.
	 */
	public void moveClockwise() {
		mSelectedHand.moveClockwise();
		updateContentDescription(getTime());
		onTimeChanged();
		invalidate();
	}

	public void moveCounterClockwise() {
		mSelectedHand.moveCounterClockwise();
		updateContentDescription(getTime());
		onTimeChanged();
		invalidate();
	}

	/**
	 * A new strategy object is made on each call; mChanged is needed because the selected and
	 * unselected drawables swap, and their bounds must be set before drawing.
	 */
	public void setSelectedType(SelectedHandType type) {
		if (type == SelectedHandType.Hour) {
			mSelectedHand = new SelectedHourHand(this);
		} else {
			mSelectedHand = new SelectedMinuteHand(this);
		}

		mChanged = true;
		invalidate();
	}

	/**
	 * A down far from the active hand jumps the value there and blocks dragging until the touch
	 * ends, and that end counts as a click. A down near the hand does nothing; the first move near
	 * the hand starts a drag, and later moves to another number set the value there. Every event
	 * is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int touchedNumber = getTouchedNumber(ev.getX(), ev.getY());

		if (isNumberClicked(ev.getAction(), touchedNumber)) {
			mLockClockMovement = true;
			setDial(touchedNumber);
		} else if (isUserMovingFinger(ev.getAction())) {
			int selectedHandNumber = getSelectedHandNumber();
			if (isUserTouchingDialHand(touchedNumber, selectedHandNumber)) {
				mStartClockMovement = true;
			} else if (hasUserMovedTheDialHand(touchedNumber, selectedHandNumber)) {
				setDial(touchedNumber);
			}
		} else if (isTouchFinished(ev.getAction())) {
			if (mLockClockMovement) {
				v.performClick();
			}
			mLockClockMovement = false;
			mStartClockMovement = false;
		}
		return true;
	}

	private boolean isNumberClicked(int action, int touchedNumber) {
		int touchOffset = getTouchOffset();
		int selectedHandNum = getSelectedHandNumber();
		// The minute hand tolerates two numbers either side and the hour hand none: with minutes
		// at 30, a down on 28 to 32 is not a tap, but a down on 33 is.
		return action == MotionEvent.ACTION_DOWN
				&& (selectedHandNum < touchedNumber - touchOffset || selectedHandNum > touchedNumber
						+ touchOffset);
	}

	private boolean isUserMovingFinger(int action) {
		return action == MotionEvent.ACTION_MOVE && !mLockClockMovement;
	}

	private boolean isUserTouchingDialHand(int touchedNumber,
			int selectedHandNumber) {
		int touchOffset = getTouchOffset();
		return selectedHandNumber >= touchedNumber - touchOffset
				&& selectedHandNumber <= touchedNumber + touchOffset;
	}

	private boolean hasUserMovedTheDialHand(int touchedNumber,
			int selectedHandNumber) {
		// Requires a drag already started on the hand; staying on the same number changes nothing.
		return mStartClockMovement && selectedHandNumber != touchedNumber;
	}

	private int getSelectedHandNumber() {
		float value = (mSelectedHand.getTypeOfSelectedHand().equals(
				SelectedHandType.Hour)) ? mHour : mMinutes;
		// Rounds half up: mHour 3.6 gives 4, and 3.4 gives 3.
		return (int) (value + 0.5);
	}

	private void setDial(int number) {
		if (mSelectedHand.getTypeOfSelectedHand() == SelectedHandType.Hour) {
			// Picking an hour clears the minutes first, so the hour hand lands exactly on the
			// number. In minute mode setMinutes re-adds the hour fraction, so mHour 3.5 with
			// minute 45 becomes 3.75.
			setMinutes(0);
			setHours(number);
		} else {
			setMinutes(number);
		}
		updateContentDescription(getTime());
		onTimeChanged();
		invalidate();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	private int getTouchOffset() {
		return (mSelectedHand.getTypeOfSelectedHand() == SelectedHandType.Minute) ? 2
				: 0;
	}

	private int getTouchedNumber(float x, float y) {
		int nbrOfIntervals = mSelectedHand.getTypeOfSelectedHand().equals(
				SelectedHandType.Hour) ? 12 : 60;
		int halfStep = (360 / nbrOfIntervals) / 2;
		// The half step centres each number's zone on it: in hour mode halfStep is 15, so 20°
		// gives (35/360)*12 = 1.17, which becomes 1, and 350° gives 12, which wraps to 0. Minute
		// mode uses 6° zones with halfStep 3.
		int number = (int) (((getAngleDeg(x, y) + halfStep) / 360) * nbrOfIntervals);
		if (number == nbrOfIntervals) {
			number = 0;
		}
		return number;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		mOnTimeChangedListener = listener;
		// Pushes the current values at once, so a new listener starts in sync.
		onTimeChanged();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize, width;
		int heightSize, height;

		widthSize = MeasureSpec.getSize(widthMeasureSpec);
		heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Figure out the bounds width and height.
		int viewHeight = calculateSizeDependingOnLayoutParam(getLayoutParams().height, heightSize,
                    mDialHeight);
		int viewWidth = calculateSizeDependingOnLayoutParam(getLayoutParams().width, widthSize,
                    mDialWidth);

		height = viewHeight;
		width = viewWidth;

		setMeasuredDimension(width, height);
	}
	/**
	 * Will return how much space the widget can get.
	 */
    private int calculateSizeDependingOnLayoutParam(int dimenLayoutParam, int availableDimen, int mDialDimen) {
			// WRAP_CONTENT takes the dial's intrinsic size capped by the space on offer; that size
			// stays 0 in edit mode, as set in init.
			if (dimenLayoutParam == ViewGroup.LayoutParams.MATCH_PARENT)
				// Use all the space that is available
				return availableDimen;
            else if(dimenLayoutParam == ViewGroup.LayoutParams.WRAP_CONTENT)
                return Math.min(mDialDimen, availableDimen);
            else {
                // A positive value is a fixed size; 0 maps to Integer.MAX_VALUE, so it yields
                // availableDimen.
                int maxAvailable = dimenLayoutParam > 0 ? dimenLayoutParam : Integer.MAX_VALUE;
			    return Math.min(maxAvailable, availableDimen);
            }
        }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size moves the pivot, so bounds must be rebuilt.
		mChanged = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The flag is read and cleared once, so the dial and both hands see the same value in this
		// pass.
		boolean changed = mChanged;
		if (changed) {
			mChanged = false;
		}

		Point pivot = getPivot();
		int availableWidth = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		int availableHeight = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();

		int x = availableWidth / 2;
		int y = availableHeight / 2;

		final Drawable dialDrawable = mDial;
		int dialWidth = dialDrawable.getIntrinsicWidth();
		int dialHeight = dialDrawable.getIntrinsicHeight();

		int scaledWidth = availableWidth;
		int scaledHeight = availableHeight;
		float scaleX = (float) scaledWidth / (float) dialWidth;
		float scaleY = (float) scaledHeight / (float) dialHeight;
		// One factor for both axes keeps the dial round: a 300x400 area with a 200x200 dial gives
		// scale 1.5, applied around the centre of the area.
		float scale = Math.min(scaleX, scaleY);

		// Scale the canvas to the required size.
		canvas.save();
		canvas.scale(scale, scale, x, y);

		// Draw the dial.
		if (changed) {
			// Bounds are set at intrinsic size around the pivot; the canvas scale fits them to the
			// view.
			dialDrawable.setBounds(pivot.x - dialWidth / 2, pivot.y
					- dialHeight / 2, pivot.x + dialWidth / 2, pivot.y
					+ dialHeight / 2);
		}
		dialDrawable.draw(canvas);

		// Draw the hands
		Drawable selected = mSelectedHand.getSelectedHand();
		Drawable unSelectedHand = mSelectedHand.getUnSelectedHand();

		float selectedDegrees = mSelectedHand.getRotationOfSelectedHand();
		float unSelectedDegrees = mSelectedHand.getRotationOfUnSelectedHand();

		// The unselected hand is drawn first, so the selected one lies on top.
		drawHand(canvas, unSelectedHand, unSelectedDegrees, pivot, changed);
		drawHand(canvas, selected, selectedDegrees, pivot, changed);
		canvas.restore();
	}

	private void init(Context context) {
		Resources r = context.getResources();
		mDial = r.getDrawable(R.drawable.clockwidget_analog_clock_bg);
		mMinuteHand = r.getDrawable(R.drawable.analog_input_minute_hand);
		mHourHand = r.getDrawable(R.drawable.analog_input_hour_hand);
		mMinuteHandSelected = r
				.getDrawable(R.drawable.analog_input_minute_hand_selected);
		mHourHandSelected = r
				.getDrawable(R.drawable.analog_input_hour_hand_selected);

		// The view handles its own touches in onTouch.
		this.setOnTouchListener(this);

		// The dial size is only taken outside the layout editor.
		if (!isInEditMode()) {
			mDialWidth = mDial.getIntrinsicWidth();
			mDialHeight = mDial.getIntrinsicHeight();
			setFocusableInTouchMode(true);
		}
		// The hour hand is active by default; this must follow the drawable loading because the
		// constructor reads those fields.
		mSelectedHand = new SelectedHourHand(this);
	}

	/**
	 * Rotates the canvas about the pivot and centres the bounds on it, so the drawable turns about
	 * its own centre; rotation 0 draws it unturned, and save/restore keeps the rotation from
	 * reaching the next drawing.
	 */
	private static void drawHand(Canvas canvas, Drawable handDrawable,
			float rotation, Point pivot, boolean changed) {
		canvas.save();
		canvas.rotate(rotation, pivot.x, pivot.y);
		if (changed) {
			final int w = handDrawable.getIntrinsicWidth();
			final int h = handDrawable.getIntrinsicHeight();
			handDrawable.setBounds(pivot.x - w / 2, pivot.y - h / 2, pivot.x
					+ w / 2, pivot.y + h / 2);
		}
		handDrawable.draw(canvas);
		canvas.restore();
	}

	private Point getPivot() {
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop()
				- getPaddingBottom();

		int x = availableWidth / 2;
		int y = availableHeight / 2;

		return new Point(x, y);
	}

	private void setHours(int newHour) {
		// Wraps one step below zero, so -1 becomes 11, and % 12 turns 12 into 0; the minute
		// fraction is re-added, so 4 with 30 minutes gives 4.5.
		if (newHour < 0) {
			newHour += 12;
		}
		mHour = (newHour + (mMinutes / 60f)) % 12;
	}

	private void setMinutes(int newMinutes) {
		// Here -1 becomes 59 and 60 becomes 0. The hour keeps its whole part, so stepping from 59
		// to 0 leaves it unchanged, and setHours re-adds the new fraction.
		if (newMinutes < 0) {
			newMinutes += 60;
		}
		mMinutes = newMinutes % 60;
		setHours((int) mHour);
	}

	private void updateContentDescription(long time) {
		// FORMAT_UTC formats the value as an offset from midnight with no time-zone shift.
		int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_UTC;
		String timeString = DateUtils.formatDateTime(getContext(), time, flags);
		setContentDescription(timeString);
	}

	private double getAngleDeg(double x, double y) {
		Point pivot = getPivot();
		double dx = x - pivot.x;
		double dy = y - pivot.y;
		// acos of -dy/r gives the angle from straight up, because screen y grows downward; points
		// left of the pivot are mirrored to 360° minus it. Example: dx=10, dy=-10 gives 45°;
		// dx=-10, dy=-10 gives 315°.
		double angle = Math.acos(-dy / Math.sqrt(dx * dx + dy * dy));
		int quadrant = getQuadrant(dx, dy);

		if (quadrant == 3 || quadrant == 4) {
			angle = Math.PI - angle + Math.PI;
		}
		return Math.toDegrees(angle);
	}

	private void onTimeChanged() {
		if (mOnTimeChangedListener != null) {
			// Passes the whole hour 0 to 11 and the whole minute; fractions are dropped.
			mOnTimeChangedListener.onTimeChanged(this, (int) mHour,
					(int) mMinutes);
		}
	}

	/**
	 * Quadrants 3 and 4 are exactly the points left of the pivot (dx < 0), which is the only split
	 * getAngleDeg uses.
	 */
	private static int getQuadrant(double dx, double dy) {
		if (dx >= 0) {
			if (dy >= 0) {
				return 1;
			} else {
				return 2;
			}
		} else {
			if (dy >= 0) {
				return 4;
			} else {
				return 3;
			}
		}
	}

	public enum SelectedHandType {
		Hour, Minute
	};

	private boolean isTouchFinished(int action) {
		// Up, cancel and any other action end the gesture.
		return (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_DOWN);
	}

	/**
	 * With the minute hand active, steps and the selected rotation apply to minutes, and the hour
	 * hand is drawn unselected.
	 */
	private static class SelectedMinuteHand extends SelectedHand {

		public SelectedMinuteHand(AnalogClockPicker ref) {
			super(ref);
			setSelectedHand(mRef.get().mMinuteHandSelected);
			setUnSelectedHand(mRef.get().mHourHand);
		}

		@Override
		public void moveClockwise() {
			mRef.get().setMinutes((int) mRef.get().mMinutes + 1);
		}

		@Override
		public void moveCounterClockwise() {
			mRef.get().setMinutes((int) mRef.get().mMinutes - 1);
		}

		public SelectedHandType getTypeOfSelectedHand() {
			return SelectedHandType.Minute;
		}

		@Override
		public float getRotationOfSelectedHand() {
			return getMinutesRotation();
		}

		@Override
		public float getRotationOfUnSelectedHand() {
			return getHourRotation();
		}
	}

	private static class SelectedHourHand extends SelectedHand {

		public SelectedHourHand(AnalogClockPicker ref) {
			super(ref);
			setSelectedHand(mRef.get().mHourHandSelected);
			setUnSelectedHand(mRef.get().mMinuteHand);
		}

		@Override
		public void moveClockwise() {
			mRef.get().setHours((int) mRef.get().mHour + 1);
		}

		@Override
		public void moveCounterClockwise() {
			mRef.get().setHours((int) mRef.get().mHour - 1);
		}

		public SelectedHandType getTypeOfSelectedHand() {
			return SelectedHandType.Hour;
		}

		@Override
		public float getRotationOfSelectedHand() {
			return getHourRotation();
		}

		@Override
		public float getRotationOfUnSelectedHand() {
			return getMinutesRotation();
		}
	}

	/**
	 * Holds the view weakly and reads its fields through mRef.get() on every call.
	 */
	private static abstract class SelectedHand {
		private Drawable mSelected = null;
		private Drawable mUnSelected = null;
		WeakReference<AnalogClockPicker> mRef;

		public SelectedHand(AnalogClockPicker ref) {
			mRef = new WeakReference<AnalogClockPicker>(ref);
		}

		public Drawable getSelectedHand() {
			return mSelected;
		}

		protected void setSelectedHand(Drawable selectedHand) {
			mSelected = selectedHand;
		}

		public Drawable getUnSelectedHand() {
			return mUnSelected;
		}

		protected void setUnSelectedHand(Drawable unSelectedHand) {
			mUnSelected = unSelectedHand;
		}

		protected float getHourRotation() {
			// mHour 3 gives 90°, and 3.5 gives 105°.
			return mRef.get().mHour / 12.0f * 360.0f;
		}

		protected float getMinutesRotation() {
			// 15 minutes gives 90°.
			return mRef.get().mMinutes / 60f * 360.0f;
		}

		public abstract float getRotationOfSelectedHand();

		public abstract float getRotationOfUnSelectedHand();

		public abstract void moveClockwise();

		public abstract void moveCounterClockwise();

		public abstract SelectedHandType getTypeOfSelectedHand();
	}

	public interface OnTimeChangedListener {
		void onTimeChanged(AnalogClockPicker view, int hourOfDay, int minute);
	}
}
