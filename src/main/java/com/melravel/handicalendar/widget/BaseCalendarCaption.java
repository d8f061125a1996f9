/*
 * Shared base for calendar captions: keeps the shown date and the preferences. On each update it
 * shows a pictogram or a symbol for the date's month, or hides the image, as the month-symbol
 * setting chooses.
 */
package com.melravel.handicalendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.widgets.BaseCaption;
import com.melravel.handicalendar.util.CalendarMonthSymbols;

public abstract class BaseCalendarCaption extends BaseCaption {
	protected HandiDate mHandiDate;
	protected HandiPreferences mPref;

	private CalendarMonthSymbols mCalendarMonthSymbols;

	
	protected ImageView mMonthSymbol;


	/**
	 * Values of two different settings: the first four belong to the month-symbol setting and the
	 * last two to the clock setting, so equal numbers do not clash.
	 */
	protected static final int SHOW_PICTOGRAM = 1;
	protected static final int SHOW_HANDI_SYMBOL = 0;
	protected static final int SHOW_WEEK_NUM = 2;
	protected static final int SHOW_NOTHING = 3;
	protected static final int SHOW_ACTIVITY = 0;
	protected static final int SHOW_ANALOGUE_CLOCK = 1;

	public BaseCalendarCaption(Context cont, AttributeSet attribs) {
		super(cont, attribs);
		mPref = new HandiPreferences(cont);
		mHandiDate = new HandiDate();
		mCalendarMonthSymbols = new CalendarMonthSymbols();
	}


	@Override
	protected void readXMLAttr(Context cont, AttributeSet attribs) {

	}

	public void update(HandiDate date) {
		mHandiDate = date;
		setMonthSymbol(date);
	}

	/**
	 * mMonthSymbol is looked up among views already inflated, so a subclass inflates its layout
	 * before calling this.
	 */
	protected void initLayout() {
		mMonthSymbol = (ImageView)findViewById(R.id.calendar_caption_month_symbol);

		super.initLayout();

	}


	protected void setMonthSymbol(HandiDate date) {
		// An unset value falls back to SHOW_NOTHING; SHOW_WEEK_NUM and SHOW_NOTHING both hide the
		// image.
		int setting = mPref.getInt(R.string.setting_showmonthsymbol, SHOW_NOTHING);
		switch (setting) {
		case SHOW_PICTOGRAM: {
			mMonthSymbol.setImageResource(mCalendarMonthSymbols.getPictoMonthSymbolResId(date));
			mMonthSymbol.setVisibility(View.VISIBLE);
			break;
		}
		case SHOW_HANDI_SYMBOL: {
			mMonthSymbol.setImageResource(mCalendarMonthSymbols.getHandiMonthSymbolResId(date));
			mMonthSymbol.setVisibility(View.VISIBLE);
			break;
		} default: {
			mMonthSymbol.setVisibility(View.GONE);
		}
		}
	}

}
