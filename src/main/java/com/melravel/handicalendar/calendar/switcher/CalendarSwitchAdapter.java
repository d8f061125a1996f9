/*
 * Pager adapter that serves four calendar tab fragments at fixed positions 0 to 3 and keeps a
 * reference to each one the pager instantiates, so callers can reach the live fragment through
 * getFragment. References are recorded in instantiateItem rather than getItem because a
 * FragmentStatePagerAdapter may return a fragment restored by the FragmentManager without calling
 * getItem.
 */
package com.melravel.handicalendar.calendar.switcher;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class CalendarSwitchAdapter extends FragmentStatePagerAdapter {
    private static final int TAB_INDEX_PILLAR = 0;
    private static final int TAB_INDEX_AGENDA = 1;
    private static final int TAB_INDEX_WEEK = 2;
    private static final int TAB_INDEX_MONTH = 3;

    private static final int NUMBER_OF_FRAGMENTS = 4;

    /**
     * One slot per position, indexed by the TAB_INDEX constants; a slot stays null until the pager
     * has instantiated that position.
     */
    private final Fragment[] mFragmentReferences = new Fragment[NUMBER_OF_FRAGMENTS];

    public CalendarSwitchAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 match no case and return null.
        Fragment fragment = null;
        switch (position) {
            case TAB_INDEX_PILLAR:
                fragment = TimePillarTabFragment.getNewInstance();
                break;
            case TAB_INDEX_AGENDA:
                fragment = AgendaTabFragment.getNewInstance();
                break;
            case TAB_INDEX_WEEK:
                fragment = WeekTabFragment.getNewInstance();
                break;
            case TAB_INDEX_MONTH:
                fragment = MonthTabFragment.getNewInstance();
                break;
            // Not supported.
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return NUMBER_OF_FRAGMENTS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either creates a fragment via getItem or returns the restored one; either
        // way this is the instance the pager shows.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // Save the references of all the fragments.
        switch (position) {
            case TAB_INDEX_PILLAR:
                mFragmentReferences[TAB_INDEX_PILLAR] = f;
                break;
            case TAB_INDEX_AGENDA:
                mFragmentReferences[TAB_INDEX_AGENDA] = f;
                break;
            case TAB_INDEX_WEEK:
                mFragmentReferences[TAB_INDEX_WEEK] = f;
                break;
            case TAB_INDEX_MONTH:
                mFragmentReferences[TAB_INDEX_MONTH] = f;
                break;
            // Not supported.
        }
        return f;
    }

    public CalendarMainTabFragment getFragment(int position) {
        // Returns null for positions not yet instantiated, and an index outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return (CalendarMainTabFragment) mFragmentReferences[position];
    }
}
