package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.Holidays;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this to display a calendar in a ListView. Use {@link #getItemId(int)} to
 * retrieve the date for the corresponding item.
 * 
 */
public class MonthViewAdapter implements ListAdapter {
	/**
	 * The grid is 8 columns by 7 rows, 56 cells. Row 0 holds weekday captions, column 0 holds week
	 * numbers and cell 0 stays empty; the other 6x7 cells are days.
	 */
	private static final int NBR_OF_COLUMNS = 8;
	private static final int NBR_OF_ROWS = 7;
	private static final int WEEK_NBR_COLUMN = 0;
	private static final int WEEKDAY_ROW = 0;

	/**
	 * Row index into the background tables: 0 picks per-weekday colours, 1 the standard drawables.
	 */
	private static final int STANDARD_BACKGROUNDS_ROW = 1;

	/**
	 * Both tables are indexed [mBackgroundRow][getNormalizedWeekDay()], so every row needs
	 * seven entries in that weekday order.
	 */
	private final static int[][] DAY_BACKGROUNDS = {                                  
	         { 
	                 R.color.color_monday,
	                 R.color.color_tuesday,
	                 R.color.color_wednesday,
	                 R.color.color_thursday,
	                 R.color.color_friday,
	                 R.color.color_saturday,
	                 R.color.color_sunday,
	         },{ 
	                 R.drawable.week_standard,
	                 R.drawable.week_standard,
	                 R.drawable.week_standard,
	                 R.drawable.week_standard,
	                 R.drawable.week_standard,
	                 R.drawable.week_standard,
	                 R.drawable.week_standard,
	         }
	 };
	 
	 private final static int[][] HOLIDAY_BACKGROUNDS = {                                  
	          { 
	                  R.drawable.week_monday_holiday,
	                  R.drawable.week_tuesday_holiday,
	                  R.drawable.week_wednesday_holiday,
	                  R.drawable.week_thursday_holiday,
	                  R.drawable.week_friday_holiday,
	                  R.drawable.week_saturday_holiday,
	                  R.drawable.week_sunday_holiday, 
	          },{ 
	                  R.drawable.week_standard,
	                  R.drawable.week_standard,
	                  R.drawable.week_standard,
	                  R.drawable.week_standard,
	                  R.drawable.week_standard,
	                  R.drawable.week_standard,
	                  R.drawable.week_standard,
	          }
	  };
	
	protected static final int VIEW_TYPE_NOTHING = 0;
	protected static final int VIEW_TYPE_WEEKDAY = 1;
	protected static final int VIEW_TYPE_WEEK_NBR = 2;
	protected static final int VIEW_TYPE_CALENDAR_DAY = 3;
	protected static final int VIEW_TYPE_COUNT = 4;
	protected Context mContext;
	public final static long NO_DATE_FIELD = -1;
	protected HandiDate mDate;
	private String[] mWeekdays;
	private List<DataSetObserver> mListeners;
	/**
	 * This initializer runs before the constructor body. getCount uses only constants, so the
	 * array always has 56 entries.
	 */
	private long[] mFieldId = new long[getCount()];
	private int mSelectedPosition = -1;
	protected int mCurrentYearMonth;
	private int mSelectedYearMonth = 0;
	private boolean mShowHolidays;
	private int mBackgroundRow = 0;
	private int mHolidayTextColor;

	public MonthViewAdapter(Context context) {
		this(context, new HandiDate());
	}

	/**
	 * @param context
	 *            The context to perform actions in
	 * @param currentDate
	 *            Today's date
	 */
	public MonthViewAdapter(Context context, HandiDate currentDate) {
		mContext = context;
		mWeekdays = mContext.getResources().getStringArray(R.array.weekdays_short);
		mHolidayTextColor = mContext.getResources().getColor(R.color.standard_holiday_front);
		this.mDate = currentDate.getCopy();
		setSelected(currentDate.getCopy());
	}

	/**
	 * Shows next month on the calendar.
	 */
	public void goForwardOneMonth() {
		mDate.addMonth(1);
		dataHasChanged();
	}

	/**
	 * Shows previous month on the calendar.
	 */
	public void goBackwardOneMonth() {
		mDate.addMonth(-1);
		dataHasChanged();
	}

	/**
	 * @param date
	 *            The date to show
	 */
	public void setMonth(HandiDate date) {
		mDate = date;
		dataHasChanged();
	}

	/**
	 * @param position
	 *            The position in the view to set selected
	 * @see #getItemViewType(int)
	 */
	public boolean setSelected(int position) {
		if (getItemViewType(position) == VIEW_TYPE_CALENDAR_DAY) {
			mSelectedPosition = position;
			mSelectedYearMonth = mDate.getYearMonth();
		}
		return true;
	}

	/**
	 * @param showHolidays
	 *            Set to true if you want to highlight holidays
	 */
	public void setShowHolidays(boolean showHolidays) {
		mShowHolidays = showHolidays;
	}

	/**
	 * @return True if holidays are highlighted
	 */
	public boolean getShowHolidays() {
		return mShowHolidays;
	}

	/**
	 * Select a specific date.
	 * 
	 * @param date
	 *            The date to select
	 * @return Always true
	 */
	public boolean setSelected(HandiDate date) {
		// The selection is tagged with the month shown now, not the month of date. getSelected
		// returns it only while that month is shown.
		mSelectedYearMonth = mDate.getYearMonth();

		int day = date.getDayOfMonth();
		HandiDate copy = date.getCopy();
		copy.setDayOfMonth(1);

		// Index as if the grid had no week-number column, shifted by one row of 8. Adding one cell
		// per row then skips column 0. Example: the 1st has weekday index 0 and day is 8, so
		// 0+8+7=15, then 15+(15/8+15)/8 = 15+2 = 17, which is row 2, column 1.
		int selectedPosition = copy.getNormalizedWeekDay() + NBR_OF_COLUMNS + (day - 1);

		mSelectedPosition = selectedPosition;
		selectedPosition = selectedPosition + (selectedPosition / NBR_OF_COLUMNS + selectedPosition) / NBR_OF_COLUMNS;
		mSelectedPosition = selectedPosition;

		return true;
	}

	/**
	 * @return The position of the selected view according to
	 *         {@link #setSelected(HandiDate)}, -1 if no item is selected or the
	 *         currently shown month does not match the year month of the date
	 *         given to {@link #setSelected(HandiDate)}
	 */
	public int getSelected() {
		if (mSelectedYearMonth == mDate.getYearMonth()) {
			return mSelectedPosition;
		}
		return -1;
	}

	/**
	 * @return The currently displayed month as a HandiDate
	 */
	public HandiDate getMonthCalendar() {
		return mDate.getCopy();
	}
	
	public void setDisplayDayColor(boolean displayDayColor){
		// true selects row 0 (coloured backgrounds), false selects STANDARD_BACKGROUNDS_ROW (standard
		// backgrounds).
		mBackgroundRow = displayDayColor ? 0 : STANDARD_BACKGROUNDS_ROW;
	}

	/**
	 * This also sets mCurrentYearMonth, which isSelected and getView read. Call it before them.
	 */
	protected HandiDate getHandiDateFor(int position) {
		HandiDate dayCalendar = mDate.getCopy();
		mCurrentYearMonth = dayCalendar.getYearMonth();
		 dayCalendar.setDayOfMonth(1);
		 while(dayCalendar.getDayOfMonth() != 1){
		 }
		 dayCalendar.setToFirstDayOfWeek();

		// Inverse of the mapping in setSelected(HandiDate). Position 9 (row 1, column 1) gives
		// 9-8-1 = 0, the first day of the week holding the 1st; position 17 gives 17-8-2 = 7.
		int addDays = position - NBR_OF_COLUMNS - position / NBR_OF_COLUMNS;
		dayCalendar.addDays(addDays);
		return dayCalendar;
	}

	/**
	 * @param position
	 *            The position of the view
	 * @return The overlay drawable, or null if the item is not selected
	 */
	protected Drawable getDayOverlay(int position, HandiDate day) {
		if(isSelected(position, day)){
			return mContext.getResources().getDrawable(R.drawable.month_view_selected);
		}
		return null;
	}

	/**
	 * @param position
	 *            The position of the item
	 * @return True if the item is selected
	 */
	protected boolean isSelected(int position, HandiDate day) {
		// mCurrentYearMonth is whatever the last getHandiDateFor call left.
		return position == mSelectedPosition && mSelectedYearMonth == mCurrentYearMonth;
	}

	/**
	 * Notifies DataSetObservers about the data change
	 */
	protected void dataHasChanged() {
		if (mListeners == null)
			return;
		for (DataSetObserver listener : mListeners) {
			listener.onChanged();
		}
	}

	/*
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/*
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Meaningful only after getView has run for this position. It holds the date in ms for
		// days of the shown month and NO_DATE_FIELD (-1) for every other cell.
		return mFieldId[position];
	}

	/*
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		int row = position / NBR_OF_COLUMNS;
		int column = position % NBR_OF_COLUMNS;

		if (position == 0) {
			return VIEW_TYPE_NOTHING;
		} else if (row == WEEKDAY_ROW) {
			return VIEW_TYPE_WEEKDAY;
		} else if (column == WEEK_NBR_COLUMN) {
			return VIEW_TYPE_WEEK_NBR;
		}
		return VIEW_TYPE_CALENDAR_DAY;
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HandiDate handiDateFor;

		// Reset first so cells outside the shown month report no date.
		mFieldId[position] = NO_DATE_FIELD;
		View view = convertView;
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case VIEW_TYPE_NOTHING:
			if (view == null) {
				view = View.inflate(mContext, R.layout.month_calendar_empty_view, null);
			}
			break;
		case VIEW_TYPE_WEEKDAY:
			if (view == null) {
				view = View.inflate(mContext, R.layout.month_calendar_caption_view, null);
				// Positions 1..7 map to mWeekdays[0..6].
				View viewById = view.findViewById(R.id.caption);
				((TextView) viewById).setText(mWeekdays[position - 1]);
			}
			break;
		case VIEW_TYPE_WEEK_NBR:
			if (view == null) {
				view = View.inflate(mContext, R.layout.month_calendar_week_view, null);
			}
			// The first day cell of this row (position + 1) decides the week number.
			handiDateFor = getHandiDateFor(position + 1);

			String string = "";
			int yearMonth = handiDateFor.getYearMonth();
			// By getYearMonth order, rows that start after the shown month get an empty caption.
			if (mCurrentYearMonth >= yearMonth)
				string = String.valueOf(handiDateFor.getWeekOfYear());
			((TextView) view.findViewById(R.id.caption)).setText(string);
			break;
		case VIEW_TYPE_CALENDAR_DAY:
			// This must run before getDayOverlay, which reads the mCurrentYearMonth set here.
			handiDateFor = getHandiDateFor(position);
			if (view == null) {
				view = View.inflate(mContext, R.layout.month_calendar_weekday_view, null);
			}
			TextView captionView = (TextView) view.findViewById(R.id.caption);
			ImageView innerBorderView = (ImageView) view.findViewById(R.id.inner_border);
			Drawable dayOverlay = getDayOverlay(position, handiDateFor);
			innerBorderView.setImageDrawable(dayOverlay);

			captionView.setTextColor(Color.BLACK);

			if (mCurrentYearMonth == handiDateFor.getYearMonth()) {
				boolean isHoliDay = false;
				if (mShowHolidays && Holidays.getInstance().isHoliday(handiDateFor)) {
					isHoliDay = true;
				}

				if (isHoliDay) {
					captionView.setBackgroundDrawable(mContext.getResources().getDrawable(
							HOLIDAY_BACKGROUNDS[mBackgroundRow][handiDateFor.getNormalizedWeekDay()]));
				} else {
					captionView.setBackgroundDrawable(mContext.getResources().getDrawable(
							DAY_BACKGROUNDS[mBackgroundRow][handiDateFor.getNormalizedWeekDay()]));
				}
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setPadding(0, 0, 1, 1);
				captionView.setText(String.valueOf(handiDateFor.getDayOfMonth()));
				mFieldId[position] = handiDateFor.getDateTimeInMs();

				if (mBackgroundRow == STANDARD_BACKGROUNDS_ROW && (handiDateFor.getWeekDay() == HandiDate.SUNDAY || isHoliDay)) {
					captionView.setTextColor(mHolidayTextColor);
				} else {
					captionView.setTextColor(mContext.getResources().getColor(R.color.standard_weekday_front));
				}
				// A past day overrides the weekday or holiday background set above.
				if (handiDateFor.isPastDay()) {
					captionView.setBackgroundColor(mContext.getResources().getColor(R.color.month_view_past_day));
				}
			} else {
				captionView.setBackgroundColor(Color.WHITE);
				captionView.setText("");
				if (handiDateFor.getYearMonth() < mCurrentYearMonth) {
					// Among previous-month cells, only the month's last day gets right padding.
					if (handiDateFor.getDayOfMonth() == handiDateFor.getDaysThisMonth()) {
						view.setPadding(0, 0, 1, 1);
					} else {
						view.setPadding(0, 0, 0, 1);
					}
				}else if(position / NBR_OF_COLUMNS == 6){
					view.setPadding(0, 0, 0, 1);
				}else{
					view.setBackgroundColor(Color.WHITE);
				}
			}
			view = alterView(view, handiDateFor);
			break;
		default:
		}
		return view;
	}

	/**
	 * If you extend this class you can use this to change the view.
	 * 
	 * @param view
	 *            The view to change
	 * @param date
	 *            The date for the view
	 * @return The changed view
	 */
	protected View alterView(View view, HandiDate date){
		return view;
	}
	
	/*
	 * @see android.widget.Adapter#registerDataSetObserver(android.database.
	 * DataSetObserver)
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (mListeners == null) {
			mListeners = new ArrayList<DataSetObserver>();
		}
		mListeners.add(observer);
	}

	/*
	 * @see android.widget.Adapter#unregisterDataSetObserver(android.database.
	 * DataSetObserver)
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (mListeners == null || !mListeners.contains(observer))
			return;
		mListeners.remove(observer);
	}

	/*
	 * @see android.widget.ListAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/*
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/*
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Always 56 cells, whatever the month; day cells outside the shown month stay blank.
		return NBR_OF_COLUMNS * NBR_OF_ROWS;
	}

	/*
	 * @see android.widget.Adapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/*
	 * @see android.widget.Adapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/*
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
}
