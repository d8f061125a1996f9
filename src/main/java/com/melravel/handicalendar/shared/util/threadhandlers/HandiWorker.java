/*
 * Runs Runnables in the background for an Activity behind a spinner dialog. Each call builds a new
 * HandiIndeterminateWorker and keeps only the latest in mThread. In makeWork, the worker's
 * onPostExecute posts itself to mStopProgressHandler, whose handleMessage then dismisses that
 * worker's dialog. makeIndeterminateWork posts no such message, so its dialog closes only through
 * dismiss(). dismiss() blocks new work and posts an empty message that closes the dialog of the
 * latest worker.
 */
package com.melravel.handicalendar.shared.util.threadhandlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melravel.handicalendar.R;

import java.lang.ref.WeakReference;

public final class HandiWorker {
    private final Activity mContext;

    private HandiIndeterminateWorker<Void> mThread;

    private final Handler mStopProgressHandler;
    /**
     * Set by dismiss() and never cleared, so once it is true no later makeWork or
     * makeIndeterminateWork call starts anything.
     */
    private boolean mDestroyed;
    
    public HandiWorker (Activity context){
        mContext = context;        
    	// A Handler built with no Looper binds to the constructing thread's Looper, so this object
    	// must be created on a thread that has one, such as the main thread, where dialog
    	// dismissal then runs.
    	mStopProgressHandler = new MessageHandler(this);
    }
    
    public void makeWork(final Runnable runnable) {
    	     	
    	makeWork(runnable, null);    	    	
    }    

    public void makeIndeterminateWork(final Runnable runnable) {
        makeIndeterminateWork(runnable, R.string.loading);
    }

    public void makeIndeterminateWork(final Runnable runnable, int messageResource) {
        // Skips the work entirely once dismiss() was called or the Activity is finishing, so no
        // dialog is shown on a dying window.
        if(mDestroyed || mContext.isFinishing()){
            return;
        }
        
        mThread = new HandiIndeterminateWorker<Void>(mContext, messageResource) {
            @Override
            public Void doInBackground() {
                runnable.run();
                return null;
            }
        };
        mThread.start();
    }
    
    public void makeWork(final Runnable runnable, final Handler finishedHandler) {
        makeWork(runnable, finishedHandler, R.string.loading);  
    }
    
    public void makeWork(final Runnable runnable, final Handler finishedHandler, int messageResource) {
        if(mDestroyed || mContext.isFinishing()){
            return;
        }
                
        mThread = new HandiIndeterminateWorker<Void>(mContext, messageResource) {
            @Override
            public Void doInBackground() {
                runnable.run();
                return null;
            }
                        
            @Override
            public void onPostExecute(Void result) {
                if (finishedHandler != null) {
                	// The caller's handler gets an empty message with what set to 0 before the
                	// dialog-dismiss message is posted.
                	finishedHandler.sendEmptyMessage(0);
                }	
                // Passing this as msg.obj makes handleMessage dismiss this worker's own dialog,
                // even if a later call has already replaced mThread.
                mStopProgressHandler.sendMessage(mStopProgressHandler.obtainMessage(0, this));
            }
        };
        mThread.start();
    }

    public void dismiss() {
        mDestroyed  = true;
        if(mThread != null){
            // An empty message has a null obj, so handleMessage falls back to mThread, the most
            // recently started worker.
            mStopProgressHandler.sendEmptyMessage(0);
        }
    }
    
    
    // Using a static handler with a weak reference to the surrounding instance, so we don't leak
    private static class MessageHandler extends Handler {

        /**
         * The weak reference lets the HandiWorker be collected while messages are still queued;
         * handleMessage then drops them.
         */
        private final WeakReference<HandiWorker> mWorker;

        MessageHandler(HandiWorker worker) {
            mWorker = new WeakReference<HandiWorker>(worker);
        }

        @Override
        public void handleMessage(Message msg) {
            HandiWorker worker = mWorker.get();
            if(worker != null){
                worker.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        // Chooses the worker carried in the message, otherwise the latest one; mThread is non-null
        // here only because dismiss() posts just when it is set.
        HandiIndeterminateWorker<?> worker = msg.obj != null ? (HandiIndeterminateWorker<?>) msg.obj : mThread;
        worker.dismissProgressDialog();
    }
}
