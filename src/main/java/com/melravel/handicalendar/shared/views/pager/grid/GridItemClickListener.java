/*
 * Callback for a grid item tap, reporting its absolute index and earlier selection state.
 */
package com.melravel.handicalendar.shared.views.pager.grid;

import android.view.View;

public interface GridItemClickListener {
    void onItemClick(int itemIndex, Object item, View v, boolean wasSelected);
}
