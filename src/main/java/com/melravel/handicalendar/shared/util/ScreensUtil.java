/*
 * Converts between dp and pixels and reads the screen size, all from the given context's display
 * metrics, so each result follows that context's density.
 */
package com.melravel.handicalendar.shared.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreensUtil {

    /**
     * The width (x) and height (y) of the screen in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int convertDpToPixel(int dp, Context context) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives
        // 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float convertPixelsToDp(int px, Context context) {
        // Not rounded, e.g. 15 px at density 1.5 gives 10.0 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
