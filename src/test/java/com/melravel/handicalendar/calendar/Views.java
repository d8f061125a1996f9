package com.melravel.handicalendar.calendar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;

/** Finds and taps the views of the calendar's screens as a user would see them. */
final class Views {

    private Views() {
    }

    /** Clicks the view that shows the text, or the nearest clickable view around it. */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view under root that shows the text, or the nearest clickable view around it. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("nothing shows " + text, view != null);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Screens.idle();
    }

    /** Clicks the key of an on-screen keyboard (shared.widgets.Keyboard) that shows the text. */
    static void key(View keyboard, String key) {
        ViewGroup keys = (ViewGroup) keyboard;
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (keys.getChildAt(i) instanceof TextView && key.contentEquals(((TextView) keys.getChildAt(i)).getText())) {
                keys.getChildAt(i).performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }

    /** Clicks the day cell (not the week number) of a month view. */
    static void tapDay(View month, int day) {
        ViewGroup grid = (ViewGroup) month;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(R.id.inner_border) != null
                    && String.valueOf(day).contentEquals(((TextView) cell.findViewById(R.id.caption)).getText())) {
                cell.performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** The shown view under root whose text is the given one, or null. */
    static View find(View view, String text) {
        return Screens.find(view, text);
    }

    /** The view of the main calendar's tab page of the given kind. */
    static View page(FragmentActivity main, Class<? extends Fragment> tab) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + tab.getSimpleName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
