package com.melravel.handicalendar.sortable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the screens of the sortable jobs the way a user and the system would. */
public final class Ui {

    private Ui() {
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** An installed app with no stored items yet, its user logged in. */
    public static void loggedIn() {
        CONTROLLERS.clear();
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Starts the screen of that type which from started last, with the intent it used. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(type, peek(from, type));
    }

    /** The intent with which activity last started a screen of that type. */
    public static Intent peek(Activity activity, Class<? extends Activity> type) {
        return peek(activity, type, null);
    }

    /** The intent with which activity last started a screen of that type, or else with that action. */
    public static Intent peek(Activity activity, Class<? extends Activity> type, String action) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            boolean ofType = type != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
            last = ofType || (action != null && action.equals(next.getAction())) ? next : last;
        }
        if (last == null) {
            throw new AssertionError(type + " " + action + " not started");
        }
        return last;
    }

    /** Answers, as a screen of that type would, the request the activity made of it last. */
    public static void answer(Activity activity, Class<? extends Activity> type, int resultCode, Intent data) {
        ActivityController<?> controller = CONTROLLERS.get(activity);
        controller.pause().stop();
        shadowOf(activity).receiveResult(new Intent(activity, type), resultCode, data);
        if (!activity.isFinishing()) {
            controller.restart().start().resume();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Leaves the activity and comes back to it, as after a screen it started without a result. */
    public static void restart(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result a finished child set back to the activity that started it. */
    public static void back(Activity child, Activity parent) {
        answer(parent, child.getClass(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Answers the text input the activity asked for last. */
    public static void text(Activity activity, String text) {
        answer(activity, TextInputView.class, Activity.RESULT_OK, new Intent().putExtra("handiTextInputResult", text));
    }

    public static void press(Activity activity, int toolbarId, int button) {
        button(activity, toolbarId, button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Button number button of the toolbar with that id, null when it has none there. */
    public static View button(Activity activity, int toolbarId, int button) {
        try {
            Field buttons = Toolbar.class.getDeclaredField("mButtons");
            buttons.setAccessible(true);
            return ((View[]) buttons.get(activity.findViewById(toolbarId)))[button];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the row of the first list on screen that shows the text, once the list's worker has filled it. */
    public static void clickRow(Activity activity, String text) throws InterruptedException {
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> row(list, text) != null);
        View row = row(list, text);
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        ShadowLooper.idleMainLooper();
    }

    /** The row of the list that shows the text, all rows laid out; null when none does. */
    public static View row(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, as Screens.await does. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        Screens.await(condition);
    }

    /** Lets the screen draw the frames of half a second, as the display would. */
    public static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the screen after a layout pass, as a user sees them. */
    public static String shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return texts(root);
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    public static <V extends View> V find(View view, Class<V> type) {
        return Screens.find(view, type);
    }
}
