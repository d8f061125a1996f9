/*
 * Gives ThreadWorker subclasses a spinner dialog that opens in onPreExecute, before the background
 * work runs. Subclasses supply doInBackground. Nothing here closes the dialog on completion, so a
 * caller or subclass must call dismissProgressDialog.
 */
package com.melravel.handicalendar.shared.util.threadhandlers;

import android.content.Context;

import com.melravel.handicalendar.common.threads.ThreadWorker;
import com.melravel.handicalendar.shared.views.dialogs.HandiSpinnerDialog;

public abstract class HandiIndeterminateWorker<T> extends ThreadWorker<T> {
    private HandiSpinnerDialog mProgress;
    
    public HandiIndeterminateWorker(Context context) {        
        mProgress = new HandiSpinnerDialog(context);
    }
    
    /**
     * messageResource is a string resource id handed on to the spinner dialog as its message.
     */
    public HandiIndeterminateWorker(Context context, int messageResource) {        
        mProgress = new HandiSpinnerDialog(context, messageResource);
    }

    @Override
    public void onPreExecute() {
        mProgress.show();
    }    

    public void dismissProgressDialog(){
        mProgress.dismiss();
    }
}
