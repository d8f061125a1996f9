/*
 * Adapter that turns a list of CheckItem tasks into list rows. Each row shows a thumbnail of the
 * task's icon, or the missing-picture drawable if there is no icon. It also shows the first line
 * of the task name, or a numbered hint, and a plain or highlighted background. setNewList and
 * setSelection both call updateObservers so the list redraws. A tap on a row's image area reports
 * that row's position to the registered OnImageClickListener.
 */
package com.melravel.handicalendar.sortable.checklist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.BackgroundSelectedBaseAdapter;
import com.melravel.handicalendar.shared.util.ImageCache;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;

import java.util.ArrayList;
import java.util.List;

public class EditChecklistAdapter extends BackgroundSelectedBaseAdapter {
	
	/**
	 * Held by reference: setNewList and the constructor store the caller's list, and getCheckItems
	 * hands the same object back. Changes made through it appear in the rows after
	 * updateObservers.
	 */
	private List<CheckItem> mChecks = new ArrayList<CheckItem>();
	private Context mContext;
	private ImageCache mImageCache;
	/**
	 * -1 highlights no row, since row positions start at 0.
	 */
	private int mIndexSelected = -1;
	private OnImageClickListener mListener;
	
	public EditChecklistAdapter(Context context) {
		super(context);
		mContext = context;
		mImageCache = new ImageCache(mContext);
	}
	
	public EditChecklistAdapter(Context context, List<CheckItem> checks) {
		super(context);
		mContext = context;
		mImageCache = new ImageCache(mContext);
		mChecks = checks;
	}
	
	public void setNewList(List<CheckItem> newList) {
		mChecks = newList;
		updateObservers();
	}
	
	public void setSelection(int selection) {
		mIndexSelected = selection;
		updateObservers();
	}

	@Override
	public int getCount() {
		return mChecks.size();
	}

	@Override
	public Object getItem(int position) {
		return mChecks.get(position);
	}

	@Override
	public boolean isEmpty() {
		// Reports empty both for a null list and for a list with no items.
		return (mChecks == null || mChecks.isEmpty());
	}

	@Override
	public View getBaseView(final int position, View convertView, ViewGroup parent) {
		CheckItem checkItem = (CheckItem) getItem(position);
		View view = convertView;
		if(view == null) {
			// A recycled convertView is reused as is, so every field below must be set on each
			// call.
			view = View.inflate(mContext, R.layout.one_row_checklist_item, null);
		}
		
		view.setVisibility(View.VISIBLE);
		
		String absolutePath = checkItem.getAbsoluteIconPath();
		ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
		// The missing-picture drawable covers two cases: no icon path, and a path whose thumbnail
		// could not be decoded (null bitmap).
		if (!StringsUtil.isNullOrEmpty(absolutePath)) {
			Bitmap bitmap = mImageCache.decodeOrLoadThumbnail(absolutePath);
			if (bitmap != null) {
				iconImageView.setImageBitmap(bitmap);
			} else {
				iconImageView.setImageResource(R.drawable.checklist_picture_missing);
			}
		} else{
			iconImageView.setImageResource(R.drawable.checklist_picture_missing);
		}
		
		RelativeLayout imageButton = (RelativeLayout) view.findViewById(R.id.image_widget_holder);
		// A fresh listener is set on every bind so that it captures this call's position. A
		// recycled view would otherwise report the row it was first bound to.
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onImageChosen(position);
				
			}
		});
		
		// Only the first line of the name is shown; unnamed tasks get a numbered hint
		TextView nameTextView = (TextView) view.findViewById(R.id.title);
		if(StringsUtil.isNullOrEmpty(checkItem.getName().split("\n", -1)[0])) {
			// The text is cleared so a recycled row does not keep the previous task's name behind
			// the hint. For example, the row at position 2 gets the hint checklist_task followed
			// by " 3".
			nameTextView.setText("");
			nameTextView.setHint(mContext.getString(R.string.checklist_task) + " " + (position + 1));
		}
		else {
			String name = checkItem.getName().split("\n", -1)[0];
			nameTextView.setText(name);
		}
		
		// The row and its image holder switch backgrounds together, so both show the same
		// selection state.
		if(position == mIndexSelected) {
			view.setBackgroundResource(R.drawable.checklist_item_sel_bg);
			imageButton.setBackgroundResource(R.drawable.imagefield_sel_bg);
		}
		else {
			view.setBackgroundResource(R.drawable.checklist_item_bg);
			imageButton.setBackgroundResource(R.drawable.imagefield_bg);
		}
		
		return view;
	}
	
	public List<CheckItem> getCheckItems() {
		return mChecks;
	}
	
	
	public interface OnImageClickListener {
		void onImageChosen(int index);
	}
	
	public void setOnImageClickListener(OnImageClickListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected int getViewBackgroundResource(int position, boolean isSelected) {
		if(isSelected) {
			return R.drawable.checklist_item_sel_bg;
		}
		else {
			return R.drawable.checklist_item_bg;
		}
	}

}
