/*
 * Backs a list or grid of local sortable items with views, reading every count and item from the
 * set held by a SortableItemManager built from the given DAO. getBaseView uses the group view
 * built here for groups and the subclass's getDataItemView for other items, then shows or hides
 * the hidden-item marker. The list type set by confSetListType drives the inflated layout, the
 * background, the view type number and the thumbnail size given to the private image loader, so it
 * must be set before views are built; the constructor sets List. In grid mode a fixed 3 columns by
 * 4 rows define the paging used by getPageIndex and getIndexOnPage.
 */
package com.melravel.handicalendar.sortable.localsortable.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.data.BackgroundSelectedBaseAdapter;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.util.ImageLoader;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.ScreensUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.pager.grid.GridItemAdapter;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.localsortableset.SortableItemManager;

public abstract class LocalSortableItemAdapter extends BackgroundSelectedBaseAdapter implements GridItemAdapter {
	private SortableItemManager mSortableItemManager;
	/**
	 * Shared by every row; its thumbnail size follows the current list type.
	 */
	private DataItemImageLoader mImageLoader;
	
	private AbsLocalSortableItemList.ListType mListType;
	
	public LocalSortableItemAdapter(Context context, LocalSortableItemDao localSortableItemDao) {
		super(context);
		
		mSortableItemManager = new SortableItemManager(localSortableItemDao);
		
		mImageLoader = new DataItemImageLoader(context);
		mImageLoader.setDisplayLoadingAnimation(false);
		
		confSetListType(AbsLocalSortableItemList.ListType.List);
	}
	
	public SortableItemManager getSortableManager() {
		return mSortableItemManager;
	}
	
	protected View getDataItemGroupView(View convertView, LocalSortableGroup localSortableGroup) {
		ImageView iconImageView;
		TextView titleTextView;
		String title = localSortableGroup.getName();
		String absoluteIconPath = localSortableGroup.getAbsoluteIconPath();
		View root = convertView;
		
		// A layout is inflated only when there is no view to reuse; getItemViewType keeps group
		// views and grid or list views apart, so a reused view already has the right layout.
		if(root == null) {
			if(this.mListType.equals(AbsLocalSortableItemList.ListType.Grid)) {
				root = View.inflate(getContext(), R.layout.data_item_layout_grid, null);
			} else {
				root = View.inflate(getContext(), R.layout.data_item_layout_list, null);
			}
		}
		
		iconImageView = (ImageView)root.findViewById(R.id.icon);
		// Hidden on each bind so that a reused view does not keep its previous item's icon in
		// sight.
		iconImageView.setVisibility(View.INVISIBLE);
		
		// With no icon path no load is started, and the loader's cancel call is made for this view
		// instead.
		if(!StringsUtil.isNullOrEmpty(absoluteIconPath)) {
			mImageLoader.loadImage(iconImageView, absoluteIconPath);
		} else {
			mImageLoader.cancelCurrentlyLoadingImage(iconImageView);
		}
		
		titleTextView = (TextView)root.findViewById(R.id.title);
		titleTextView.setText(title);

        return root;
    }
	
	public final void confSetListType(AbsLocalSortableItemList.ListType listType) {
		this.mListType = listType;
		
		// In grid mode each cell gets a third of the screen width minus 2 × 3 × the padding
		// dimension; e.g. a width of 1080 pixels with a padding of 4 gives 1080 / 3 − 24 = 336.
		// getCols is only reached in that branch, since it fails in list mode.
		int thumnailSize;
		if(listType.equals(AbsLocalSortableItemList.ListType.List)) {
			thumnailSize = (int)getContext().getResources().getDimension(R.dimen.list_thumbnail_size);
		} else {
			int maxWidth = ScreensUtil.getScreenSize(getContext()).x;
			int thumnailPadding = (int)(getContext().getResources().getDimension(R.dimen.grid_thumbnail_padding) * getCols() * 2);
			thumnailSize = maxWidth / getCols() - thumnailPadding;
		}
		
		mImageLoader.setThumbnailSize(thumnailSize);
	}
	
	@Override
	protected void setBackgroundForView(View view, int position) {
		// List rows keep the base adapter's selection background; grid cells use a fixed selector
		// drawable.
		if(mListType.equals(AbsLocalSortableItemList.ListType.List)) {
			super.setBackgroundForView(view, position);
		} else {
			view.setBackgroundResource(R.drawable.handi_data_grid_background_selector);
		}
	}

	@Override
	public int getCount() {
		return mSortableItemManager.getSortableItemSet().getCount();
	}

	@Override
	public Object getItem(int position) {
		return mSortableItemManager.getSortableItemSet().getItem(position);
	}

	@Override
	public final boolean isItemDisabled(int position) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return mSortableItemManager.getSortableItemSet().isEmpty();
	}
	
	public int getItemPosition(String itemId) {
		return mSortableItemManager.getSortableItemSet().getItemPosition(itemId);
	}

	@Override
	public final View getBaseView(int position, View convertView, ViewGroup parentView) {
		View v = null;
		LocalSortable nextSortableItem = mSortableItemManager.getSortableItemSet().getItem(position);
		
		if(nextSortableItem instanceof LocalSortableGroup) {
			v = getDataItemGroupView(convertView, (LocalSortableGroup)nextSortableItem);
		} else {
			v = getDataItemView(convertView, nextSortableItem);
		}
		// Forced visible on every bind so that no earlier visibility setting of a reused view
		// carries over.
		v.setVisibility(View.VISIBLE);
		v.invalidate();
		
		ImageView invisibleImageView = (ImageView)v.findViewById(R.id.data_item_invisible);

		// Every layout used here, including those returned by getDataItemView, must contain this
		// marker view.
		HandiAssert.isNotNull(invisibleImageView, "LocalSortableItemAdapter: The data item view needs to contain an image view for indicating hidden items.");
		
		// The marker is shown only for items that are not visible.
		if(nextSortableItem.isVisible()) {
			invisibleImageView.setVisibility(View.GONE);
		} else {
			invisibleImageView.setVisibility(View.VISIBLE);
		}
		
		return v;
	}
	
	/**
	 * Subclasses build views for non-group items and may receive a reused view of the same view
	 * type.
	 */
	public abstract View getDataItemView(View convertView, LocalSortable localSortableItem);
	
	@Override
	public int getViewTypeCount() {
		// Must match the four distinct values returned by getItemViewType.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		boolean isGroupItem = mSortableItemManager.getSortableItemSet().getItem(position) instanceof LocalSortableGroup;
		
		// Values: 0 grid group, 1 list group, 2 grid item, 3 list item.
		if(isGroupItem && mListType.equals(AbsLocalSortableItemList.ListType.Grid)) {
			return 0;
		} else if(isGroupItem) {
			return 1;
		} else if(mListType.equals(AbsLocalSortableItemList.ListType.Grid)) {
			return 2;
		} else {
			return 3;
		}
	}
	
	public void refreshAdapter() {
		updateObservers();
	}
	
	public void selectItem(String id) {
		// Linear scan for the first item whose non-null id equals the given id; items without an
		// id are skipped. Selection changes only when a match is found and it is not already
		// selected, so an unknown id leaves the selection as it is.
		int position = -1;
		for(int i = 0; i < mSortableItemManager.getSortableItemSet().getCount(); i++) {
			if(mSortableItemManager.getSortableItemSet().getItem(i).getId() != null && mSortableItemManager.getSortableItemSet().getItem(i).getId().equals(id)) {
				position = i;
				break;
			}
		}
		
		if(position >= 0 && getSelectedPosition() != position) {
			selectItem(position);
		}
	}
	
	public final int getCols() {
		if(mListType.equals(AbsLocalSortableItemList.ListType.List)) {
			// In list mode this reports through logAndCrasch and returns -1 if execution
			// continues.
			Logg.logAndCrasch("DataItemAdpater: getCols is only supported when grid view is used.");
			return -1;
		} else {
			return 3;
		}
	}

	public final int getRows() {
		if(mListType.equals(AbsLocalSortableItemList.ListType.List)) {
			Logg.logAndCrasch("DataItemAdpater: getRows is only supported when grid view is used.");
			return -1;
		} else {
			return 4;
		}
	}

	@Override
	public final int getNbrOfItems() {
		return getCount();
	}

	@Override
	public final View getGridItemView(int position, View convertView) {
		return getView(position, convertView, null);
	}
	
	public final int getPageIndex(String id) {
		if(!mListType.equals(AbsLocalSortableItemList.ListType.Grid)) {
			Logg.logAndCrasch("LocalSortableItemAdapter: getPageIndex is only supported when grid view is used. ");
		}
		
		// Each page holds 3 × 4 = 12 items, so e.g. position 25 is on page 25 / 12 = 2; an unknown
		// id gives -1.
		int index = mSortableItemManager.getSortableItemSet().getItemPosition(id);
		if(index != -1) {
			return index / (getCols() * getRows());
		} else {
			return -1;
		}
	}

	public final int getIndexOnPage(String id) {
		if(!mListType.equals(AbsLocalSortableItemList.ListType.Grid)) {
			Logg.logAndCrasch("LocalSortableItemAdapter: getPageIndex is only supported when grid view is used. ");
		}
		
		int index = mSortableItemManager.getSortableItemSet().getItemPosition(id);
		if(index != -1) {
			// Offset from the first item on the page: position 25 gives 25 − 2 × 12 = 1.
			return index - (getPageIndex(id) * getCols() * getRows());
		} else {
			return -1;
		}
	}

	public AbsLocalSortableItemList.ListType getListType() {
		return mListType;
	}
	
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	/**
	 * Loads bitmaps at the size last passed to setThumbnailSize.
	 */
	private static class DataItemImageLoader extends ImageLoader {
		private int mThumbnailSize = 0;

		public DataItemImageLoader(Context context) {
			super(context);
		}
		
		public void setThumbnailSize(int size) {
			mThumbnailSize = size;
		}

		@Override
		protected BitmapLoader getBitmapLoader() {
			return new BitmapLoader() {
				
				@Override
				public Bitmap getBitmap(String imagePath, String... additionalInfo) {
					//create thumnail
					Bitmap thumnail = null;
					// Sizes under 100 first try the small MediaStore thumbnail, looked up by the
					// image's internal id; -1 means no id was found.
					if(mThumbnailSize < 100) {
						int imageId = ImageUtil.getInternalId(imagePath, DataItemImageLoader.this.getContext());
						
						if(imageId != -1) {
							thumnail = MediaStore.Images.Thumbnails.getThumbnail(DataItemImageLoader.this.getContext().getContentResolver(), 
									imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
						}
					}
					// Decodes the file at the requested size when no thumbnail was tried or none
					// came back.
					if(thumnail == null) {
						//Thumnail cant be created or is not asked to.
						return ImageUtil.getBitmap(imagePath, DataItemImageLoader.this.getContext(), mThumbnailSize);
					} else {
						return thumnail;
					}
				}

				@Override
				public Bitmap getFallbackImage(String... addInf) {
					// No fallback image is given.
					return null;
				}
			};
		}
		
	}
}
