/*
 * Loads image thumbnails on a pool of five threads, keeping decoded bitmaps in a cache keyed by
 * icon path. mCurrentlyExecuting maps each wall item's id to the id of its latest load request. A
 * task checks that entry before decoding, after decoding, and again on the UI thread before
 * display. A result is dropped if the wall item was given a newer request or stopLoading removed
 * the entry. A null bitmap shows the no-image placeholder.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;

import com.melravel.handicalendar.shared.util.ImageCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageThumbnailLoader {
	private final Bitmap mNoImage;
	private final ImageCache mCache;
	
	private int mLoaderId = 0;
	/**
	 * Synchronized because pool threads read it while the caller adds and removes entries.
	 */
	private final Map<Integer, Integer> mCurrentlyExecuting = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	private final ExecutorService mExecutorService;
	private final int mThumbnailSize;
	
	private static final int NUMBER_OF_THREADS_IN_POOL = 5;

	public ImageThumbnailLoader(Bitmap noImage, int thumbnailSize) {
		mExecutorService = Executors.newFixedThreadPool(NUMBER_OF_THREADS_IN_POOL);
		mNoImage = noImage;
		mCache = new ImageCache(null);
		mThumbnailSize = thumbnailSize;
	}

	public void loadAndDisplayImage(ImageItem imageItem, ImageWallItem imagewallItem) {
		// Use the cached bitmap if there is one, to avoid loading it again.
		if (imageItem.getIconPath() != null && mCache.getBitmapFromCache(imageItem.getIconPath()) != null) {
			mCurrentlyExecuting.remove(imagewallItem.getId());
			imagewallItem.setImage(mCache.getBitmapFromCache(imageItem.getIconPath()));
		} else {
			int loaderId = getNewLoaderId();
			mCurrentlyExecuting.put(imagewallItem.getId(), loaderId);
			queuePhoto(imageItem, imagewallItem, loaderId);
		}
	}
	
	public void stopLoading(ImageWallItem imagewallItem){
		// Removing the entry makes every pending task for this item skip loading or display.
		mCurrentlyExecuting.remove(imagewallItem.getId());
	}
	
	private int getNewLoaderId(){
		return mLoaderId++;
	}

	private void queuePhoto(ImageItem imageItem, ImageWallItem imagewallItem, int loaderId) {
		PhotoToLoad p = new PhotoToLoad(imageItem, imagewallItem, loaderId);
		mExecutorService.submit(new PhotosLoader(p, mThumbnailSize));
	}
	
	/**
	 *  Task for the queue
	 */
	private class PhotoToLoad {
		private final ImageItem mImageItem;
		private final ImageWallItem mImagewallItem;
		private final int mId;

		public PhotoToLoad(ImageItem imageItem, ImageWallItem imagewallItem, int id) {
			mImageItem = imageItem;
			mImagewallItem = imagewallItem;
			mId = id;
		}
		
		public ImageWallItem getImageWallItem(){
			return mImagewallItem;
		}
		
		public ImageItem getImageItem(){
			return mImageItem;
		}
		
		public int getId(){
			return mId;
		}
	}
	
	/**
	 * True only while this task is the item's latest request. If item 7 was queued with loader 3
	 * and then reused with loader 4, the map holds 7 to 4, so task 3 sees 4 and drops out.
	 */
	private boolean shouldImageBeLoaded(final PhotoToLoad photoToLoad){
		final int imageWallItemId = photoToLoad.getImageWallItem().getId();
		final Integer currentId = mCurrentlyExecuting.get(imageWallItemId);
		if (currentId == null){
			return false;
		} else {
			return currentId == photoToLoad.getId();
		}		
	}

	private class PhotosLoader implements Runnable {
		private final PhotoToLoad mPhotoToLoad;
		private final int mThumbnailSize;

		PhotosLoader(PhotoToLoad photoToLoad, int thumbnailSize) {
			mPhotoToLoad = photoToLoad;
			mThumbnailSize = thumbnailSize;
		}

		@Override
		public void run() {
			if (shouldImageBeLoaded(mPhotoToLoad)){
				final Activity context = (Activity) mPhotoToLoad.getImageWallItem().getContext();
				Bitmap bmp = mPhotoToLoad.getImageItem().getThumbnail(context, mThumbnailSize);
				// Checked again after the slow decode, since the item may have been reused
				// meanwhile. Only non-null bitmaps are cached.
				if (shouldImageBeLoaded(mPhotoToLoad)){
					context.runOnUiThread(new BitmapDisplayer(bmp, mPhotoToLoad));
					if (bmp != null){
						mCache.putBitmapInCache(mPhotoToLoad.mImageItem.getIconPath(), bmp);
					}
				}
			}
		}
	}

	/**
	 * Used to display bitmap in the UI thread
	 */
	private class BitmapDisplayer implements Runnable {
		private final Bitmap mBitmap;
		private final PhotoToLoad mPhotoToLoad;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
			mBitmap = b;
			mPhotoToLoad = p;
		}

		public void run() {
			// Checked once more on the UI thread, because the item can be reassigned between
			// posting and running.
			if (!shouldImageBeLoaded(mPhotoToLoad)){
				return;
			}
			if (mBitmap != null){
				mPhotoToLoad.getImageWallItem().setImage(mBitmap);
			} else {
				mPhotoToLoad.getImageWallItem().setImage(mNoImage);
			}
		}
	}
}
