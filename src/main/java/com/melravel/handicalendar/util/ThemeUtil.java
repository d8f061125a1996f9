package com.melravel.handicalendar.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ThemeUtil {

    /**
     * Returns the theme's color for the attribute, or defaultColor when there is no theme or the
     * theme does not define the attribute.
     */
    public static int getThemeColor(final Context context, final int attributeColor, final int defaultColor) {
        int themeColor;
        final Resources.Theme theme = context.getTheme();
        if (theme != null) {
            TypedValue value = new TypedValue();
            // References are resolved here (true). A color comes back in data, and anything else,
            // such as a color state list, comes back as resourceId, which is looked up below.
            if (theme.resolveAttribute(attributeColor, value, true)) {
                Resources resources = context.getResources();
                final int resId = value.resourceId;
                // TYPE_FIRST_COLOR_INT and TYPE_INT_COLOR_ARGB8 are the same constant. Together
                // the checks cover every inline color form.
                if (value.type == TypedValue.TYPE_FIRST_COLOR_INT ||
                        value.type == TypedValue.TYPE_INT_COLOR_ARGB8 ||
                        value.type == TypedValue.TYPE_INT_COLOR_ARGB4 ||
                        value.type == TypedValue.TYPE_INT_COLOR_RGB4 ||
                        value.type == TypedValue.TYPE_INT_COLOR_RGB8) {
                    themeColor = value.data;
                } else {
                    themeColor = resources.getColor(resId);
                }
            } else {
                themeColor = defaultColor;
            }
        } else {
            themeColor = defaultColor;
        }
        return themeColor;
    }


}
