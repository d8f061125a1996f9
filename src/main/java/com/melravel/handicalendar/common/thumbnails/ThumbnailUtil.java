/*
 * Writes thumbnail PNGs from bitmaps and prunes stale ones, using ThumbnailDb as the journal.
 * createNewThumbnail removes any existing row for the same source and type and inserts a
 * processing row. It returns that row at once, while a separate thread writes the PNG and then
 * marks the row processed or deletes it. Callers therefore receive a row still in processing
 * state. clearOutdatedThumbnails scans every row on its own thread and deletes those whose source
 * is gone or changed since creation.
 */
package com.melravel.handicalendar.common.thumbnails;

import android.graphics.Bitmap;

import com.melravel.handicalendar.common.log.Logg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailUtil {

    public static void clearOutdatedThumbnails() {
        // Runs off the calling thread and reports nothing back.
        Thread thread = new Thread( new Runnable() {
            @Override
            public void run() {
                List<Thumbnail> allThumbnails = ThumbnailDb.getAll();
                List<Thumbnail> outdatedThumbnails = new ArrayList<>();
                for (Thumbnail thumbnail : allThumbnails) {
                    // A missing source would otherwise pass isValid, because lastModified returns
                    // 0.
                    if (!thumbnail.getSourceFile().exists() ||
                            !thumbnail.isValid()) {
                        outdatedThumbnails.add(thumbnail);
                    }
                }
                ThumbnailDb.delete(outdatedThumbnails);
            }
        });
        thread.start();
    }

    /**
     * Creates and stores a thumbnail for the source path and type, replacing any existing one
     */
    public static Thumbnail createNewThumbnail(Bitmap original, String sourcePath, int type) {
        Thumbnail thumbnail = ThumbnailDb.get(sourcePath, type);
        if (thumbnail != null) {
            // Drops the old row and its file so the new insert replaces it.
            ThumbnailDb.delete(thumbnail);
        }
        thumbnail = ThumbnailDb.insert(sourcePath, type);
        // Returns before the PNG exists; the row stays in processing until run finishes.
        Thread thread = new Thread(new CreateThumbnail(thumbnail, original));
        thread.start();
        return thumbnail;
    }

    private static class CreateThumbnail implements Runnable {
        private Thumbnail mThumbnail;
        private Bitmap mBitmap;

        public CreateThumbnail(Thumbnail thumbnail, Bitmap bitmap) {
            this.mThumbnail = thumbnail;
            this.mBitmap = bitmap;
        }

        @Override
        public void run() {
            boolean fileCreated = false;
            try {
                File file = mThumbnail.getThumbnailFile();
                // Creates the thumbnails folder if it is missing.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file.getAbsolutePath())) {
                    // compress returns false on failure; the quality value is ignored for lossless
                    // PNG.
                    fileCreated = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (IOException exception) {
                Logg.exception(exception, "CreateThumbnail: Failed to decode image from path " + mThumbnail.getThumbnailFile().getAbsolutePath());
                fileCreated = false;
            }
            // On failure, the row and any partial file are removed, so no row is left in
            // processing.
            if (fileCreated) {
                ThumbnailDb.update(mThumbnail);
            } else {
                ThumbnailDb.delete(mThumbnail);
            }
            mBitmap = null;
            mThumbnail = null;
        }
    }
}
