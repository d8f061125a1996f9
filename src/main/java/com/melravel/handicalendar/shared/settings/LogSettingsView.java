/*
 * Shows a screen that prepares the application's log file, tells where it was written, and lets
 * the user send it to a server while showing progress. onCreate builds the views and has
 * LogFileUploader prepare the file. onResume and onPause attach and detach the internet-status
 * listener, so each status change re-runs refreshUploadToServerGui. A click on the upload button
 * hides it behind a progress bar and hands this activity to the uploader as its client, whose
 * updateProgress and uploadCompleted methods are that interface's callbacks. mUploadCompleted is
 * shared state that keeps the button disabled after a successful upload, whatever the connection
 * does later.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.net.status.AsyncInternetStatus;
import com.melravel.handicalendar.common.net.status.InternetStatus;
import com.melravel.handicalendar.common.net.upload.FilePostUploader;
import com.melravel.handicalendar.common.net.upload.LogFileUploader;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import java.text.DecimalFormat;

public class LogSettingsView extends SettingsView
        implements View.OnClickListener, FilePostUploader.UploadClient, AsyncInternetStatus.InternetStatusListener {

    /**
     * Pattern for the size in megabytes: at most one decimal and no trailing zero, so 1.5 MB shows
     * "1.5" and exactly 2 MB shows "2".
     */
    private static final String DECIMAL_FORMAT = "#.#";
    private LogFileUploader mLogFileUploader;
    private Button mUploadLogs;
    private ProgressBar mProgress;
    private AsyncInternetStatus mInternetStatus;
    /**
     * Set only on a successful upload and never cleared, so refreshUploadToServerGui cannot
     * re-enable the button afterwards.
     */
    private boolean mUploadCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.log_settings_view);
        Caption title = (Caption) findViewById(R.id.settingsCaption);
        title.setTitle(R.string.log_settings_title);
        // Button id 4 is the one onToolbarClick handles by closing the screen.
        mToolbar.addButton(4, R.drawable.btn_ok_pressed);
        mUploadLogs = (Button) findViewById(R.id.upload_to_server);
        mUploadLogs.setOnClickListener(this);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mInternetStatus = new AsyncInternetStatus();

        mLogFileUploader = new LogFileUploader();
        // The file is prepared here, before getLoggFile is read below for its path and later in
        // refreshUploadToServerGui for its size.
        mLogFileUploader.createLogZipFile();

        TextView copyToMemView = (TextView) findViewById(R.id.copy_to_mem_descr);
        HandiDate zipTime = new HandiDate();
        // The description combines the current time, formatted with the app's date format string,
        // and the path of the prepared log file.
        String descr = getString(R.string.copy_to_mem_descr,
                zipTime.format(getString(R.string.dateformat)),
                mLogFileUploader.getLoggFile().getPath());
        copyToMemView.setText(descr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and removed in onPause, so status callbacks only reach a visible
        // screen; the refresh right after covers any change made while paused.
        mInternetStatus.registerListener(this);
        refreshUploadToServerGui();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInternetStatus.unregisterListener();
    }

    @Override
    public void onToolbarClick(Toolbar toolbar, int buttonId) {
        switch (buttonId) {
            case 4:
                finish();
            default:
                break;
        }
    }

    @Override
    public void onClick(View w) {
        if (w.equals(mUploadLogs)) {
            uploadLogs();
        }
    }

    @Override
    public void updateProgress(int progress) {
        mProgress.setProgress(progress);
    }

    @Override
    public void uploadCompleted(boolean success, boolean canceled) {
        // Puts the button back in place of the progress bar whichever way the upload ended.
        mProgress.setVisibility(View.GONE);
        mUploadLogs.setVisibility(View.VISIBLE);

        if (success) {
            mUploadLogs.setBackgroundResource(R.drawable.btn_background_ok);
            mUploadLogs.setText(getString(R.string.log_file_action_completed));
            mUploadLogs.setEnabled(false);
            // A success turns the button into a disabled completion marker and shows the uploaded
            // file name beneath it.
            mUploadCompleted = true;

            TextView deviceId = (TextView) findViewById(R.id.upload_to_server_device_id);
            deviceId.setVisibility(View.VISIBLE);
            deviceId.setText(getString(R.string.filename, LogFileUploader.getUploadedFileName()));
        } else {
            // On failure or cancel the button stays enabled, and a separate MessageView screen
            // reports the error with an OK toolbar.
            final Intent messageViewIntent = new Intent(this, MessageView.class);
            final MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(
                    R.string.upload_to_server_failed, null, MessageView.TOOLBAR_OK);
            messageViewIntent.putExtra("messageViewData", messageViewData);
            startActivity(messageViewIntent);
        }
    }

    private void uploadLogs() {
        mUploadLogs.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // The bar runs from 0 to 100, so updateProgress expects percentage values.
        mProgress.setMax(100);
        mProgress.setProgress(0);
        mLogFileUploader.uploadFile(this);
    }

    @Override
    public void onInternetStatusChanged(InternetStatus.Status currentInternetStatus) {
        refreshUploadToServerGui();
    }

    private void refreshUploadToServerGui() {
        TextView infoText = (TextView) findViewById(R.id.upload_to_server_descr);
        infoText.setVisibility(View.VISIBLE);
        // Disabled first so that every status except CONNECTED leaves it disabled; only the
        // CONNECTED branch may enable it.
        mUploadLogs.setEnabled(false);
        if (InternetStatus.Status.CONNECTED.equals(mInternetStatus.getStatus())) {
            DecimalFormat sizeFormat = new DecimalFormat(DECIMAL_FORMAT);
            // Bytes divided by 1,048,576: for example 1,572,864 bytes gives 1.5, and 50,000 bytes
            // gives about 0.048, which is shown as "0".
            String logFileSize= sizeFormat.format(mLogFileUploader.getLoggFile().length() / (1024.0 * 1024.0));
            String descrFormatted = String.format(getString(R.string.upload_to_server_descr), logFileSize);

            infoText.setText(descrFormatted);
            mUploadLogs.setEnabled(!mUploadCompleted);
        } else if (InternetStatus.Status.CONNECTED_TO_NETWORK_BUT_NO_INTERNET.equals(mInternetStatus.getStatus())) {
            infoText.setText(getString(R.string.internet_status_connected_but_no_internet));
        } else if (InternetStatus.Status.DISCONNECTED.equals(mInternetStatus.getStatus())) {
            infoText.setText(getString(R.string.internet_status_disconnected));
        } else if (InternetStatus.Status.UNKNOWN.equals(mInternetStatus.getStatus())){
            infoText.setText(R.string.loading);
        } else {
            // Any other status hides the description entirely.
            infoText.setVisibility(View.GONE);
        }
    }
}
