package com.melravel.handicalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.views.BaseListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's and the user's part between the settings screens in a test: starts the screen one
 * asked for, hands its result back, clicks list rows, toolbar buttons and keyboard keys.
 */
public final class SettingsSteps {

    private SettingsSteps() {
    }

    /** Starts, as the system would, the screen that the given one started last. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Opens the settings (no code set), clicks the row with the given text and opens the screen it starts. */
    public static <T extends Activity> ActivityController<T> openSetting(String row, Class<T> type) {
        ActivityController<SettingsMenuView> settings = Robolectric.buildActivity(SettingsMenuView.class).setup();
        ActivityController<BaseListView> list = open(settings.get(), BaseListView.class);
        clickRow(list.get(), row);
        return open(list.get(), type);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void answer(ActivityController<? extends Activity> to, Activity done) {
        assertTrue(done.getClass().getSimpleName() + " still open", done.isFinishing());
        answer(to, done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Hands back a result as the started screen would give it. */
    public static void answer(ActivityController<? extends Activity> to, Intent request, int resultCode, Intent data) {
        to.pause();
        shadowOf(to.get()).receiveResult(request, resultCode, data);
        to.resume();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the row of the screen's list that shows the given text. */
    public static void clickRow(Activity screen, String text) {
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ListItem && text.equals(((ListItem) item).getText(screen))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of the rows of the screen's list. */
    public static List<String> rows(Activity screen) {
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ListItem) {
                rows.add(((ListItem) item).getText(screen));
            }
        }
        return rows;
    }

    /** The non-empty texts of the shown text views under the given view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** Clicks button {@code button} (0 to 5) of the toolbar with the given view id. */
    public static void clickToolbar(Activity screen, int toolbarId, int button) {
        View[] buttons = ReflectionHelpers.getField(screen.findViewById(toolbarId), "mButtons");
        assertTrue(buttons[button].performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Types the keys on the screen's on-screen keyboard. */
    public static void type(Activity screen, String keys) {
        ViewGroup keyboard = screen.findViewById(R.id.keyboard);
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < keyboard.getChildCount(); i++) {
                Button button = (Button) keyboard.getChildAt(i);
                if (button.getText().toString().equals(String.valueOf(key))) {
                    button.performClick();
                }
            }
        }
    }

    /** The first view of the type under the given view. */
    public static <V> V find(View view, Class<V> type) {
        return Screens.find(view, type);
    }

    /** The shown text view or button with the given text under the given view, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
