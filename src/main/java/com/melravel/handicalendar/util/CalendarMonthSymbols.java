/*
 * Maps a date's month to one of two sets of twelve drawable symbols, handi or picto, both indexed
 * by the same month value.
 */
package com.melravel.handicalendar.util;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;

public class CalendarMonthSymbols {

    private static final int[] MONTH_SYMBOLS_HANDI = { R.drawable.month_handi_1, 
	    R.drawable.month_handi_2, R.drawable.month_handi_3,
	    R.drawable.month_handi_4, R.drawable.month_handi_5, R.drawable.month_handi_6,
	    R.drawable.month_handi_7, R.drawable.month_handi_8, R.drawable.month_handi_9,
	    R.drawable.month_handi_10, R.drawable.month_handi_11, R.drawable.month_handi_12 };

    private static final int[] MONTH_SYMBOLS_PICTO = { R.drawable.month_picto_1,
	    R.drawable.month_picto_2, R.drawable.month_picto_3, R.drawable.month_picto_4,
	    R.drawable.month_picto_5, R.drawable.month_picto_6, R.drawable.month_picto_7,
	    R.drawable.month_picto_8, R.drawable.month_picto_9, R.drawable.month_picto_10,
	    R.drawable.month_picto_11, R.drawable.month_picto_12 };

    /**
     * getMonth is used directly as the array index, so it must be 0 to 11, where 0 picks
     * month_handi_1. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public int getHandiMonthSymbolResId(final HandiDate d) {
        return MONTH_SYMBOLS_HANDI[d.getMonth()];
    }
    
    public int getPictoMonthSymbolResId(final HandiDate d) {
        return MONTH_SYMBOLS_PICTO[d.getMonth()];
    }
}
