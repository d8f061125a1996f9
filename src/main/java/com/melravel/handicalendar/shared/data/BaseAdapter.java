/*
 * Minimal ListAdapter base that holds the current and previous selected positions, a sparse map of
 * disabled positions and its own observer list. selectItem notifies those observers itself. The
 * final getView asks the subclass for row content through getBaseView, tags the row with its
 * position, then calls modifyView, so subclasses fill content in one step and restyle in the
 * other. Item ids are positions and there is a single view type.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.melravel.handicalendar.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter implements ListAdapter {
	private Context mContext;
	/**
	 * Both selection fields hold NO_SELECTED_ITEM (-1) until selectItem is called.
	 */
	private int mSelectedPosition = NO_SELECTED_ITEM;
	private int mPreviouslySelectedPosition = NO_SELECTED_ITEM;
	
	private SparseBooleanArray mDisabledPositions = new SparseBooleanArray();
	private List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();
	
	public static final int NO_SELECTED_ITEM = -1;
	public static final int TAG_VIEW_POSITION = R.id.tag_view_position_in_adapter;
	
	public BaseAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * No bounds check is made, and observers are notified even when the same position is selected
	 * again.
	 */
	public void selectItem(int position) {
		mPreviouslySelectedPosition = mSelectedPosition;
		mSelectedPosition = position;
		updateObservers();
	}
	public int getSelectedPosition() {
		return mSelectedPosition;
	}
	
	public int getPreviouslySelectedPosition() {
        return mPreviouslySelectedPosition;
    }
	public Object getSelectedItem() {
		return getItem(mSelectedPosition);
	}
	
	public boolean hasSelectedItem(){
		// Any position above -1 counts as selected.
		return mSelectedPosition > NO_SELECTED_ITEM;
	}
	
	public void enablePosition(int position) {
		// Stores false rather than deleting the entry, so areAllItemsEnabled, which looks for a
		// true value, treats the position as enabled.
		mDisabledPositions.put(position, false);
	}
	public void disablePosition(int position) {
		mDisabledPositions.put(position, true);
	}
	
	protected void updateObservers() {
		for(DataSetObserver observer : mObservers) {
			observer.onChanged();
		}
	}
	
	protected final Context getContext() {
		return mContext;
	}
	
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View item = getBaseView(position, convertView, parent);
		// The tag uses a resource-id key, so it does not collide with the plain tag that
		// CheckListAdapter uses for its view holder.
		item.setTag(TAG_VIEW_POSITION, Integer.valueOf(position));
		modifyView(item, position);
		return item;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDisabledPositions.indexOfValue(true) < 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions never stored default to false in SparseBooleanArray, so they count as enabled.
		return !mDisabledPositions.get(position);
	}

	
	protected abstract void modifyView(View convertView, int position);
	public abstract View getBaseView(final int position, final View convertView, final ViewGroup parent);
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
