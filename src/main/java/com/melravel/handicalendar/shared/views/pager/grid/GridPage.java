/*
 * Shows one page of a grid pager as a ViewGroup with up to rows times cols item views, starting at
 * an absolute item index, and reports taps to an optional listener. update binds item views from
 * the adapter for the current start index. It reuses a cell's view while its type is unchanged and
 * keeps per-type stacks of spare views, then calls layoutChildren, which sizes and places each
 * shown child in its cell. The click, selection, containment and layout methods all read the
 * shared children array and itemOnPage. update must therefore run first, and the constructor does
 * this.
 */
package com.melravel.handicalendar.shared.views.pager.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melravel.handicalendar.shared.util.HandiAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GridPage extends ViewGroup implements View.OnClickListener {

    /**
     * One stack of spare item views per adapter view type, indexed by type; a view is pushed when
     * its cell switches to another type and popped when a cell needs that type.
     */
    private List<Stack<View>> availableViews;
    private final GridItemAdapter adapter;
    private final GridItemClickListener listener;
    private final boolean compactMode;
    private final boolean manualSelectMode;
    /**
     * One holder per grid cell in row-major order; cells at or beyond itemOnPage keep their last
     * view, but hidden.
     */
    private ViewHolder[] children;
    /**
     * Number of cells holding a real item, from 0 up to rows times cols; it is smaller on the last
     * page.
     */
    private int itemOnPage;
    /**
     * Absolute adapter index of the first cell; cell i shows item startPos + i.
     */
    private int startPos;
    /**
     * Pixels added on each side of every cell, so each cell grows by twice this in both
     * directions.
     */
    private int padding;
    /**
     * Pairs a cell's view with the adapter view type it was bound for, so update can tell whether
     * the view can be handed back for rebinding.
     */
    private class ViewHolder {
        private int type;
        private View view;
        public ViewHolder(int type, View v) {
            this.type = type;
            this.view = v;
        }
        public int getType() {
            return type;
        }

        public View getView() {
            return view;
        }
    }
    public GridPage(Context context, int startPos, GridItemAdapter adapter) {
        this(context, startPos, adapter, null);
    }
    public GridPage(Context context, int startPos, GridItemAdapter adapter,
                    GridItemClickListener clickListener) {
        this(context, startPos, adapter, clickListener, false, false);
    }
    public GridPage(Context context, int startPos, GridItemAdapter adapter,
            GridItemClickListener clickListener, boolean compactMode,
            boolean manualSelectMode ) {
        this(context, startPos, adapter, clickListener, compactMode, manualSelectMode, 0);
    }

    public GridPage(Context context, int startPos, GridItemAdapter adapter,
                    GridItemClickListener clickListener, boolean compactMode,
                    boolean manualSelectMode, int padding) {
        super(context);
        this.adapter = adapter;
        this.listener = clickListener;
        this.compactMode = compactMode;
        this.manualSelectMode = manualSelectMode;
        this.padding = padding;

        // Creates one empty spare-view stack per view type before the first update, because update
        // looks up availableViews by type.
        availableViews = new ArrayList<Stack<View>>(adapter.getViewTypeCount());
        for (int i = 0; i < this.adapter.getViewTypeCount(); i++) {
            availableViews.add(new Stack<View>());
        }
        // Binds and lays out the first page at once, so children and itemOnPage are set before any
        // click or layout call.
        update(startPos);
    }
    
    /**
     * When a listener is set, reads the tapped view's selected state, marks it selected unless
     * manual select mode is on, and reports its absolute index and adapter item; every other shown
     * cell is deselected. With no listener, the tapped view keeps its state.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < itemOnPage; i++) {
            if (v.equals(children[i].getView())) {
                if(listener != null){
                    boolean wasSelected = v.isSelected();
                    if(!manualSelectMode){
                        children[i].getView().setSelected(true);
                    }
                    listener.onItemClick(startPos + i, adapter.getItem(startPos + i), v , wasSelected);
                }
            } else {
                children[i].getView().setSelected(false);
            }
        }
    }
    /**
     * Acts like a tap on cell pos, a page-relative index that must lie inside the shown items;
     * unlike onClick it notifies the listener before marking the view selected, and does neither
     * without a listener.
     */
    public void selectItemAt(int pos){
        HandiAssert.isTrue(pos >= 0 && pos < itemOnPage);
        for (int i = 0; i < itemOnPage; i++) {
            if (i == pos) {
                View v = children[i].getView();
                if(listener != null){
                    listener.onItemClick(startPos + i, adapter.getItem(startPos + i), v, v.isSelected());
                    if(!manualSelectMode){
                        children[i].getView().setSelected(true);
                    }
                }
            } else {
                children[i].getView().setSelected(false);
            }
        }
    }
    
    /**
     * Moves the selection to cell pos without notifying the listener; in manual select mode it
     * only clears the other cells, and a pos outside the shown range deselects every shown cell.
     */
    public void selectItemAtWithoutClicking(int pos){
        for (int i = 0; i < itemOnPage; i++) {
            if (i == pos) {
                if(!manualSelectMode){
                    children[i].getView().setSelected(true);
                }
            } else {
                children[i].getView().setSelected(false);
            }
        }
    }
    
    public void update() {
        update(startPos);
    }

    public void update(int startPos) {
        this.startPos = startPos;
        final int nbrOfItemsShown = adapter.getCols() * adapter.getRows();
        // Holders are rebuilt only when rows times cols changes; new holders have type 0 and no
        // view.
        if (children == null || children.length != nbrOfItemsShown) {
            children = new ViewHolder[nbrOfItemsShown];
            for (int i = 0; i < children.length; i++) {
                children[i] = new ViewHolder(0, null);
            }
        }
        // Example: with 3 columns, 3 rows and 10 items, startPos 9 gives nextPos 18, clamped to
        // 10, so itemOnPage is 1 and cells 1 to 8 are hidden.
        int nextPos = (startPos + nbrOfItemsShown);
        int nextPageStart = nextPos > adapter.getNbrOfItems() ? adapter.getNbrOfItems() : nextPos;
        itemOnPage = nextPageStart - startPos;

        View itemView;
        for (int i = 0; i < children.length; i++) {
            if (i < itemOnPage) {
                itemView = children[i].getView();
                int itemPos = startPos + i;

                int newType = adapter.getItemViewType(itemPos);
                int currentType = children[i].getType();
                // On a type change, a spare view of the new type is used if one exists; otherwise
                // the old view goes to the stack of its old type, and null asks the adapter for a
                // new view.
                if (newType != currentType) {
                    if (!availableViews.get(newType).isEmpty()) {
                        itemView = availableViews.get(newType).pop();
                    } else {
                        if (itemView != null) {
                            availableViews.get(children[i].getType()).push(itemView);
                        }
                        itemView = null;
                    }
                }

                // The adapter rebinds the given view or returns another one; a different instance
                // replaces the old child both in this ViewGroup and in the cell's holder.
                itemView = adapter.getGridItemView(itemPos, itemView);

                // Disabled items have no click listener, so onClick never receives them.
                if (!adapter.isItemDisabled(itemPos)) {
                    itemView.setOnClickListener(this);
                } else {
                    itemView.setOnClickListener(null);
                }
                if (itemView != children[i].getView()) {
                	removeView(children[i].getView());
                    children[i] = new ViewHolder(newType, itemView);
                    addView(itemView);
                }
                // Each shown cell becomes visible and unselected, so no selection carries over
                // from the previous startPos.
                children[i].getView().setVisibility(View.VISIBLE);
                children[i].getView().setSelected(false);
            } else if (children[i].getView() != null) {
            	children[i].getView().setVisibility(View.INVISIBLE);
            }
        }

        layoutChildren();
    }

    /**
     * Checks only the items on this page, comparing each adapter item with equals.
     */
    public boolean containsItem(Object item) {
        if (adapter != null) {
            for (int i = 0; i < itemOnPage; i++) {
                int itemPos = startPos + i;
                if (itemPos < adapter.getNbrOfItems() && adapter.getItem(itemPos).equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lays out again only when this page's bounds changed; size changes are also handled in
     * onSizeChanged.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            layoutChildren();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutChildren();
    }

    /**
     * Returns until the page has a width. Each cell is the width divided by cols (height by rows)
     * minus twice the padding: width 300, 3 columns and padding 5 give 90, and a child measuring
     * 90 in column 1 spans 105 to 195.
     */
    private void layoutChildren() {
        if (getWidth() == 0) {
            return;
        }
        int width = getWidth() / adapter.getCols() - padding * 2;
        int height = getHeight() / adapter.getRows() - padding * 2;
        
        final int nbrOfItemsShown = adapter.getCols() * adapter.getRows();
        int borderTop = 0;
        int borderLeft = 0;
        
        int nextPos = (startPos + nbrOfItemsShown);
        int nextPageStart = nextPos > adapter.getNbrOfItems() ? adapter.getNbrOfItems() : nextPos;
        
        // In compact mode the first child's measured size becomes every cell's size, and the
        // leftover space is split evenly on both sides, so the grid is centered as a block.
        if(compactMode && itemOnPage > 0){
            //Measure one child to get real width and height
        	children[0].getView().measure(
          	    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
        	    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            width = children[0].getView().getMeasuredWidth();
            height = children[0].getView().getMeasuredHeight();

            //calculate border width and height
            int totalHorizontalPaddingWidth = (children[0].getView().getMeasuredWidth() + padding * 2) * adapter.getCols();
            int totalVerticalPaddingHeight = (children[0].getView().getMeasuredHeight() + padding * 2) * adapter.getRows();
            borderLeft = (getWidth() - totalHorizontalPaddingWidth) / 2;
            borderTop = (getHeight() - totalVerticalPaddingHeight) / 2;
        }
        for (int i = 0; i < itemOnPage; i++) {
            //config right mode for child
            children[i].getView().measure(
            	    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            	    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            
            int spaceLeft = 0;
            int spaceTop = 0;
            // Outside compact mode each child is centered in its full cell by moving both edges in
            // by half the spare space, never by a negative amount.
            if(!compactMode){
                //padding left and top for vertical and horizontal center
                spaceLeft = Math.max(0, (width - children[i].getView().getMeasuredWidth()) / 2);
                spaceTop = Math.max(0, (height - children[i].getView().getMeasuredHeight()) / 2);
            }            
            View vi = children[i].getView();
            // Cells fill row by row: index i sits at column i mod cols and row i div cols.
            int col = i % adapter.getCols();
            int row = i / adapter.getCols();
            int left = borderLeft + (width + padding * 2) * col + spaceLeft;
            int top = borderTop + (height + padding * 2) * row + spaceTop;
            int right = borderLeft + (width + padding * 2) * (col + 1) - spaceLeft;
            int bottom = borderTop + (height + padding * 2) * (row + 1) - spaceTop;
            vi.layout(left+  padding, 
               	      top + padding,
               	      right - padding, 
               	      bottom - padding);
        }
    }

}
