/*
 * Acts as a launcher screen that keeps reopening a child activity each time it resumes and closes
 * only when that child reports that it has finished. Subclasses supply the child intent and a
 * unique name. The name tags the child intent and is the key for the finish entry that
 * onActivityResult reads and then removes.
 */
package com.melravel.handicalendar.shared.views;

import android.content.Intent;
import android.os.Bundle;

public abstract class RootStartView extends RootView {

    static final String STARTED_BY_START_ACTIVITY_FLAG = "se.melravel.shared.RootStartView.startedByActivityFlag";
    static final String EXTRA_FINISH_DATA_ID = "se.melravel.shared.RootStartView.extraFinishData";
    private static final int START_ACTIVITY_REQUEST_CODE = 100;
    /**
     * A child returning this code keeps this screen open even when a finish entry is set, so the
     * next onResume starts the child again.
     */
    public static final int RESTART_ONLY_RESULT_CODE = 1500;
    private boolean mFinished;
    private String mUniqueName;

    /**
     * getUniqueName runs during construction, before any subclass field initializers, so
     * implementations cannot depend on those fields.
     */
    public RootStartView() {
        mUniqueName = getUniqueName();
    }

    protected abstract String getUniqueName();

    protected abstract Intent getStartingIntent();

    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    final protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so once it has set mFinished, this check stops
        // the child from being launched again.
        if (!mFinished && !isFinishing()) {
            Intent intent = getStartingIntent();
            if (intent != null) {
                intent.putExtra(STARTED_BY_START_ACTIVITY_FLAG, true);
                intent.putExtra(EXTRA_FINISH_DATA_ID, mUniqueName);

                startActivityForResult(intent, START_ACTIVITY_REQUEST_CODE);
            } else {
                // With no child intent there is nothing to show, so the screen closes.
                finish();
            }
        }
    }

    @Override
    final protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_ACTIVITY_REQUEST_CODE) {
            // The entry is removed at once so a stale value cannot end a later round; if there is
            // no entry, the screen stays open.
            Boolean getFinishedExstra = mExtraFinishData.get(mUniqueName);
            mExtraFinishData.remove(mUniqueName);
            handleOnActivityResult(resultCode, data);
            // Closes only when the entry is true and the code is not RESTART_ONLY_RESULT_CODE; for
            // example, true with 1500 keeps the screen open and the child is launched again.
            if (getFinishedExstra != null && getFinishedExstra && resultCode != RESTART_ONLY_RESULT_CODE) {
                mFinished = true;
                finish();
            }
        }
    }

    /**
     * Runs for every child result before the finish decision is made; the default does nothing.
     */
    protected void handleOnActivityResult(int resultCode, Intent data) {
    }
}
