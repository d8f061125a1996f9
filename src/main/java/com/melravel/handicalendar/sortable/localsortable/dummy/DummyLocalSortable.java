/*
 * A LocalSortable that holds only a display name and an icon resource id, both fixed when it is
 * constructed.
 */
package com.melravel.handicalendar.sortable.localsortable.dummy;

import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

public class DummyLocalSortable extends LocalSortable {
    private static final long serialVersionUID = 6417896494968206302L;
    private String mName;
    private int mIconResource;

    public DummyLocalSortable(String name, int iconResource) {
        mName = name;
        mIconResource = iconResource;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getHashCodeForItemSpecificData() {
        // Returns a constant 0 because the only data held is the name and icon.
        return 0;
    }

    public int getIconResource() {
        return mIconResource;
    }
}
