/*
 * Adapts a tree of ImageItem nodes to a paged drag-and-drop grid. mImages is the folder being
 * shown, and every position argument indexes that folder's child list. Navigation methods swap
 * mImages for a child or for the parent, and edits change the same child list in place. Dragging
 * runs in a set order: setDragItem takes one snapshot of the list, each moveDragItemTo rebuilds
 * from that snapshot, and dropDragItem or dropInFolder clears it so the next drag takes a new one.
 * All thumbnails load through one loader, sized from the screen width when the adapter is built.
 */
package com.melravel.handicalendar.shared.views.imagesorter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.ScreensUtil;
import com.melravel.handicalendar.shared.views.dragdrop.grid.GridAdapter;
import com.melravel.handicalendar.sortable.imagepicker.ImageItem;
import com.melravel.handicalendar.sortable.imagepicker.ImageThumbnailLoader;
import com.melravel.handicalendar.sortable.imagepicker.ImageWallItem;

import java.util.ArrayList;
import java.util.List;

public class ImageDragDropAdapter implements GridAdapter {

    private final Context mContext;
    /**
     * Each newly created ImageWallItem takes the next value as its id; the counter is never reset.
     */
    private int mImageWallItemId = 0;
    private ImageItem mImages;

    private final ImageThumbnailLoader mImageLoader;

    private List<ImageItem> mImagesBeforeMove;
    private ImageItem mDragItem;

    public ImageDragDropAdapter(Context context, ImageItem firstLevel) {
        mContext = context;
        mImages = firstLevel;
        int screenWidth = ScreensUtil.getScreenSize(context).x;
        // The cast applies to the dimension alone, which is then multiplied by columns and by two.
        // Example: a 4 px dimension gives 4*4*2 = 32, so an 800 px wide screen gets thumb = 800/4
        // - 32 = 168.
        int padding = (int) mContext.getResources().getDimension(R.dimen.grid_thumbnail_padding) * getCols()* 2;
        int thumb = screenWidth / getCols() - padding;
        // The decoded missing-image bitmap and the computed thumb size are passed to the single
        // loader that getView uses.
        mImageLoader = new ImageThumbnailLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_missing_image), thumb);
    }
    
    public ImageItem getItem(int position) {
        return mImages.getChildren().get(position);
    }

    public ImageItem getCurrentItem() {
        return mImages;
    }

    public ImageItem getRootFolder() {
        ImageItem root = mImages;
        // Needs a TOP_FOLDER ancestor, because parents are followed with no null check.
        while (root.getKind() != ImageItem.TOP_FOLDER) {
            root = root.getParent();
        }

        return root;
    }

    public void addChild(ImageItem img) {
        mImages.addChild(img);
    }

    public void removeChild(int position) {
        mImages.getChildren().remove(position);
    }

    /**
     * Any child becomes the current folder; callers check isFolder first.
     */
    public void gotoFolder(int position) {
        mImages = mImages.getChildren().get(position);
    }

    public void gotoParent() {
        mImages = mImages.getParent();
    }

    public boolean isInFolder() {
        return mImages.getKind() != ImageItem.TOP_FOLDER;
    }

	@Override
	public int getCount() {
        return mImages != null ? mImages.getChildrenCount() : 0;
	}

	@Override
	public View getView(int position, View convertView) {
        final ImageItem img = mImages.getChildren().get(position);
		ImageWallItem imageWallItem = null;
        // CATEGORY children are drawn as folders, and every other kind as a picture.
        boolean folder = img.getKind() == ImageItem.CATEGORY;

        if (convertView == null) {
            imageWallItem = new ImageWallItem(mContext, mImageWallItemId++);
        } else {
            imageWallItem = (ImageWallItem) convertView;
        }

        // The loader is called only when updateData returns true.
        if(imageWallItem.updateData(folder, img.getIconPath(), false)){
            mImageLoader.loadAndDisplayImage(img, imageWallItem);
        }

		return imageWallItem;
	}

	@Override
	public int getRows() {
		return 5;
	}

	@Override
	public int getCols() {
		return 4;
	}

	@Override
	public int moveItem(int position, int relStep) {
		int from = position;
		// Wraps once. With 5 children, position 4 and step 1 give 5, which becomes 0; position 0
		// and step -1 give -1, which becomes 4.
		int to = position + relStep;
		//simple way of wrapping around
		if(to < 0)
			to += getCount();
		else if(to >= getCount())
			to -= getCount();

		final ImageItem img = mImages.getChildren().get(from);

		// Removing first and then inserting at the target yields the final order. Example: [A,B,C]
		// moving from 0 to 2 gives [B,C] and then [B,C,A].
		mImages.getChildren().remove(img);
		mImages.getChildren().add(to, img);

		return to;
	}

	@Override
	public boolean isFolder(int position) {
        return mImages.getChildren().get(position).getKind() == ImageItem.CATEGORY;
	}

	@Override
	public void moveDragItemTo(int position) {
		// Each call starts again from the snapshot, so hovering over many positions never piles up
		// moves. setDragItem must have run first.
		mImages.setChildren(new ArrayList<>(mImagesBeforeMove));

        // The snapshot still holds the dragged item at its old place, so it is taken out before
        // being put in at the new position.
        if (mImages.getChildren().contains(mDragItem)) {
            mImages.getChildren().remove(mDragItem);
        }
        mImages.getChildren().add(position, mDragItem);
	}

	@Override
	public void setDragItem(int position) {
		// Only the first call in a drag records the snapshot and the dragged item. Later calls do
		// nothing until a drop clears mImagesBeforeMove.
		if(mImagesBeforeMove == null) {
            mImagesBeforeMove = new ArrayList<>(mImages.getChildren());
            mDragItem = mImages.getChildren().get(position);
		}
	}

	@Override
	public void hoverFolder(View view, boolean hover) {
		((ImageWallItem) view).setHover(hover);
	}

	@Override
	public boolean shouldDropInFolder(int position) {
		return true;// always drop in folder
	}

	@Override
	public void dropInFolder(int draggedPosition, int position) {
		// Both items are read before the removal, so both positions refer to the same list state.
		final ImageItem folderItem = mImages.getChildren().get(position);
        final ImageItem draggedItem = mImages.getChildren().get(draggedPosition);
        folderItem.addChild(draggedItem);
        mImages.getChildren().remove(draggedItem);
        // Ends the drag, so the next setDragItem takes a new snapshot.
        mImagesBeforeMove = null;
	}

	@Override
	public void dropDragItem(int position) {
		mImagesBeforeMove = null;
	}

	@Override
	public void moveToParentFolder(int position) {
        // The item leaves the current folder and goes to the parent through addChild. This needs a
        // parent, so it applies only inside a folder.
        final ImageItem img = mImages.getChildren().get(position);
        mImages.getChildren().remove(img);
        mImages.getParent().addChild(img);
	}
}
