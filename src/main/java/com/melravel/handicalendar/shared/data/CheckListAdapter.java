/*
 * Shows CheckListItems as rows with a title, a checkbox and an optional image, keeping two records
 * of checked state: each item's own flag and the parallel mItemsChecked list, indexed by position.
 * Checkbox toggles arrive in onCheckedChanged, which reads the row position from the checkbox tag
 * set in getBaseView, updates both records and calls the optional CheckChangeListener. setChecked
 * does the same from code and also notifies observers. add, remove and insert keep the two lists
 * aligned, and backgrounds from the superclass are applied to an inner layout.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

public class CheckListAdapter extends BackgroundSelectedBaseAdapter implements CompoundButton.OnCheckedChangeListener {
	
	public interface CheckChangeListener {
		void onCheckedChanged();
	}
	
	private Context mContext;
	/**
	 * With the one-argument constructor this list, mItemsChecked and mImageCache stay null; add,
	 * remove and insert then do nothing.
	 */
	private List<CheckListItem> mItems = null;
	
	/**
	 * Parallel to mItems: index i holds the checked state of the item at index i.
	 */
	private List<Boolean> mItemsChecked = null;
	
	private CheckChangeListener listener;
	
	private ImageCache mImageCache;

	/**
	 * -1 means no default image; getBaseView uses only values above 0.
	 */
	private int mDefaultImageResource = -1;
	
	public CheckListAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	public CheckListAdapter(Context context, List<CheckListItem> items) {
		super(context);
		this.mContext = context;
		this.mItems = items;
		mImageCache = new ImageCache(context);
		
		// Seeded from each item's checked flag so both records start equal.
		mItemsChecked = new ArrayList<Boolean>();
		
		if (mItems != null) {
			for (int position = 0; position < mItems.size(); position++) {
				CheckListItem item = mItems.get(position);
				mItemsChecked.add(Boolean.valueOf(item.isChecked()));
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the Integer position written in getBaseView for this checkbox.
		Integer position = (Integer) buttonView.getTag();
		mItems.get(position).setChecked(isChecked);
		mItemsChecked.set(position, Boolean.valueOf(isChecked));
		if(listener != null){
			listener.onCheckedChanged();
		}
	}
	
	public void setChecked(int position, boolean checked) {
		mItems.get(position).setChecked(checked);
		mItemsChecked.set(position, Boolean.valueOf(checked));
		if(listener != null){
			listener.onCheckedChanged();
		}
		updateObservers();
	}
	
	@Override
	protected void setBackgroundForView(View item, int backgroundRes) {
		// The background and the kept padding go on the checked_layout child rather than on the
		// whole row.
		View checkedLayout = item.findViewById(R.id.checked_layout);
		super.setBackgroundForView(checkedLayout, backgroundRes);
	}

	@Override
	public View getBaseView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.check_list_item_layout, null);
		}
		
		// The holder lives in the view's plain tag, alongside the keyed position tag that
		// BaseAdapter sets.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			view.setTag(holder);
			
			holder.titleView = (CheckedTextView) view.findViewById(R.id.checked_text);
			holder.box = (CheckBox) view.findViewById(R.id.check_box);
			holder.image = (ImageView) view.findViewById(R.id.checked_image);
			holder.innerImage = (ImageView) view.findViewById(R.id.directory_inner_icon);
		}
		
		CheckListItem item = mItems.get(position);
		if (item != null) {
			holder.image.setVisibility(View.VISIBLE);
			if(item.hasImage()){
				// Directories draw the category background in the outer image with the item's own
				// image inside innerImage; other items draw their image straight into the outer
				// image.
				if(item.isDirectory()){
					holder.image.setImageResource(R.drawable.img_category_back);
					holder.innerImage.setVisibility(View.VISIBLE);
					item.setImageToImageView(holder.innerImage, mImageCache);	
				}
				else {
					holder.innerImage.setVisibility(View.GONE);
					item.setImageToImageView(holder.image, mImageCache);	
				}
				
			}else{
				holder.innerImage.setVisibility(View.GONE);
				if(item.isDirectory()){
					holder.image.setImageResource(R.drawable.img_category_back);
				}
				else if(mDefaultImageResource > 0){
					holder.image.setImageResource(mDefaultImageResource);
				}
				else{
					holder.image.setVisibility(View.GONE);
				}
			}
			// A title id of NO_RESOURCE means the item carries a string title instead.
			if (item.getTitleId() != ListItem.NO_RESOURCE) {
				holder.titleView.setText(item.getTitleId());
			} else {
				holder.titleView.setText(item.getTitleString());
			}
			// The listener is detached first, so restoring a recycled checkbox's state does not
			// fire onCheckedChanged with the tag of the row it showed before.
			holder.box.setOnCheckedChangeListener(null);
			holder.box.setChecked(item.isChecked());
			// Rewritten on every bind because a recycled view may have belonged to another
			// position.
			holder.box.setTag(position);
			holder.box.setOnCheckedChangeListener(this);
		}
		return view;
	}

	public void setDefaultImageResource(int defaultImageResource) {
		mDefaultImageResource = defaultImageResource;
	}

	public boolean isChecked(int position){
		return mItemsChecked.get(position).booleanValue();
	}
	
	public void add(CheckListItem item) {
		if(mItems != null){
			mItems.add(item);
			mItemsChecked.add(Boolean.valueOf(item.isChecked()));
			updateObservers();
		}
	}
	
	public void remove(CheckListItem item) {
		if(mItems != null){
			// The index is taken before removal so that the flag at the same index is dropped.
			int position = mItems.indexOf(item);
			mItems.remove(item);
			// An int argument picks List.remove(int), which removes by index rather than a
			// matching Boolean value.
			mItemsChecked.remove(position);
			updateObservers();
		}
	}
	
	public void insert(CheckListItem item, int position) {
		if(mItems != null){
			mItems.add(position, item);			
			mItemsChecked.add(position, Boolean.valueOf(item.isChecked()));
			updateObservers();
		}
	}
	
	public int getPositionForItem(CheckListItem item) {
		return mItems.indexOf(item);
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public boolean isEmpty() {
		return mItems.isEmpty();
	}

	private static class ViewHolder {
		public CheckedTextView titleView;
		public CheckBox box;
		public ImageView image;
		public ImageView innerImage;
	}

	public void setOnCheckChangeListener(CheckChangeListener listener) {
		this.listener = listener;
	};
}
