package com.melravel.handicalendar.shared.other;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;

public class WizardHwKeyClick extends StdHwKeyClick implements Parcelable {

    /**
     * Result code set by onHandleCancel, so the caller can tell a cancelled wizard from other
     * results.
     */
    public static final int CANCEL_WIZARD = 1423;

    private RootView mView;
    /**
     * Time of the latest fresh Back key-down; 0 means none is recorded.
     */
    private long mBackBtnStart = 0;
    private int mStringResource = R.string.default_wizard_cancel;
    private int mImageResource = MessageView.MessageViewData.NO_IMAGE;
    /**
     * True sends the user to the home screen on cancel; false starts the activity named by
     * mClassToStartWhenCancel.
     */
    private boolean mStartHomeWhenCancel = false;
    private String mClassToStartWhenCancel;
    
    /**
     * Android rebuilds instances from a parcel through this static CREATOR.
     */
    public static final Parcelable.Creator<WizardHwKeyClick> CREATOR =
        new Parcelable.Creator<WizardHwKeyClick>() {
            public WizardHwKeyClick createFromParcel(Parcel in) {
                return new WizardHwKeyClick(in);
            }
       
            public WizardHwKeyClick[] newArray(int size) {
                return new WizardHwKeyClick[size];
            }
    };
    
    // use when main can be sent to background
    public WizardHwKeyClick(int stringResource,int imageResource) {
        super();
        mStringResource = stringResource;
        mImageResource = imageResource;
        mStartHomeWhenCancel = true;
    }
    
    // use when main view should be started after canceling
    public WizardHwKeyClick(int stringResource,int imageResource, String classToStart) {
        super();
        mStartHomeWhenCancel = false;
        mStringResource = stringResource;
        mImageResource = imageResource;
        mClassToStartWhenCancel = classToStart;
    }

    /**
     * Keeps the field defaults: the default cancel text, no image, and mStartHomeWhenCancel false.
     */
    public WizardHwKeyClick(String classToStart) {
        super();
        mClassToStartWhenCancel = classToStart;
    }

	@Override
	public void registerView(RootView view) {
		// The parent needs the view too, for its settings sequence.
		super.registerView(view);
        mView = view;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first key-down of each Back press stores the time. A later key-down more than 1000 ms after it
        // shows the cancel dialog and is consumed. For example, down at t=0 and a repeat at t=1200
        // cancels. Presses before that fall through to the standard handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackBtnStart == 0 || event.getRepeatCount() == 0) {
                mBackBtnStart =  System.currentTimeMillis();
            } else if (System.currentTimeMillis() - mBackBtnStart > 1000) {
                // Resetting to 0 makes the next repeat store a new start time, so the dialog opens
                // again only after a further 1000 ms of holding.
                mBackBtnStart = 0;
                handleCancelWizard();
                return true;
            }
        }
        // Shorter presses and all other keys go to the standard handling.
        return super.onKeyDown(keyCode, event);
    }
    
    private void handleCancelWizard() {
        
        Intent startIntent;
        
        if (mStartHomeWhenCancel) {
            // The home-category intent brings up the home screen and leaves the wizard's task in
            // the background.
            startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_HOME);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // CLEAR_TOP closes any activities above an existing instance of the target in its
            // task, so the user returns to it without stacked wizard screens.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | 
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            // The class name is resolved inside this view's own package.
            startIntent.setComponent(new ComponentName(mView.getPackageName(), mClassToStartWhenCancel));
        }
        
        // The confirmation dialog is started, not the target; the target intent travels as an
        // extra for the dialog to use.
        Intent intent = new Intent(mView, MessageView.class);
        MessageView.MessageViewData data =
            new MessageView.MessageViewData(mStringResource, mImageResource, MessageView.TOOLBAR_YES_NO);
        intent.putExtra("messageViewData", data);
        intent.putExtra("messageViewClearWhenyes", true);
        intent.putExtra("messageViewIntentToStart", startIntent);
        mView.startActivity(intent);
    }
    
    /**
     * Ends the registered view with CANCEL_WIZARD; it needs registerView to have been called
     * first.
     */
    public void onHandleCancel() {
        mView.setResult(CANCEL_WIZARD);
        mView.finish();
    }
    
    public WizardHwKeyClick(Parcel parcel) {
        super();
        
        // The read order must mirror writeToParcel: two ints, the string, then the boolean array.
        mStringResource = parcel.readInt();
        mImageResource = parcel.readInt();
        mClassToStartWhenCancel = parcel.readString();
        
        // readBooleanArray fills the given array and needs its length to equal the written length
        // of 1; the copied-in value is overwritten.
        boolean[] array = new boolean[1];
        array[0] = mStartHomeWhenCancel;
        parcel.readBooleanArray(array);
        mStartHomeWhenCancel = array[0];
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mStringResource);
        out.writeInt(mImageResource);
        out.writeString(mClassToStartWhenCancel);
        out.writeBooleanArray(new boolean[]{mStartHomeWhenCancel});
    }
}
