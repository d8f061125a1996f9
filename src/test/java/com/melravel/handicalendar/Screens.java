package com.melravel.handicalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melravel.handicalendar.shared.widgets.HandiPagerList;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part between the app's screens in a test: starts the screen one asked for,
 * hands a result back, clicks toolbar buttons and waits for the app's worker threads.
 */
public final class Screens {

    private Screens() {
    }

    /** Grants what RootView asks for on every screen, as a user who said yes once. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Starts, as the system would, the screen that the given one started last. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void answer(ActivityController<? extends Activity> to, Activity done) {
        assertTrue(done.isFinishing());
        answer(to, done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The same, and ends the finished screen's life as the system would (pause, stop, destroy). */
    public static void answer(ActivityController<? extends Activity> to, ActivityController<? extends Activity> done) {
        assertTrue(done.get().isFinishing());
        done.pause().stop().destroy();
        answer(to, done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
    }

    /** Hands a picker's result back, as the picker would with this code and data. */
    public static void answer(ActivityController<? extends Activity> to, Intent request, int resultCode, Intent data) {
        to.pause();
        shadowOf(to.get()).receiveResult(request, resultCode, data);
        to.resume();
        idle();
    }

    /** Clicks button {@code button} of the toolbar with the given view id. */
    public static void clickToolbar(Activity activity, int toolbarId, int button) {
        try {
            Field buttons = Toolbar.class.getDeclaredField("mButtons");
            buttons.setAccessible(true);
            View view = ((View[]) buttons.get(activity.findViewById(toolbarId)))[button];
            assertTrue(view.performClick());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Clicks the list row that shows the given text, as a finger would. */
    public static void clickRow(Activity activity, String text) {
        View row = findText(activity.getWindow().getDecorView(), text);
        // A scrolling list holds views for the rows on screen only: scroll down until it shows.
        AdapterView<?> scrolled = findList(activity.getWindow().getDecorView());
        while (row == null && scrolled != null && scrolled.getLastVisiblePosition() < scrolled.getCount() - 1) {
            int last = scrolled.getLastVisiblePosition();
            scrolled.setSelection(last + 1);
            idle();
            if (scrolled.getLastVisiblePosition() <= last) {
                break;
            }
            row = findText(activity.getWindow().getDecorView(), text);
        }
        assertTrue("no row shows " + text, row != null);
        while (!(row.getParent() instanceof AdapterView) && !(row.getParent() instanceof HandiPagerList)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            Rect r = new Rect();
            row.getGlobalVisibleRect(r);
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(now, now, action, r.centerX(), r.centerY(), 0);
                row.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        idle();
    }

    /** The texts of the shown text views under the given view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The shown text view under the given view that shows the text, or null. */
    public static View find(View view, String text) {
        return findText(view, text);
    }

    /** The first view of the type under the given view, or null. */
    public static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, waiting at most ten seconds for worker threads. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
