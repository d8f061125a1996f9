/*
 * Runs a two-step code entry wizard: a new code is typed on one CodeProtectCodeInput screen, then
 * typed again on a second one. Only a matching pair is returned to the caller, with RESULT_OK and
 * the code under the CODE extra. mCurrentIndex tracks the step; each child result moves it up or
 * down before setCurrentView launches that step's screen, or finishes at any index other than 0 or
 * 1. The step and the first code are saved across recreation so a child result that arrives
 * afterwards is matched to the right step.
 */
package com.melravel.handicalendar.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.RootView;

public class WizardCodeProtectInput extends RootView {
    private static final int ENTER_NEW_CODE_REQUEST = 101;
    private static final int VERIFY_CODE_REQUEST = 102;

    /**
     * Step indices. Any value below 0 or above 1 ends the wizard through the default branch of
     * setCurrentView.
     */
    private static final int VIEW_INDEX_CANCEL = -1;
    private static final int VIEW_INDEX_SELECT_CODE = 0;
    private static final int VIEW_INDEX_CONFIRM_CODE = 1;

    public static final String SETTINGS_MODE = "com.melravel.handicalendar.settings.WizardCodeProtectInput.MODE";

    private static final String STATE_CURRENT_INDEX = "com.melravel.handicalendar.settings.WizardCodeProtectInput.CURRENT_INDEX";
    private static final String STATE_ENTERED_CODE = "com.melravel.handicalendar.settings.WizardCodeProtectInput.ENTERED_CODE";
  
    private int mCurrentIndex;
    private int mEnteredCode;
    private boolean mSettingsMode;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts at the first step unless the step and first code are restored from savedInstanceState.
        mCurrentIndex = VIEW_INDEX_SELECT_CODE;
        if (savedInstanceState != null) {
            // The step defaults to the first one if the bundle lacks it; the held code defaults to
            // 0.
            mCurrentIndex = savedInstanceState.getInt(STATE_CURRENT_INDEX, VIEW_INDEX_SELECT_CODE);
            mEnteredCode = savedInstanceState.getInt(STATE_ENTERED_CODE);
        }

        Intent intent = getIntent();
        mSettingsMode = intent.getBooleanExtra(SETTINGS_MODE, false);

        // After recreation the child screen for the current step is still open and its result will
        // arrive, so no screen is launched again.
        if (savedInstanceState == null) {
            setCurrentView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_INDEX, mCurrentIndex);
        outState.putInt(STATE_ENTERED_CODE, mEnteredCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                
        // Cancelling steps back one. From 0 the index becomes -1 and the wizard finishes without
        // setting a result; from 1 it becomes 0 and a new code is asked for again.
        if (resultCode == Activity.RESULT_CANCELED) {
            --mCurrentIndex;
            setCurrentView();
            return;
        }
        
        if ((requestCode == ENTER_NEW_CODE_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            // The first code is held until confirmation; it is -1 when the extra is missing.
            mEnteredCode = data.getIntExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.CODE", -1);
        } else if ((requestCode == VERIFY_CODE_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            int confirmedCode = data.getIntExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.CODE", -1);
            
            // On a mismatch the index drops to 0 and the dialog's button raises it back to 1, so
            // only the confirmation is retyped. For example, 1234 then 1243 returns to the confirm
            // screen with 1234 still held.
            if (mEnteredCode != confirmedCode) {
                --mCurrentIndex;
                showDialog();               
                return;
            }
            
            Intent intent = new Intent();
            intent.putExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.CODE", mEnteredCode);
            setResult(Activity.RESULT_OK, intent);
            
            // Execution continues after finish: the index reaches 2, which setCurrentView sends to
            // finish as well.
            finish();
        }

        // A stored new code moves the index from 0 to 1, opening the confirm step.
        ++mCurrentIndex;
        setCurrentView();
    }    

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle(getString(R.string.wizard_code_input_dialog_title))
                .setMessage(getString(R.string.wizard_code_input_dialog_message))
                .setNegativeButton(getString(R.string.wizard_code_input_dialog_neg_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ++mCurrentIndex;
                        setCurrentView();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setCurrentView() {
        switch (mCurrentIndex) {
            case VIEW_INDEX_SELECT_CODE:
                onStartSelectCode();
                break;
                
            case VIEW_INDEX_CONFIRM_CODE:
                onStartConfirmCode();
                break;
                
            case VIEW_INDEX_CANCEL:                
            default:
                finish();
        }
    }

    private void onStartSelectCode() {        
        Intent intent = new Intent(this, CodeProtectCodeInput.class);
        intent.putExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.TITLE", R.string.wizard_code_input_new_code_caption);
        intent.putExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.TOOLBAR", CodeProtectCodeInput.TOOLBAR_NEXT_CANCEL);
        // The settings-mode flag from this wizard's own Intent is forwarded unchanged to both
        // steps.
        intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mSettingsMode);        
        startActivityForResult(intent, ENTER_NEW_CODE_REQUEST);
    }
    
    private void onStartConfirmCode() {        
        Intent intent = new Intent(this, CodeProtectCodeInput.class);
        intent.putExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.TITLE", R.string.wizard_code_input_confirm_code_caption);
        intent.putExtra("com.melravel.handicalendar.settings.CodeProtectCodeInput.TOOLBAR", CodeProtectCodeInput.TOOLBAR_BACK_OK);
        intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mSettingsMode);
        startActivityForResult(intent, VERIFY_CODE_REQUEST);
    }
}
