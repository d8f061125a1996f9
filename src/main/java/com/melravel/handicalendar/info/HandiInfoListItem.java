/*
 * Wraps a HandiInfoClient as a list row that also carries a sort order and a visibility flag.
 * Items sort in ascending order of sort order. INFO_NOT_SORTED marks clients with no saved
 * position, so they fall to the end. NoInfoListItem is a placeholder entry with no client; it
 * overrides the title, icon, id and visibility getters so those calls never reach the null client.
 */
package com.melravel.handicalendar.info;

import android.graphics.drawable.Drawable;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.info.HandiInfoClient;
import com.melravel.handicalendar.shared.info.HandiStartExternalAppInfoClient;

public class HandiInfoListItem implements Comparable<HandiInfoListItem> {
    /**
     * The largest int, so an unsorted item compares after every saved position.
     */
    public static final int INFO_NOT_SORTED = Integer.MAX_VALUE;
    private final HandiInfoClient mInfoClient;
    /**
     * Stays unsorted until setSortOrder is called.
     */
    private int mSortOrder = INFO_NOT_SORTED;
    private boolean mIsVisible = true;

    public static class NoInfoListItem extends HandiInfoListItem {
        public NoInfoListItem() {
            // No client is stored, so getClient returns null and the inherited isExternalApp
            // returns false for this item.
            super(null);
        }

        @Override
        public String getTitle() {
            return RootProject.getContext().getResources().getString(R.string.no_info);
        }

        @Override
        public Drawable getIcon() {
            return RootProject.getContext().getResources().getDrawable(R.drawable.no_info_icn);
        }

        @Override
        public String getId() {
            return "";
        }

        @Override
        public boolean isVisible() {
            return true;
        }

    }

    public HandiInfoListItem(HandiInfoClient infoClient) {
        mInfoClient = infoClient;
    }

    @Override
    public int compareTo(HandiInfoListItem other) {
        // Subtraction gives the right sign for orders from 0 to INFO_NOT_SORTED. For example, 3
        // against 5 gives -2, so 3 sorts first, and 0 against INFO_NOT_SORTED gives
        // -Integer.MAX_VALUE without overflow. This holds only while orders stay non-negative.
        return mSortOrder - other.getSortOrder();
    }

    int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public String getTitle() {
        return mInfoClient.getTitle();
    }

    public String getId() {
        return mInfoClient.getId();
    }

    public void setVisible(boolean b) {
        mIsVisible = b;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * True only when the wrapped client is a HandiStartExternalAppInfoClient; a null client gives
     * false.
     */
    public boolean isExternalApp() {
        if (mInfoClient instanceof HandiStartExternalAppInfoClient) {
            return true;
        }
        return false;
    }

    public HandiInfoClient getClient() {
        return mInfoClient;
    }

    public Drawable getIcon() {
        return mInfoClient.getIcon();
    }

}
