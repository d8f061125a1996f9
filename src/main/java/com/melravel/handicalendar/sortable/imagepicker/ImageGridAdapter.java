/*
 * Feeds a paged grid with the children of the current ImageItem node, and setImage swaps that
 * node. One ImageThumbnailLoader, sized from the screen width, loads the thumbnails. Cells are
 * ImageWallItem views reused through convertView, and a cell reloads only when updateData reports
 * a change. The selected item is held in mSelectedImage and marked on each cell, and getPageFor
 * maps an item to its page.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.ScreensUtil;
import com.melravel.handicalendar.shared.views.pager.grid.GridItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged grid of 4 by 5 cells over the children of one ImageItem. CATEGORY is drawn as a folder and
 * NO_IMAGE as a fixed placeholder; getImagesInFolder collects PICTURE.
 */
public class ImageGridAdapter implements GridItemAdapter {

    /**
     * Gives each newly created ImageWallItem a distinct id, counting up from 0.
     */
    private int mImageWallItemId = 0;

    private ImageItem mImages;
    private ImageItem mSelectedImage;
    private final Context mContext;
    private final ImageThumbnailLoader mImageLoader;

    ImageGridAdapter(final Context context, final ImageItem images) {
        mContext = context;
        mImages = images;

        final int screenWidth = ScreensUtil.getScreenSize(context).x;
        // The dimension is cast to int before it is multiplied by cols × 2. A padding of 4 px
        // gives 4 × 4 × 2 = 32, so a 1080 px screen yields 1080 / 4 − 32 = 238 px thumbnails.
        final int thumbnailPadding = (int) context.getResources().getDimension(R.dimen.grid_thumbnail_padding) * getCols() * 2;
        final int thumbnailSize = screenWidth / getCols() - thumbnailPadding;
        mImageLoader = new ImageThumbnailLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_missing_image),
            thumbnailSize);
    }

    public void setImage(final ImageItem images) {
        mImages = images;
    }

    @Override
    public int getCols() {
        return 4;
    }

    @Override
    public int getRows() {
        return 5;
    }

    @Override
    public int getNbrOfItems() {

        // With no node set, the grid is empty.
        return mImages != null ? mImages.getChildrenCount() : 0;
    }

    @Override
    public boolean isItemDisabled(int aPosition) {
        return false;
    }

    @Override
    public int getViewTypeCount() {

        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getGridItemView(final int position, final View convertView) {
        final ImageItem item = mImages.getChildren().get(position);
        final boolean isFolder = item.getKind() == ImageItem.CATEGORY;
        final ImageWallItem imageWallItem;
        if (convertView == null) {
            imageWallItem = new ImageWallItem(mContext, mImageWallItemId++);
        } else {
            // There is only one view type, so any convertView is an ImageWallItem.
            imageWallItem = (ImageWallItem) convertView;
        }

        if (item.getKind() == ImageItem.NO_IMAGE) {

            imageWallItem.setImageSelected(item.equals(mSelectedImage));
            imageWallItem.setImage(mContext.getResources().getDrawable((R.drawable.img_no_image)));
            // Stops any pending load for the cell's previous item so that it cannot overwrite the
            // placeholder.
            mImageLoader.stopLoading(imageWallItem);
            return imageWallItem;
        }

        // updateData reports whether the cell's content changed, and unchanged cells skip
        // reloading.
        final boolean wasChanged = imageWallItem.updateData(isFolder, item.getIconPath(), item.equals(mSelectedImage));

        if (wasChanged) {
            mImageLoader.loadAndDisplayImage(item, imageWallItem);

        }
        return imageWallItem;
    }

    @Override
    public Object getItem(final int position) {
        return mImages.getChildren().get(position);
    }

    ImageItem getCurrentImage() {
        return mImages;
    }

    void setSelectedImage(final ImageItem selectedImage) {
        mSelectedImage = selectedImage;
    }

    int getPageFor(final ImageItem image) {
        int page = 0;
        for (int i = 0; i < mImages.getChildrenCount(); i++) {
            final ImageItem treeImage = mImages.getChildren().get(i);
            if (treeImage.equals(image)) {
                // With 20 cells per page, child index 45 lands on page 45 / 20 = 2. A child that
                // is not found gives page 0.
                page = i / (getCols() * getRows());
                break;
            }
        }
        return page;
    }

    List<ImageItem> getImagesInFolder() {
        final List<ImageItem> images = new ArrayList<ImageItem>();
        for (final ImageItem i : mImages.getChildren()) {
            // Only PICTURE children are collected, in child order, so CATEGORY and NO_IMAGE
            // entries are left out.
            if (i.getKind() == ImageItem.PICTURE) {
                images.add(i);
            }
        }
        return images;
    }

    ImageItem getImageFromPath(final String path) {
        for (final ImageItem i : mImages.getChildren()) {
            // Returns the first child whose icon path matches, or null when none matches.
            if (path.equals(i.getIconPath())) {
                return i;
            }
        }
        return null;
    }

}
