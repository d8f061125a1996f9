/*
 * Shows images in ImageViews asynchronously: a cache hit is set at once, while a miss puts a
 * request in a shared queue that up to ten background tasks drain, newest request first. Each
 * request is tagged on its view with a rising key, and asking again for the same view removes the
 * old key from the queue, so a late result is dropped instead of overwriting the newer image.
 * Results go into an ImageCache, and a fallback bitmap from the BitmapLoader is cached under a
 * fixed key and reused for failed loads.
 */
package com.melravel.handicalendar.shared.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.melravel.handicalendar.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

public class ImageLoader {
    private final static String FALLBACK_CACHE_KEY = "fallbackCacheKey";
    private final static int MAX_NUMBER_OF_ASYNC_TASKS = 10;

    /**
     * Spins the loading drawable a full turn around its center every 700 ms, repeating forever at
     * constant speed, as set up in the constructor.
     */
    private final RotateAnimation mDirAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Pending requests by task key; shared by this loader, by cancelCurrentlyLoadingImage and by
     * every running task, which removes an entry once it is loaded.
     */
    private final ConcurrentSkipListMap<Integer, ImageLoaderHolder> mQueue = new ConcurrentSkipListMap<Integer, ImageLoaderHolder>();
    private final ImageCache mImageCache;
    private final Context mContext;
    private final BitmapLoader mBitmapLoader;

    private int mHighestTaskKey = 0;
    private boolean mDisplayLoadingAnimation = true;
    private final List<LoadBitmapAsyncTask> mAsyncTasks = new ArrayList<ImageLoader.LoadBitmapAsyncTask>(MAX_NUMBER_OF_ASYNC_TASKS);

    public ImageLoader(Context context) {
        mDirAnimation.setInterpolator(new LinearInterpolator());
        mDirAnimation.setRepeatCount(Animation.INFINITE);
        mDirAnimation.setDuration(700);
        mImageCache = new ImageCache(context);
        mContext = context;
        mBitmapLoader = getBitmapLoader();
    }

    protected Context getContext() {
        return mContext;
    }

    public void loadImage(ImageView imageView, String path) {
        loadImage(imageView, path, path);
    }

    /**
     * The cache lookup uses key while loading uses path, so one file can be cached as several
     * variants under distinct keys; params are passed unchanged to the BitmapLoader.
     */
    public void loadImage(ImageView imageView, String path, String key, String... params) {
        cancelCurrentlyLoadingImage(imageView);
        imageView.setImageDrawable(null);
        imageView.setAnimation(null);

        Bitmap bitmap = mImageCache.getBitmapFromCache(key);

        // Remove all old tasks that are completed
        for (Iterator<LoadBitmapAsyncTask> i = mAsyncTasks.iterator(); i.hasNext(); ) {
            // Only finished tasks are dropped, so the size check below counts tasks still draining
            // the queue.
            if (i.next().isCompleted()) {
                i.remove();
            }
        }

        if (bitmap == null) {
            // Keys grow with each request, so the descending walk in the tasks serves the newest
            // requests first.
            Integer newTaskKey = mHighestTaskKey++;
            if (mDisplayLoadingAnimation) {
                imageView.setImageResource(R.drawable.list_loader);
                imageView.startAnimation(mDirAnimation);
                imageView.setVisibility(View.VISIBLE);
            }

            imageView.setTag(R.id.tag_image_loader, newTaskKey);
            ImageLoaderHolder holder = new ImageLoaderHolder(imageView, path, key, mDisplayLoadingAnimation, params);
            mQueue.put(newTaskKey, holder);

            // Add more tasks if possible
            if (mAsyncTasks.size() < MAX_NUMBER_OF_ASYNC_TASKS) {
                LoadBitmapAsyncTask newTask = new LoadBitmapAsyncTask(mBitmapLoader, mImageCache, mQueue);
                mAsyncTasks.add(newTask);
                newTask.execute();
            }
        } else {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void cancelCurrentlyLoadingImage(ImageView imageView) {
        Integer oldTaksKey = (Integer) imageView.getTag(R.id.tag_image_loader);
        // Removing the entry is enough to cancel: a task already loading it finds the key gone and
        // does not publish, though the bitmap is still cached.
        if (oldTaksKey != null && mQueue.containsKey(oldTaksKey)) {
            mQueue.remove(oldTaksKey);
        }
    }

    public void setDisplayLoadingAnimation(boolean useLoadingAnimation) {
        mDisplayLoadingAnimation = useLoadingAnimation;
    }

    /**
     * Default loader reads thumbnails and has no fallback image; subclasses override this to
     * change both.
     */
    protected BitmapLoader getBitmapLoader() {
        return new BitmapLoader() {
            @Override
            public Bitmap getBitmap(String path, String... params) {
                return ImageUtil.getThumbnail(path, mContext);
            }

            @Override
            public Bitmap getFallbackImage(String... params) {
                return null;
            }

        };
    }

    private final static class LoadBitmapAsyncTask extends AsyncTask<String, ImageLoaderHolder, Bitmap> {
        private final WeakReference<BitmapLoader> mWeakBitmapLoader;
        private final WeakReference<ImageCache> mWeakImageCache;
        private final WeakReference<ConcurrentSkipListMap<Integer, ImageLoaderHolder>> mWeakQueue;
        private boolean mCompleted = false;

        public LoadBitmapAsyncTask(BitmapLoader bitmapLoader, ImageCache imageCache, ConcurrentSkipListMap<Integer, ImageLoaderHolder> queue) {
            super();
            mWeakImageCache = new WeakReference<ImageCache>(imageCache);
            mWeakBitmapLoader = new WeakReference<ImageLoader.BitmapLoader>(bitmapLoader);
            mWeakQueue = new WeakReference<ConcurrentSkipListMap<Integer, ImageLoaderHolder>>(queue);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            ConcurrentSkipListMap<Integer, ImageLoaderHolder> queue = mWeakQueue.get();
            BitmapLoader bitmapLoader = mWeakBitmapLoader.get();
            ImageCache imageCache = mWeakImageCache.get();

            if (queue != null && bitmapLoader != null && imageCache != null) {
                // One task walks the whole queue, not a single request; take marks a holder so
                // other tasks walking the same queue skip it.
                for (Iterator<Integer> i = queue.descendingKeySet().iterator(); i.hasNext(); ) {
                    Integer key = i.next();
                    ImageLoaderHolder holder = queue.get(key);
                    if (holder != null && !holder.isTaken()) {
                        holder.take();
                        bitmap = bitmapLoader.getBitmap(holder.getImagePath(), holder.getParams());
                        // On a failed load, reuse the fallback already cached, asking the loader
                        // for one only when none is cached and then storing it under
                        // FALLBACK_CACHE_KEY. The fallback is also cached under the request's own
                        // key below, so later calls for that key hit the cache.
                        if (bitmap == null) {
                            bitmap = imageCache.getBitmapFromCache(FALLBACK_CACHE_KEY);
                            if (bitmap == null && !isCancelled()) {
                                bitmap = bitmapLoader.getFallbackImage(holder.getParams());
                            }
                            if (bitmap != null && !isCancelled()) {
                                imageCache.putBitmapInCache(FALLBACK_CACHE_KEY, bitmap);
                            }
                        }
                        if (bitmap != null && !isCancelled()) {
                            imageCache.putBitmapInCache(holder.getImageCacheKey(), bitmap);
                        }

                        holder.setBitmap(bitmap);

                        // Publish only if the request was not cancelled meanwhile; publishProgress
                        // hands the holder to onProgressUpdate on the main thread.
                        if (queue.containsKey(key)) {
                            i.remove();
                            publishProgress(holder);
                        }
                    }
                }
                // Set only after the walk ends, so loadImage counts this task as busy until then.
                mCompleted = true;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ImageLoaderHolder... values) {
            super.onProgressUpdate(values);
            ImageLoaderHolder holder = values[0];
            ImageView imageView = holder.getImageView();
            if (imageView != null) {
                // Clears the spinner only when the request was made with the animation on,
                // matching what loadImage started.
                if (holder.displayLoadingAnimation()) {
                    imageView.setAnimation(null);
                }
                imageView.setImageBitmap(holder.getBitmap());
                imageView.setVisibility(View.VISIBLE);
            }
        }

        public boolean isCompleted() {
            return mCompleted;
        }
    }

    private final static class ImageLoaderHolder {
        /**
         * Weak so a queued request does not keep its view alive; onProgressUpdate skips the update
         * once the view is gone.
         */
        private final WeakReference<ImageView> mWeakImageView;
        private final String mImagePath;
        private final String mImageCacheKey;
        private final boolean mDisplayLoadingAnimation;
        private final String[] mParams;

        private Bitmap mBitmap;
        private boolean mTaken = false;

        public ImageLoaderHolder(ImageView imageView, String imagePath, String imageCacheKey, boolean displayLoadingAnimation, String[] params) {
            mWeakImageView = new WeakReference<ImageView>(imageView);
            mImagePath = imagePath;
            mImageCacheKey = imageCacheKey;
            mDisplayLoadingAnimation = displayLoadingAnimation;
            mParams = params;
        }

        public ImageView getImageView() {
            return mWeakImageView.get();
        }

        public String getImagePath() {
            return mImagePath;
        }

        public String getImageCacheKey() {
            return mImageCacheKey;
        }

        public boolean displayLoadingAnimation() {
            return mDisplayLoadingAnimation;
        }

        public String[] getParams() {
            return mParams;
        }

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public boolean isTaken() {
            return mTaken;
        }

        public void take() {
            mTaken = true;
        }
    }

    /**
     * getBitmap runs on a background thread and may return null; getFallbackImage is then asked
     * when the cache holds no fallback yet, and null there leaves the view empty.
     */
    public interface BitmapLoader {
        public Bitmap getBitmap(String path, String... params);

        public Bitmap getFallbackImage(String... params);
    }
}
