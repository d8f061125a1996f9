/*
 * Adapts a list of CheckItem objects into checklist rows. getBaseView builds each row with an
 * optional thumbnail from ImageCache, the first line of the task name and a checked/unchecked
 * button. getViewBackgroundResource picks the row background by selection state. Clicks on the
 * icon, the text area or the button go to one OnImageClickListener, and each clicked view carries
 * its row position as its tag so the listener can look the item up with getCheckItem. refreshList
 * swaps in a new list and notifies observers.
 */
package com.melravel.handicalendar.sortable.checklist.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.BackgroundSelectedBaseAdapter;
import com.melravel.handicalendar.shared.util.ImageCache;
import com.melravel.handicalendar.shared.util.StringsUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckItemAdapter extends BackgroundSelectedBaseAdapter {

	private OnImageClickListener mListener;
	private ImageCache mImageCache;

	/**
	 * Caches the row's child views in the row tag so recycled rows skip findViewById.
	 */
	private static class CheckListViewHolder {
		ImageView icon;
		TextView titleView;
		LinearLayout selView;
		ImageButton checkButton;
	}

	private List<CheckItem> mChecks = new ArrayList<CheckItem>();

	private final Context mContext;

	public CheckItemAdapter(List<CheckItem> checklist, Context c) {
		super(c);
		mContext = c;
		mImageCache = new ImageCache(mContext);
		mChecks = checklist;
	}

	public void refreshList(List<CheckItem> checklist) {
		mChecks = checklist;
		updateObservers();
	}

	public CheckItem getCheckItem(int pos) {
		// A position at or past the end gives null instead of an exception.
		if(pos >= mChecks.size()) return null;

		return mChecks.get(pos);
	}

	@Override
	public int getCount() {
		return mChecks.size();
	}

	@Override
	public boolean isEmpty() {
		// Treats a null list as empty.
		return (mChecks == null || mChecks.isEmpty());
	}

	@Override
	public Object getItem(int pos) {
		if(pos >= mChecks.size()) return null;
		return mChecks.get(pos);
	}

	@Override
	public View getBaseView(int position, View convertView, ViewGroup parent) {
		
		CheckItem check = mChecks.get(position);
		if (check != null) {
			CheckListViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.checklist_row, null);
				holder = new CheckListViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.checked_image);
				holder.titleView = (TextView) convertView.findViewById(R.id.checked_text);
				holder.selView = (LinearLayout) convertView.findViewById(R.id.checked_layout);
				holder.checkButton = (ImageButton)convertView.findViewById(R.id.image_button);
				convertView.setTag(holder);
			} else {
				holder = (CheckListViewHolder) convertView.getTag();
			}
			// Hidden first so a recycled row does not show the previous item's thumbnail when this
			// item has no icon or loading fails.
			holder.icon.setVisibility(View.GONE);
			if(!StringsUtil.isNullOrEmpty(check.getAbsoluteIconPath())){
				Bitmap img = mImageCache.decodeOrLoadThumbnail(check.getAbsoluteIconPath());
				if (img != null) {
					holder.icon.setImageBitmap(img);
					holder.icon.setVisibility(View.VISIBLE);
				}
			}
			// Positions are reset on every bind because a recycled view may now stand for a
			// different row.
			holder.icon.setTag(position);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener must be set through setOnImageClickListener before any click,
					// since it is called without a null check.
					mListener.onIconClicked(v);
				}
			});
			
			// For "Buy milk\n2 liters" the row shows "Buy milk" with a right arrow marking that
			// more lines exist; a single-line name shows no arrow.
			String[] splittedCheckname = check.getName().split("\n");
			holder.titleView.setText(splittedCheckname.length > 0 ? splittedCheckname[0] : "");
			if(splittedCheckname.length > 1) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
			} else { 
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			holder.selView.setTag(position);
			holder.selView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onTextClicked(v);
				}
			});
			
			holder.checkButton.setTag(position);
			if(check.isChecked()) {
				holder.checkButton.setImageResource(R.drawable.checkitem_checked);
			} else {
				holder.checkButton.setImageResource(R.drawable.checkitem_not_checked);
			}
			holder.checkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onCheckClicked(v);
				}
			});
		}

		return convertView;
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		mListener = listener;
	}

	public static interface OnImageClickListener {
		public void onIconClicked(View view);
		public void onTextClicked(View view);
		public void onCheckClicked(View view);
	}
	
	@Override
	protected int getViewBackgroundResource(int position, boolean selected) {
		if (selected) {
			return R.drawable.checklist_item_sel_bg;
		}
		return R.drawable.checklist_item_bg;
	}
}
