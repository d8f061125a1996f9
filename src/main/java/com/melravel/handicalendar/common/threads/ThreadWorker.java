package com.melravel.handicalendar.common.threads;

import android.os.Handler;

import com.melravel.handicalendar.common.utils.CbAssert;

/**
 * <h1>A simple ThreadWorker</h1>
 * The ThreadWorker creates, starts and manages a thread. The work to
 * be done needs to be implemented in the doInBackground
 * method. Additionally there is onPreExecute, called before the thread starts, and
 * onPostExecute, which runs on the UI thread, complemented by runInUIThread().
 */
public abstract class ThreadWorker<T> implements Runnable {
    private final static String THREAD_NAME = "TW_";
    private Thread mThread;
    private static int mId;
    /**
     * A Handler created without a Looper binds to the constructing thread's Looper, so the worker
     * must be created on the UI thread for runInUIThread to reach it.
     */
    private Handler mUIHandler = new Handler();

    /**
     * Starts the work on a new thread named THREAD_NAME + {number}.
     * Should only be called once.
     */
    public void start() {
        // mThread is assigned only in createAndStartThread, so a non-null value means start()
        // already ran.
        CbAssert.isNull(mThread, "ThreadWorker: start should only be called once.");
        onPreExecute();
        createAndStartThread();
    }

    public boolean isAlive() {
        return mThread != null && mThread.isAlive();
    }

    @Override
    public void run() {
        // doInBackground runs on the worker thread; its result is posted, so onPostExecute always
        // runs on the UI thread after it returns.
        onPostExecuteToUI(doInBackground());
    }

    protected void createAndStartThread() {
        // mId is static and shared by all workers, and the pre-increment makes the first thread
        // "TW_1", then "TW_2" and so on across the process.
        mThread = new Thread(this, THREAD_NAME + ++mId);
        this.mThread.start();
    }

    protected void runInUIThread(Runnable r) {
        mUIHandler.post(r);
    }

    protected void onPreExecute() {

    }

    protected void onPostExecute(T result) {

    }

    private void onPostExecuteToUI(final T result) {
        runInUIThread(new Runnable() {

            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }

    protected abstract T doInBackground();
}
