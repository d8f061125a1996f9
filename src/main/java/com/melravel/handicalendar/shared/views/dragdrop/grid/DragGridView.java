/*
 * Lays out one page of adapter items as a cols×rows grid covering adapter positions mStartPos up
 * to mStartPos plus the cell count. Touch records the last pointer point, and a long click starts
 * a drag through the DragPage. onDrag then maps coordinates to a cell and either moves the dragged
 * item there via the adapter or highlights a folder under it. onDragDrop or onDragOut ends the
 * drag. Cell indices are page-relative, and getPosition adds mStartPos to get adapter positions.
 * Child views come from the adapter's getView with recycling, are tagged with their cell index,
 * and are laid out again after every change.
 */
package com.melravel.handicalendar.shared.views.dragdrop.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melravel.handicalendar.shared.views.dragdrop.DragPage;

public class DragGridView extends ViewGroup implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Sentinel shared by the drag cell and the selected cell, meaning none.
     */
    private static final int NO_DRAG_CELL = -1;
    private final GridAdapter mAdapter;
    private final View[] mChildren;
    private final int mStartPos;
    private final int mCols;
    private final int mRows;
    private DragCellChangeListener mListener;
    /**
     * Cell that holds the dragged item; layoutChildren hides the child in this cell.
     */
    private int mCurrentDragCell = NO_DRAG_CELL;
    private int mLastX;
    private int mLastY;
    /**
     * While true, mDragOverFolder is the hovered folder cell and mCurrentDragCell still marks the
     * dragged item's own cell.
     */
    private boolean mCurrentCellIsFolder;
    private int mDragOverFolder;
    private int mCellWidth;
    private int mCellHeight;
    private final boolean mCompactMode;
    private int mSelectedCell = NO_DRAG_CELL;
    private final DragPage mDragPage;
    /**
     * Whether the last onDrag fell beyond the page's last item, kept so crossing that boundary
     * counts as a change.
     */
    private boolean mDraggedPastLastCell;

    public DragGridView(Context c, DragPage dragPage,  GridAdapter adapter, int startPos, int cols, int rows){
        this(c, dragPage, adapter, startPos, cols, rows, false);
    }

    public DragGridView(Context c, DragPage dragPage,  GridAdapter adapter, int startPos, int cols, int rows, boolean compactMode){
        super(c);
        mDragPage = dragPage;
        mAdapter = adapter;
        mChildren = new View[cols*rows];
        mStartPos = startPos;
        mCols = cols;
        mRows = rows;
        mCompactMode = compactMode;
    }

    public void onDrag(int x, int y) {
        // On a partly filled page, a cell past the last item is clamped to that item and flagged.
        // With 9 cells and 5 items, cell 7 becomes 4 with the flag set.
        int newCell = getCell(x, y);
        boolean dragPastLastCell = false;
        if(newCell >= itemsOnPage()) {
            newCell = itemsOnPage()-1;
            dragPastLastCell = true;
        }

        if(changedCell(newCell, dragPastLastCell)) {
            // Any folder highlight is cleared before the new target is chosen, so at most one
            // folder is highlighted at a time.
            if(mCurrentCellIsFolder) {
                mAdapter.hoverFolder(mChildren[mDragOverFolder], false);
            }

            if (shouldDropInFolder(newCell, dragPastLastCell)) {
                mCurrentCellIsFolder = true;
                mDragOverFolder = newCell;
                mAdapter.hoverFolder(mChildren[newCell], true);
            } else {
                mCurrentCellIsFolder = false;
                mCurrentDragCell = newCell;
                // The adapter reorders the dragged item to the new position, and the relayout then
                // shows it as the hidden gap in newCell.
                mAdapter.moveDragItemTo(getPosition(newCell));
                layoutChildren();
                if (mListener != null) {
                    mListener.onDragCellChange();
                }
            }
            mDraggedPastLastCell = dragPastLastCell;
        }
    }

    private boolean changedCell(int newCell, boolean dragPastLastCell) {
        // A change means a different target cell, or the past-last flag flipping on the same cell.
        // The flip lets a drag from the last item into the empty area stop hovering a folder.
        return !mCurrentCellIsFolder && mCurrentDragCell != newCell ||
                mCurrentCellIsFolder && mDragOverFolder != newCell || mDraggedPastLastCell != dragPastLastCell;
    }

    private boolean shouldDropInFolder(int newCell, boolean dragPastLastCell) {
        // A folder drop needs an active drag, a folder at the target, an adapter that accepts the
        // dragged item into folders, a target not past the last item, and a target other than the
        // dragged item's own cell.
        return mCurrentDragCell != NO_DRAG_CELL
                && mAdapter.isFolder(getPosition(newCell))
                && mAdapter.shouldDropInFolder(getPosition(mCurrentDragCell)) && !dragPastLastCell && mCurrentDragCell != newCell;
    }

    public void onDragOut() {
        if(mCurrentCellIsFolder) {
            mAdapter.hoverFolder(mChildren[mDragOverFolder], false);
            mCurrentCellIsFolder = false;
        }
        clearDrag();
    }

    public void onDragDrop() {
        if(mCurrentCellIsFolder) {
            mAdapter.hoverFolder(mChildren[mDragOverFolder], false);
            // Both values come from cells set during the drag. mCurrentDragCell has to be set by
            // onLongClick or onDrag before a drop.
            int dropPos = getPosition(mCurrentDragCell);
            int folder = getPosition(mDragOverFolder);
            mAdapter.dropInFolder(dropPos, folder);
            mDragPage.itemDroppedInFolder(folder);
        } else {
            int dropped = getPosition(mCurrentDragCell);
            // setSelected takes an adapter position, so the dropped item becomes the selection
            // before the adapter finalises the drop.
            setSelected(dropped);
            mAdapter.dropDragItem(dropped);
        }
        clearDrag();
    }

    public void onLeavePage() {
        clearSelected();
    }
    public void updatePage() {
        layoutChildren();
    }

    public int moveSelected(int to) {
        // The selected cell is converted to an adapter position. The adapter's returned position
        // becomes the new selection after relayout.
        to = mAdapter.moveItem(getPosition(mSelectedCell), to);
        layoutChildren();
        setSelected(to);
        return to;
    }
    public void setSelected(int position) {
        // Converts the adapter position to a cell. A position off this page matches no child's
        // tag, so every child is deselected, yet the DragPage is still told.
        mSelectedCell = position - mStartPos;
        for(View v : mChildren) {
            if(v != null) {
                int pos = (Integer) v.getTag();
                v.setSelected(pos == mSelectedCell);
            }
        }
        mDragPage.itemSelected(position);
    }

    public void setListener(DragCellChangeListener dragCellChangeListener) {
        mListener = dragCellChangeListener;
    }


    public interface DragCellChangeListener {
        public void onDragCellChange();
    }


    /**
     * With cells 100×120 and 3 columns, the point (250,130) gives row 1, column 2, cell 5.
     * Clamping keeps points on the far edges in the last row or column. Relies on onSizeChanged
     * having set nonzero cell sizes.
     */
    private int getCell(int x, int y) {
        int row = y / mCellHeight;
        int col = x / mCellWidth;
        row = Math.min(row, mRows-1);
        col = Math.min(col, mCols-1);
        return row * mCols + col;
    }

    private int itemsOnPage() {
        // On the last, partial page: 20 items starting at 18 leave 2, fewer than 9 cells.
        int nrItems = mAdapter.getCount() - mStartPos;
        return Math.min(mChildren.length, nrItems);
    }

    private int getPosition(int newCell) {
        return mStartPos + newCell;
    }

    private void clearDrag() {
        mCurrentDragCell = NO_DRAG_CELL;
        // Relayout makes the previously hidden dragged cell visible again.
        layoutChildren();
    }

    private void clearSelected() {
        mSelectedCell = NO_DRAG_CELL;
        for(View v : mChildren) {
            if(v != null) {
                v.setSelected(false);
            }
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(changed) {
            layoutChildren();
            layoutChildren();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer division drops leftover pixels. For example, a width of 1000 over 3 columns
        // gives 333-pixel cells.
        mCellWidth = w / mCols;
        mCellHeight = h / mRows;

        for(View v : mChildren) {
            if(v!= null) {
                // Existing children are measured again against the new cell size as an upper
                // bound.
                v.measure(MeasureSpec.makeMeasureSpec(mCellWidth,
                        MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST));
            }
        }
    }

    private void layoutChildren() {
        updateChildren();

        int childWidth = mCellWidth;
        int childHeight = mCellHeight;

        int offsetX = 0;
        int offsetY = 0;
        // In compact mode cells take the first child's measured size and the grid is centered
        if(mCompactMode && mChildren[0] != null) {
            childWidth = mChildren[0].getMeasuredWidth();
            childHeight = mChildren[0].getMeasuredHeight();
            // Grid size comes from the adapter here, not from mCols/mRows. With 80-pixel children,
            // 4 columns and a width of 400, the grid is 320 wide and offset 40.
            int tWidth = mChildren[0].getMeasuredWidth() * mAdapter.getCols();
            int tHeight = mChildren[0].getMeasuredHeight() * mAdapter.getRows();
            offsetX = (getWidth() - tWidth) / 2;
            offsetY = (getHeight() - tHeight) / 2;
        }

        for(int i=0; i<mChildren.length; i++) {
            View child = mChildren[i];
            if(child != null) {
                if(i != mCurrentDragCell) {
                    child.setVisibility(View.VISIBLE);
                    int posx = i % mCols;
                    int posy = i / mCols;
                    int marginX = 0;
                    int marginY = 0;
                    if(!mCompactMode) {
                        // Centers the child in its cell. A 100-pixel cell with an 80-pixel child
                        // gives margin 10, so the child spans exactly 80 pixels. A child wider
                        // than the cell gets margin 0 and is clamped to the cell.
                        marginX = Math.max((mCellWidth - child.getMeasuredWidth())/2, 0);
                        marginY = Math.max((mCellHeight - child.getMeasuredHeight())/2, 0);
                    }
                    int l = posx * childWidth + marginX + offsetX;
                    int r = (posx+1) * childWidth - marginX + offsetX;
                    int t = posy * childHeight + marginY + offsetY;
                    int b = (posy+1) * childHeight - marginY + offsetY;
                    mChildren[i].layout(l, t, r, b);
                } else {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * For each cell that has an item, the adapter may return the current view or a new one; only a
     * new one is tagged, added, wired up and measured, and the old one is detached. Cells past the
     * adapter's count are emptied.
     */
    private void updateChildren() {
        for(int i=0; i<mChildren.length; i++) {
            int pos = getPosition(i);
            if(pos < mAdapter.getCount()) {
                View oldChild = mChildren[i];
                View newChild = mAdapter.getView(pos, oldChild);
                mChildren[i] = newChild;
                if(newChild != oldChild) {
                    if(mChildren[i] != null) {
                        // This tag is the cell index that onLongClick, onClick and setSelected
                        // read back.
                        mChildren[i].setTag(Integer.valueOf(i));
                        addView(mChildren[i]);
                        mChildren[i].setOnClickListener(this);
                        mChildren[i].setOnTouchListener(this);
                        mChildren[i].setOnLongClickListener(this);
                        mChildren[i].measure(MeasureSpec.makeMeasureSpec(mCellWidth,
                                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST));
                    }
                    if(oldChild != null) {
                        removeView(oldChild);
                        oldChild.setOnClickListener(null);
                        oldChild.setOnTouchListener(null);
                        oldChild.setOnLongClickListener(null);
                    }
                }
            } else {
                if(mChildren[i] != null) {
                    removeView(mChildren[i]);
                    mChildren[i].setOnClickListener(null);
                    mChildren[i].setOnTouchListener(null);
                    mChildren[i].setOnLongClickListener(null);
                    mChildren[i] = null;
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View entry) {
        // Returning false here leaves the long click unconsumed.
        if(mCurrentDragCell != NO_DRAG_CELL) {
            // a drag is already in progress
            return false;
        }

        mCurrentDragCell = (Integer)entry.getTag();
        clearSelected();
        int itemPos = getPosition(mCurrentDragCell);

        mAdapter.setDragItem(itemPos);
        // Passes the last touch point recorded by onTouch and the cell view's size, so the touch
        // must have come before the long click.
        mDragPage.startDrag(itemPos, mLastX, mLastY, entry.getWidth(), entry.getHeight());
        entry.setVisibility(View.INVISIBLE);
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Adds the child's and this view's offsets to turn the event point into coordinates in
        // this view's parent. Returning false lets click and long click still receive the event.
        mLastX = (int) event.getX() + v.getLeft() + getLeft();
        mLastY = (int) event.getY() + v.getTop() + getTop();
        return false;
    }

    @Override
    public void onClick(View view) {
        // Clicking an already selected item reports a second click; otherwise it becomes the only
        // selected child.
        if(view.isSelected()) {
            int position = (Integer)view.getTag() + mStartPos;
            mDragPage.itemSecondClick(position);
        } else {
            clearSelected();
            view.setSelected(true);
            int pos = mSelectedCell = (Integer)view.getTag();
            mDragPage.itemSelected(pos + mStartPos);
        }
    }




}
