/*
 * Supplies one full-screen page per path to a HandiPager. A video page shows a still frame taken
 * at that page's remembered playback position, and any other page shows a zoomable image scaled to
 * the display. The file extension decides which kind a page is. Progress values live in an array
 * parallel to the paths, so a caller can read and restore them across rotation or resume. Clicks
 * are forwarded to the single listener set by setOnPageClickedListener, except on pages that show
 * an error image.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.views.TouchImageView;
import com.melravel.handicalendar.shared.views.pager.HandiPager;

import org.apache.commons.io.FilenameUtils;

public class HandiImagePageAdapter implements HandiPager, View.OnClickListener {

    private static final String[] VIDEO_FORMATS = {"3gp", "mp4", "mkv", "ts"};

    /**
     * Playback position per page in milliseconds, one entry per path, all zero at construction.
     * getFrameAtTime takes microseconds, so 2500 here asks for the frame at 2,500,000 µs.
     */
    private int[] mVideoProgress;
    private String[] mImages;
    private Context mContext;
    private View.OnClickListener mListener;
    private Display display;
    private MediaMetadataRetriever mMediaDataRetriever;

    public HandiImagePageAdapter(final Context context, final String[] images) {
        mContext = context;
        mImages = images;
        mVideoProgress = new int[images.length];

        // A single retriever is shared by every video page, and setDataSource is called again for
        // each page built.
        mMediaDataRetriever = new MediaMetadataRetriever();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The display is read once, and its width and height become the target size when scaling
        // bitmaps.
        display = wm.getDefaultDisplay();
    }

    @Override
    public int getNbrOfPages() {
        return mImages.length;
    }

    @Override
    public View getPage(int aPageNbr, View aCurrentView) {
        View view;
        boolean disableClick = false;
        final boolean isVideo = isSourceVideo(aPageNbr);
        if (isVideo) {
            view = aCurrentView;
            // A recycled image page cannot host the video layout, so a new layout is inflated. Any
            // other recycled view is reused as a video layout.
            if (view == null || view instanceof TouchImageView) {
                view = View.inflate(mContext, R.layout.video_preview_img_layout, null);
            }

            Bitmap bitmap = null;
            try {
                // A RuntimeException from an unreadable path or file leaves the bitmap null, so
                // the page shows the movie error image and its click is disabled.
                mMediaDataRetriever.setDataSource(mImages[aPageNbr]);
                // If it is a video-file, we want to show the current progress position when rotating/resuming the
                // application
                bitmap = mMediaDataRetriever.getFrameAtTime(mVideoProgress[aPageNbr] * 1000L);
            }
            catch (RuntimeException ignore) {
                // If the preview cannot be loaded, an error image is shown instead
            }

            final ImageView imageView = (ImageView)view.findViewById(R.id.img);
            if (bitmap != null) {
                bitmap = ImageUtil.enlargeBitmap(bitmap, display.getWidth(), display.getHeight());
                imageView.setImageBitmap(bitmap);
            }
            else {
                imageView.setImageResource(R.drawable.movie_error);
                disableClick = true;
            }
        }
        else {
            final TouchImageView imageView;
            // Only a TouchImageView is reused for an image page, and a recycled video layout is
            // replaced.
            if (aCurrentView != null && aCurrentView instanceof TouchImageView) {
                imageView = (TouchImageView)(view = aCurrentView);
            }
            else {
                imageView = new TouchImageView(mContext);
                view = imageView;
            }

            String page = mImages[aPageNbr];
            // A null path shows the missing-image drawable and disables the click.
            if (page != null) {
                Bitmap bitmap = ImageUtil.getBitmap(page, mContext, display.getWidth(), display.getHeight());
                bitmap = ImageUtil.enlargeBitmap(bitmap, display.getWidth(), display.getHeight());
                imageView.setImageBitmap(bitmap);
                imageView.setMaxZoom(6f);
            }
            else {
                imageView.setImageResource(R.drawable.image_missing);
                disableClick = true;
            }

            // For image pages, view and imageView are the same object, so the branch below can
            // still clear this listener when the path was null.
            imageView.setOnClickListener(this);
        }

        if (!disableClick) {
            view.setOnClickListener(this);
        }
        else {
            view.setOnClickListener(null);
        }
        return view;
    }

    /**
     * Determine if the given page is a video page or not.
     */
    public boolean isSourceVideo(int aPage) {
        // Only the file name part is tested, so a dot in a folder name does not count. A null path
        // yields a null name, which commons-io treats as not matching, so it is handled as an
        // image.
        return FilenameUtils.isExtension(FilenameUtils.getName(mImages[aPage]), VIDEO_FORMATS);
    }

    public int getProgressFor(int aPage) {
        return mVideoProgress[aPage];
    }

    /**
     * Returns the internal array itself, so the caller's writes change what getPage reads.
     */
    public int[] getVideoProgresses() {
        return mVideoProgress;
    }

    /**
     * The new array must have at least one entry per page, or getPage and setVideoProgress index
     * out of bounds.
     */
    public void setVideoProgresses(int[] aVideoProgress) {
        mVideoProgress = aVideoProgress;
    }

    public void setVideoProgress(int aPage, int aVideoProgress) {
        mVideoProgress[aPage] = aVideoProgress;
    }

    public void setOnPageClickedListener(View.OnClickListener aListener) {
        mListener = aListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

}
