package com.melravel.handicalendar.common.threads;

/**
 * <h1>A ThreadWorker with UpdateUI functionality.</h1>
 * <p>
 * This ThreadWorker has an additional feature on top of the simple ThreadWorker and that is
 * an updateUI function. When updateUI(int) is called from the background thread
 * it will call updateProgress(int) through runInUIThread.</p>
 */
public abstract class UpdatingThreadWorker<T> extends ThreadWorker<T> {
    private int mProgress;
    /**
     * One Runnable is reused for every post, and it reads mProgress when it runs, not when it was
     * posted.
     */
    private Runnable mUpdateRunner = new Runnable() {
        @Override
        public void run() {
            updateProgress(mProgress);
        }
    };

    /**
     * Call from the background thread to update any UI in the UI thread
     */
    public void updateUI(int progress) {
        // Only the latest value is kept: several calls before the UI thread runs may show the last
        // value repeatedly and skip earlier ones.
        this.mProgress = progress;
        runInUIThread(mUpdateRunner);
    }

    /**
     * Override to be notified of updates in the UI thread
     *
     * @param percent progress percent
     */
    public abstract void updateProgress(int percent);

}
