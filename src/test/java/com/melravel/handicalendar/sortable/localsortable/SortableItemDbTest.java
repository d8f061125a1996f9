package com.melravel.handicalendar.sortable.localsortable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.sortable.checklist.ArrangeChecklistsView;
import com.melravel.handicalendar.sortable.checklist.ChecklistLocalSortable;
import com.melravel.handicalendar.sortable.checklist.dao.ChecklistDao;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortableItemDbTest {

    @Test
    public void explore() throws Exception {
        TestState.seedLoggedIn(null);
        for (String n : new String[]{"Morning", "Shopping", "Evening"}) {
            ChecklistLocalSortable c = new ChecklistLocalSortable();
            c.setName(n);
            List<CheckItem> items = new ArrayList<>();
            items.add(new CheckItem("a", false));
            c.setCheckListItemList(items);
            ChecklistDao.save(c);
        }
        for (LocalSortable l : ChecklistDao.getAll()) System.out.println("STORED " + l);
        ActivityController<ArrangeChecklistsView> ctl = Robolectric.buildActivity(ArrangeChecklistsView.class).setup();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        ArrangeChecklistsView v = ctl.get();
        dump(v.getWindow().getDecorView(), "");
        System.out.println("NEXT " + shadowOf(v).getNextStartedActivity());
    }

    static void dump(View view, String ind) {
        String t = view instanceof android.widget.TextView ? " '" + ((android.widget.TextView) view).getText() + "'" : "";
        System.out.println(ind + view.getClass().getSimpleName() + " vis=" + view.getVisibility() + t);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) dump(((android.view.ViewGroup) view).getChildAt(i), ind + "  ");
        }
    }
}
