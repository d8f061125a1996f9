/*
 * Ties an UpdatingThreadWorker to a progress dialog. The dialog is shown in onPreExecute, each
 * updateProgress value is forwarded to it unchanged, and it is dismissed in onPostExecute.
 * Subclasses that override onPostExecute must call super or dismissProgressDialog, or the dialog
 * stays open.
 */
package com.melravel.handicalendar.shared.util.threadhandlers;

import android.content.Context;

import com.melravel.handicalendar.common.threads.UpdatingThreadWorker;
import com.melravel.handicalendar.shared.views.dialogs.HandiProgressDialog;

public abstract class HandiProgressWorker<T> extends UpdatingThreadWorker<T> {
    private HandiProgressDialog mProgressBar;
    
    public HandiProgressWorker(Context context) {        
        mProgressBar = new HandiProgressDialog(context);
    }
    
    public HandiProgressWorker(Context context, int messageResource) {        
        mProgressBar = new HandiProgressDialog(context, messageResource);
    }

    @Override
    public void onPreExecute() {
        mProgressBar.show();
    }        
    
    @Override
    public void updateProgress(int progress){
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onPostExecute(T result) {
        mProgressBar.dismiss();        
    }        

    /**
     * Lets a caller close the dialog early, for example when its screen goes away before the work
     * finishes.
     */
    public void dismissProgressDialog(){
        mProgressBar.dismiss();
    }
}
