/*
 * Fills the whole page with a single DragGridView and forwards each DragPage drag, selection and
 * update call to it unchanged.
 */
package com.melravel.handicalendar.shared.views.dragdrop.grid;

import android.content.Context;

import com.melravel.handicalendar.shared.views.dragdrop.DragPage;

public class DragGridPage extends DragPage {

    private DragGridView mGridView;

    public DragGridPage(Context c, GridAdapter adapter, int startPos, int cols, int rows) {
        this(c, adapter, startPos, cols, rows, false);
    }
    public DragGridPage(Context c, GridAdapter adapter, int startPos, int cols, int rows, boolean compactMode) {
        super(c);
        // The grid gets this page so it can report drag starts, selections and folder drops back
        // through the DragPage callbacks.
        mGridView = new DragGridView(c, this, adapter, startPos, cols, rows, compactMode);
        addView(mGridView);
    }

    @Override
    public void onDrag(int x, int y) {
        mGridView.onDrag(x, y);
    }

    @Override
    public void onDragOut() {
        mGridView.onDragOut();
    }

    @Override
    public void onDragDrop() {
        mGridView.onDragDrop();
    }

    @Override
    public void onLeavePage() {
        mGridView.onLeavePage();
    }

    @Override
    public void updatePage() {
        mGridView.updatePage();
    }


    @Override
    public int moveSelected(int step) {
        return mGridView.moveSelected(step);
    }

    @Override
    public void setSelected(int position) {
        mGridView.setSelected(position);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The grid is resized only when this page's bounds change, and always to the full page
        // size starting at the page's own origin.
        if(changed) {
            mGridView.layout(0,0,getWidth(),getHeight());
        }
    }
}
