/*
 * On start, takes the Intent from the INTENT_TO_START extra, adds CLEAR_TOP and
 * RESET_TASK_IF_NEEDED, launches it, then finishes with RESULT_CANCELED, clearing activities above
 * the target.
 */
package com.melravel.handicalendar.shared.views;

import android.content.Intent;

public class TaskCleanupActivity extends RootView {

    public static final String INTENT_TO_START = "taskCleanupActivity";

    @Override
    protected void onStart() {
        super.onStart();
        final Intent intent = (Intent) getIntent().getParcelableExtra(INTENT_TO_START);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        setResult(RESULT_CANCELED);
        finish();
    }
}
