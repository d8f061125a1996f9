package com.melravel.handicalendar.shared.views.pager.grid;

import android.view.View;

/**
 * Supplies the items shown on the pages of a grid pager.
 */
public interface GridItemAdapter {

    int getNbrOfItems();

    /**
     * Receives a spare view to reuse, or null when a new one must be built.
     */
    View getGridItemView(int position, View v);

    int getRows();

    int getCols();

    boolean isItemDisabled(int pos);

    Object getItem(int position);

    int getItemViewType(int position);

    int getViewTypeCount();

}
