/*
 * Wraps the standard hardware-key handling so that a Back key-down the standard handler does not
 * consume marks the activity's result as OK; the return value is passed through unchanged, so that
 * Back stays unconsumed.
 */
package com.melravel.handicalendar.shared.other;

import android.app.Activity;
import android.view.KeyEvent;

public class ResultOkOnBackHwKeyClick extends StdHwKeyClick {

    private final Activity mActivity ;

    public ResultOkOnBackHwKeyClick(Activity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyDownHandle = super.onKeyDown(keyCode, event);

        if (!keyDownHandle) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mActivity.setResult(Activity.RESULT_OK);
            }
        }

        return keyDownHandle;
    }
}
