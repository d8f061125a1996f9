/*
 * Downloads a per-language index of installable voice and setup packages, lists the voice packages
 * not yet downloaded as checkboxes, and downloads the files of the checked ones. On resume it
 * attaches to the download service and, unless a download is running, fetches and parses the index
 * on a worker. UpdateIndexHandler then calls populateFileList on the activity's thread to build
 * the views. mIsIndexDownloading stops index fetches from overlapping. Download progress and
 * completion arrive through the DownloadListener callbacks: success reloads the index, and failure
 * opens a message view.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.net.download.Download;
import com.melravel.handicalendar.common.net.download.DownloadFile;
import com.melravel.handicalendar.common.net.download.DownloadServiceController;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.configuration.InstallFilePackage;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.dialogs.HandiProgressDialog;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.ScrollWithArrows;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadVoicesView extends RootView implements View.OnClickListener, DownloadServiceController.DownloadListener{
	
	private ScrollWithArrows mMainContainer; 
	private LinearLayout mErrorViewContainer;
	private LinearLayout mCheckboxHolder;
	private Button mRetryButton;
	private TextView mNoVoiceAvailableTextView;
	private TextView mCheckWantedFilesTextView;
	/**
	 * Set when an index fetch starts and cleared only in UpdateIndexHandler, after
	 * populateFileList has run.
	 */
	private boolean mIsIndexDownloading = false;
	
	/**
	 * Raw index text. It is null after a failed fetch or parse, which populateFileList shows as
	 * the error view.
	 */
	private String mIndex;
	
	/**
	 * Parsed packages. Stays null until the first successful parse.
	 */
	private ArrayList<InstallFilePackage> mInstallFileList = null;
	private HandiProgressDialog mProgressDialog;

	private HandiPreferences mHandiPreferences;

	/**
	 * Controller keyed by this class name. attach and detach follow onResume and onPause.
	 */
	private DownloadServiceController mDownload = new DownloadServiceController(DownloadVoicesView.class.getName(), this);

	/**
	 * Created during construction on the activity's thread, so its messages are handled there.
	 */
	private UpdateIndexHandler mOnIndexDoneHandler = new UpdateIndexHandler(this);

	/**
	 * Type codes as they appear in the index entries: 1 for voices, 0 for setup files.
	 */
	private static final int VOICE_FILE_TYPE = 1;
	private static final int SETUP_FILE_TYPE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.download_install_files_view);
		
		mProgressDialog = new HandiProgressDialog(this, R.string.system_files_downloading);
		mRetryButton = (Button) findViewById(R.id.btn_try_again);
        mRetryButton.setOnClickListener(this);
        
		mHandiPreferences = new HandiPreferences(this);
		
		setupChildViews();
		setupToolbar();
		setupCaption();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// The service is attached before asking isDownloading.
		mDownload.attach();
		
		// A running download triggers a new index fetch when it succeeds, so no fetch is started
		// now.
		if(!mDownload.isDownloading()){
			downloadIndexFileIfNeeded();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		mDownload.detach();
	}

	@Override
	public void onProgressUpdate(int progress) {
		mProgressDialog.setProgress(progress);
	}
	
	@Override 
	public void onDownloadStarted(){
		mProgressDialog.show();
	}

	@Override
	public void onDownloadFinished(boolean successfull) {
		onDownloadDone(successfull);
	}

	@Override
	public void onConnectedToService() {
		// After reattaching in the middle of a download, the progress dialog is shown again.
		if(mDownload.isDownloading()){
			mProgressDialog.show();
		}
	}

	@Override
	public void onDisconnectedFromService() {
		mProgressDialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		// Retry hides the error view and fetches again; the flag check still ignores it while a
		// fetch is running.
		if(view.equals(mRetryButton)){
			mErrorViewContainer.setVisibility(View.GONE);
			downloadIndexFileIfNeeded();
		}
	}
	
	@Override
	public void onToolbarClick(Toolbar toolbar, int buttonId) {
		switch (buttonId) {
		// 0 is the cancel button from setupToolbar. 4 is OK, which is added only when a voice
		// checkbox exists.
		case 0:
			onBack();
			break;
		case 4:
			onNext();
			break;
		}
	}
    
	private void onNext() {
		// Collects the names tagged on checked boxes. Every child is a CheckBox, since
		// addToCheckboxHolder is the only thing that adds views.
		List<String> selectedNames = new ArrayList<>();
		for(int index = 0; index < mCheckboxHolder.getChildCount(); index++) {
			View view = mCheckboxHolder.getChildAt(index);
			if(((CheckBox)view).isChecked()) {
				selectedNames.add((String) view.getTag(R.id.tag_settings_name));
			}
		}
		
		ArrayList<DownloadFile> downloadFiles = new ArrayList<>();
		// All files of each package whose name was checked are queued. With nothing checked, an
		// empty list is still passed to the controller.
		if(!mInstallFileList.isEmpty()){
			for (InstallFilePackage filePackage : mInstallFileList) {
				if (selectedNames.contains(filePackage.name))
					downloadFiles.addAll(filePackage.getFiles());
			}
			
			mDownload.downloadFiles(downloadFiles);
		}
	}
	
	protected void onBack(){
		finish();
	}

	protected void setupChildViews() {
		mCheckboxHolder = (LinearLayout) findViewById(R.id.checkbox_holder);
		mErrorViewContainer = (LinearLayout) findViewById(R.id.error_container);
		mMainContainer = (ScrollWithArrows) findViewById(R.id.main_container);
		mNoVoiceAvailableTextView = (TextView) findViewById(R.id.no_voices_available);
		mCheckWantedFilesTextView = (TextView) findViewById(R.id.check_wanted_files);
	}
	
	protected void setupCaption() {
		Caption caption = (Caption) findViewById(R.id.settingsCaption);
		caption.setTitle(R.string.download_voices);
	}	
	
	protected void setupToolbar() {
		mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
	}

	/**
	 * Holds the activity weakly so a pending message does not keep a destroyed activity alive. If
	 * the activity is gone, the message is dropped.
	 */
	private static class  UpdateIndexHandler extends Handler {
		WeakReference<DownloadVoicesView> mWeakDownloadView;
		UpdateIndexHandler(DownloadVoicesView weakContext) {
			mWeakDownloadView = new WeakReference<>(weakContext);
		}
		@Override
		public void handleMessage(Message msg) {
			
			DownloadVoicesView downloadView = mWeakDownloadView.get();
			
			if (downloadView!= null){
				downloadView.populateFileList();
				// The flag is cleared only after the views are rebuilt, so a retry or resume
				// before then is ignored.
				downloadView.mIsIndexDownloading = false;
			}
		}
		
	}
	
	private void downloadIndexFileIfNeeded() {
		// Returns at once while a fetch is running. Otherwise it marks one as started, and
		// clearViews empties the checkboxes and removes OK before the worker runs.
		if(mIsIndexDownloading){
			return;
		}else{
			mIsIndexDownloading = true;
		}
		
		clearViews();
		getHandiWorker().makeWork(new Runnable() {
			
			@Override
			public void run() {
				try {
					// URL is the configured base plus the default language code and a slash, for
					// example base followed by "sv/".
					mIndex = Download.asText(ConfigSettings.VOICES_INDEX_URL.get()+Locale.getDefault().getLanguage()+"/");
					
					if(mIndex != null){
						// Parsing also runs on the worker, so populateFileList receives a ready
						// list.
						parseJson(mIndex);
					}
				} catch (IOException e) {
					mIndex = null;
					Logg.exception(e);
				}
			}
			
		}, mOnIndexDoneHandler, R.string.system_files_downloading_index);
	}
	
	private void populateFileList() {
		
		// With an index, each package is first checked for becoming the saved voice, then offered
		// if it still needs downloading. Without an index, the error view and retry button are
		// shown.
		if(mIndex != null){
			boolean voiceAdded = false;
			// An empty list leaves voiceAdded false, so the no-voices text is shown.
			if(mInstallFileList.size() > 0){
				LayoutInflater inflater = getLayoutInflater();
		
				for(InstallFilePackage installFile : mInstallFileList) {
					
					// Only takes effect while no voice name is saved. The first downloaded voice
					// in this language becomes the saved voice, and later ones are skipped because
					// the name is no longer empty.
					if(fileShoulBeAddedToPreferences(installFile)){
						storeLoadedVoiceInPreferences(installFile.name);
					}
					if (fileShouldBeAdded(installFile)) {
						voiceAdded = true;
						addToCheckboxHolder(installFile,inflater);
					}
				}
				mErrorViewContainer.setVisibility(View.GONE);
				mMainContainer.setVisibility(View.VISIBLE);
			}
			
			if (voiceAdded){
				mCheckWantedFilesTextView.setVisibility(View.VISIBLE);
				mNoVoiceAvailableTextView.setVisibility(View.GONE); 
				mCheckboxHolder.setVisibility(View.VISIBLE);
				// OK is added only when at least one voice can be chosen. clearViews removed it
				// before the fetch.
				mToolbar.addButton(4, R.drawable.btn_ok_pressed);
			}
			else{
				mCheckWantedFilesTextView.setVisibility(View.GONE);
				mNoVoiceAvailableTextView.setVisibility(View.VISIBLE);
				mCheckboxHolder.setVisibility(View.GONE);
				mToolbar.removeButton(4);
			}
		}else{
			mMainContainer.setVisibility(View.GONE);
			mErrorViewContainer.setVisibility(View.VISIBLE);
			mRetryButton.setOnClickListener(this);
		}
	}

	protected boolean fileShouldBeAdded(InstallFilePackage file) {
		// A package is offered only if it is not downloaded, is a voice, and its language equals
		// the default language ignoring case.
		return !file.isDownloaded() && 
				file.type == VOICE_FILE_TYPE && 
				file.lang.equalsIgnoreCase(Locale.getDefault().getLanguage());
	}
	
	private boolean fileShoulBeAddedToPreferences(InstallFilePackage file) {
		// Refreshes the downloaded state before it is tested.
		file.checkIfDownloaded();
		return TextUtils.isEmpty(mHandiPreferences.getString(R.string.setting_voice_name, null))
				&& file.isDownloaded() &&
				file.type == VOICE_FILE_TYPE && 
				file.lang.equalsIgnoreCase(Locale.getDefault().getLanguage());
	}
	
	private void storeLoadedVoiceInPreferences(final String voiceNane) {
        SharedPreferences.Editor editor = mHandiPreferences.getEditor();
        editor.putString(getString(R.string.setting_voice_name), voiceNane);
        editor.commit();
	}
	
	private void addToCheckboxHolder(InstallFilePackage file, LayoutInflater inflater) {
        // Inflated without a parent; the holder becomes its parent on addView.
        CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.settings_check_box, null);
        String humanReadableSize = StringsUtil.humanReadableByteCount(file.getSize(), true);
        // The label reads type, then name, then the formatted size in parentheses.
        checkBox.setText(String.format("%s: %s (%s)",
                humanReadableType(file.type), file.name, humanReadableSize));
        checkBox.setChecked(shouldBeChecked(file));
        checkBox.setTag(R.id.tag_settings_name, file.name);
        // Only voice packages can be toggled; setup packages would show but stay locked.
        checkBox.setEnabled(file.type == VOICE_FILE_TYPE);
        mCheckboxHolder.addView(checkBox);
	}
	
	private static boolean shouldBeChecked(InstallFilePackage file) {
        // Pre-checks setup packages in the current language; voice packages start unchecked.
        return file.type == SETUP_FILE_TYPE &&
                file.lang.equalsIgnoreCase(Locale.getDefault().getLanguage());
    }
	
	private String humanReadableType(int type) {
        String string;
        switch (type) {
            case SETUP_FILE_TYPE:
                string = getString(R.string.system_file_type);
                break;
            default:
                string = getString(R.string.voice_type);
        }

        return string;
	}
	
	private void clearViews() {
		// Removing all boxes stops a refetch from duplicating entries, and hiding OK prevents a
		// selection against a stale list.
		mCheckboxHolder.removeAllViews();
		mCheckboxHolder.setVisibility(View.GONE);
		mToolbar.removeButton(4);
	}

	private void parseJson(String json) {
		try {
			// Jackson reads the whole text as a list of InstallFilePackage. On a parse error
			// mIndex is set to null, so the handler shows the error view instead of a partial
			// list.
			ObjectMapper objectMapper = new ObjectMapper();
			JsonParser jsonParser = objectMapper.getFactory().createParser(json);
			mInstallFileList = objectMapper.readValue(jsonParser,
											  new TypeReference<ArrayList<InstallFilePackage>>() {});
			
			for(InstallFilePackage file : mInstallFileList ){
				file.checkIfDownloaded();
			}
		} catch (IOException e) {
			mIndex = null;
			Logg.exception(e);
		}
	}
	
	protected void onDownloadDone(boolean successfull){
		// Success runs the index fetch again, so packages now downloaded drop out of the list.
		// Failure opens a message view and leaves this screen unchanged.
		if (successfull){
			downloadIndexFileIfNeeded();
		}else{
			Intent showMessageView = new Intent(this, MessageView.class);
			showMessageView.putExtra("messageViewData", new MessageView.MessageViewData(R.string.voice_files_download_failed,
					MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK));
			startActivity(showMessageView);
		}
	}

}
