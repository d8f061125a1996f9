/*
 * Supplies the items, grid size and child views a DragGridView shows, and receives its drag, drop,
 * move and folder changes. Every position it takes or returns is adapter-wide, not a page cell
 * index.
 */
package com.melravel.handicalendar.shared.views.dragdrop.grid;

import android.view.View;

public interface GridAdapter {
    public abstract void dropInFolder(int pos, int folder);
    public abstract boolean isFolder(int folder);
    public abstract int getCount();
    public abstract boolean shouldDropInFolder(int pos);
    public abstract int moveItem(int draggedPosition, int step);
    public abstract void dropDragItem(int position);
    public abstract void hoverFolder(View v, boolean hover);
    public abstract void moveToParentFolder(int childFolder);
    public abstract int getCols();
    public abstract int getRows();
    public abstract void moveDragItemTo(int position);
    /**
     * Returning the given convertView keeps the existing child, while a different view replaces
     * it.
     */
    public abstract View getView(int position, View convertView);
    public abstract void setDragItem(int position);
}
