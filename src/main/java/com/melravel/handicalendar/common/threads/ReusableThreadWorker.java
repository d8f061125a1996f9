package com.melravel.handicalendar.common.threads;

/**
 * A ThreadWorker that can be started more than once and keeps track of whether
 * its background work has completed.
 */
public abstract class ReusableThreadWorker<T> extends ThreadWorker<T> {
    private boolean mBackgroundWorkCompleted = true;

    /**
     * Marks the background work as not completed, calls onPreExecute and starts
     * a new thread. Unlike ThreadWorker.start() this may be called more than once.
     */
    @Override
    public void start() {
        // The flag is cleared before onPreExecute and before the thread starts, so anyone polling
        // sees "not completed" from the moment start() is called.
        mBackgroundWorkCompleted = false;
        onPreExecute();
        createAndStartThread();
    }

    public boolean isBackgroundWorkCompleted() {
        return mBackgroundWorkCompleted;
    }

    @Override
    public void run() {
        onPostExecuteToUI(doInBackground());
    }

    private void onPostExecuteToUI(T result) {
        runInUIThread(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread just before onPostExecute, so a caller on that thread sees
                // "completed" only once the result is delivered.
                mBackgroundWorkCompleted = true;
                onPostExecute(result);
            }
        });
    }
}
