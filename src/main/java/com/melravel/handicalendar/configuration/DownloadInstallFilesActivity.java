/*
 * Loads the server's base data templates on creation, picks the one for the device language, and
 * lets the user apply it to the account with the OK button or leave for the calendar with cancel.
 * Both server calls are Rx observers whose disposables go into one lazily created
 * CompositeDisposable, which onStop clears, so a stopped screen drops any request still in flight.
 * Each outcome of the apply call opens a MessageView for a result, and onActivityResult decides
 * whether to retry, leave or stay. Every exit goes through onCancelOrPrevious, which opens the
 * calendar and finishes. Internet status changes rewrite an information text.
 */
package com.melravel.handicalendar.configuration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.calendar.CalendarView;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.net.status.AsyncInternetStatus;
import com.melravel.handicalendar.common.net.status.AsyncWhaleStatus;
import com.melravel.handicalendar.common.net.status.InternetStatus;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.dialogs.HandiSpinnerDialog;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.whale2.data.BaseDataResponse;
import com.melravel.handicalendar.whale2.requests.BaseDataRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class DownloadInstallFilesActivity extends RootView implements AsyncInternetStatus.InternetStatusListener {
    /**
     * Matched as a case-sensitive substring of the template name, so any template whose name
     * contains it qualifies.
     */
    private static final String BASE_DATA_NAME = "memoplanner";

    /**
     * Request codes for the three MessageView dialogs, which tell onActivityResult which dialog
     * returned.
     */
    private static final int REQUEST_COMPLETE = 410;
    private static final int REQUEST_REASON_UNKNOWN = 4000;
    private static final int REQUEST_ACCOUNT_NOT_EMPTY = 4001;

    private ProgressBar mFetchingVoicesProgressBar;
    private TextView mInformation;
    private HandiSpinnerDialog mProgressDialog;
    private AsyncWhaleStatus mInternetStatus = new AsyncWhaleStatus();

    private CompositeDisposable mCompositeSubscription;

    /**
     * Set when an apply call starts so repeated OK taps send no second request; only a retry from
     * the unknown-error dialog resets it.
     */
    private boolean mHasImportStarted = false;
    /**
     * Status code of an apply response that gets the account-not-empty dialog instead of the
     * generic failure dialog.
     */
    private static final int mCouldNotApplyAccountNotEmpty = 409;
    /**
     * Written in the apply observer's onNext and read in its onComplete, so the success dialog
     * opens only after a successful response.
     */
    private boolean mSuccessfulImportOfDefaultData = false;

    /**
     * Stays null until the template list arrives with a match; while it is null, OK does nothing.
     */
    private BaseDataResponse mBaseDataForCurrentLanguage;

    @Inject
    BaseDataRequest mBaseDataRequest;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before getBaseDataTemplates, which uses mBaseDataRequest.
        RootApplication.getHandiCalendarComponent().inject(this);
        drawLayout(R.layout.download_install_files_activity);
        // Creates mProgressDialog, which overlay needs, so it must run before
        // getBaseDataTemplates.
        setupChildViews();
        setupToolbar();
        setupCaption();

        getBaseDataTemplates();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The complete and account-not-empty dialogs have only OK, so either result leaves for the
        // calendar.
        switch (requestCode) {
            case REQUEST_COMPLETE:
                onCancelOrPrevious();
                break;
            case REQUEST_ACCOUNT_NOT_EMPTY:
                onCancelOrPrevious();
                break;
            case REQUEST_REASON_UNKNOWN:
                // OK retries the import, cancel leaves to the calendar, and any other result keeps
                // this screen.
                if (resultCode == RESULT_OK) {
                    // Clearing the flag lets the guard in onOkOrNext pass again, so the same
                    // template is applied once more.
                    mHasImportStarted = false;
                    onOkOrNext();
                } else if (resultCode == RESULT_CANCELED) {
                    onCancelOrPrevious();
                }

            default:
                break;
        }
    }

    // GET LANGUAGE ID
    private void getBaseDataTemplates() {
        overlay(true);

        // The spinner stays up until the stream completes; a failure, or completion without a
        // matching template, leaves the screen without asking the user anything.
        mBaseDataRequest.getBaseDataTemplatesObservable().subscribe(new Observer<List<BaseDataResponse>>() {
            @Override
            public void onSubscribe(final Disposable disposable) {
                // Created on demand because stopDownload sets the field to null after clearing it.
                if (mCompositeSubscription == null) {
                    mCompositeSubscription = new CompositeDisposable();
                }
                mCompositeSubscription.add(disposable);
            }

            @Override
            public void onNext(final List<BaseDataResponse> baseDataResponses) {
                // Each emitted list replaces the previous choice, so the last list decides.
                mBaseDataForCurrentLanguage = getIdForDefaultDataForLanguage(baseDataResponses);
            }

            @Override
            public void onError(final Throwable e) {
                Logg.exception(e, "Could not fetch base data, continue without asking user to import");
                onCancelOrPrevious();
            }

            @Override
            public void onComplete() {
                if (mBaseDataForCurrentLanguage != null) {
                    overlay(false);
                } else {
                    Logg.d("default data for language does not exist, continue without asking user to import");
                    onCancelOrPrevious();
                }
            }
        });
    }

    /**
     * The first template whose language equals the device language, ignoring case, and whose name
     * contains BASE_DATA_NAME wins. For example, language "sv" matches a template with language
     * "SV" named "memoplanner standard". With no match the result is null.
     */
    private BaseDataResponse getIdForDefaultDataForLanguage(final List<BaseDataResponse> baseDataTemplates) {
        final String language = Locale.getDefault().getLanguage();
        for (final BaseDataResponse baseData : baseDataTemplates) {
            if (language.equalsIgnoreCase(baseData.getLanguage())
                    && baseData.getName().contains(BASE_DATA_NAME)) {
                return baseData;
            }
        }
        return null;
    }

    /**
     * Show or hide the waiting spinner
     *
     * @param show - true to show waiting spinner false to hide
     */
    private void overlay(final boolean show) {
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mInternetStatus.registerListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping dismisses the spinner, stops status callbacks and disposes every pending
        // request, so results arriving later are never delivered.
        mProgressDialog.dismiss();
        mInternetStatus.unregisterListener();
        stopDownload();
    }

    @Override
    public void onToolbarClick(final Toolbar toolbar, final int index) {
        // Indices match the buttons added in setupToolbar: 0 is cancel and 4 is OK.
        switch (index) {
            case 0:
                onCancelOrPrevious();
                break;
            case 4:
                onOkOrNext();
            default:
                break;
        }
    }

    private void onOkOrNext() {
        // The import starts only when the status is CONNECTED, no import has started and a
        // template was found; otherwise the tap is ignored.
        if (mInternetStatus.getStatus().equals(InternetStatus.Status.CONNECTED) && !mHasImportStarted && mBaseDataForCurrentLanguage != null) {
            mHasImportStarted = true;
            overlay(true);

            mBaseDataRequest
                    .applyBaseDataTemplatesObservable(mBaseDataForCurrentLanguage)
                    .subscribe(new Observer<Response<ResponseBody>>() {
                        @Override
                        public void onSubscribe(final Disposable disposable) {
                            if (mCompositeSubscription == null) {
                                mCompositeSubscription = new CompositeDisposable();
                            }
                            mCompositeSubscription.add(disposable);
                        }

                        @Override
                        public void onNext(final Response<ResponseBody> response) {
                            // Success means a 2xx status. A 409 opens the account-not-empty
                            // dialog; any other failure, such as a 500, is logged and opens the
                            // yes/no failure dialog.
                            mSuccessfulImportOfDefaultData = response.isSuccessful();
                            if (!mSuccessfulImportOfDefaultData) {
                                if (response.code() == mCouldNotApplyAccountNotEmpty) {
                                    showAccountNotEmptyError();
                                } else {
                                    Logg.d("Could not import default data: "
                                            + response.code() + " " + response.message() + " "
                                            + response.body() + " " + response.errorBody());
                                    showUnknownError();
                                }
                            }
                        }

                        @Override
                        public void onError(final Throwable e) {
                            Logg.exception(e, "Exception when importing default data");
                            showUnknownError();
                        }

                        @Override
                        public void onComplete() {
                            // Failure dialogs were already opened from onNext, so completion only
                            // needs to handle the success case.
                            if (mSuccessfulImportOfDefaultData) {
                                showOnCompleteDialog();
                            }
                        }
                    });
        }
    }

    private void showOnCompleteDialog() {
        final Intent intent = new Intent(DownloadInstallFilesActivity.this, MessageView.class);
        final MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(
                getString(R.string.import_default_data_success_title),
                null,
                MessageView.TOOLBAR_OK, getString(R.string.import_default_data_success_text));

        // MessageView reads its content from the extra under this key.
        intent.putExtra("messageViewData", messageViewData);
        startActivityForResult(intent, REQUEST_COMPLETE);
    }

    /**
     * Yes/no dialog whose answer, handled under REQUEST_REASON_UNKNOWN, either retries the import
     * or leaves.
     */
    private void showUnknownError() {
        final Intent intent = new Intent(this, MessageView.class);
        final MessageView.MessageViewData data = new MessageView.MessageViewData(
                getString(R.string.import_default_data_failed_title),
                null,
                MessageView.TOOLBAR_YES_NO, getString(R.string.import_default_data_failed_text));
        intent.putExtra("messageViewData", data);
        startActivityForResult(intent, REQUEST_REASON_UNKNOWN);
    }

    /**
     * OK-only dialog shown for a 409 response; closing it leaves for the calendar.
     */
    private void showAccountNotEmptyError() {
        final Intent intent = new Intent(this, MessageView.class);
        final MessageView.MessageViewData data = new MessageView.MessageViewData(
                getString(R.string.import_default_data_failed_title),
                null,
                MessageView.TOOLBAR_OK, getString(R.string.import_default_data_apply_fail_not_empty));
        intent.putExtra("messageViewData", data);
        startActivityForResult(intent, REQUEST_ACCOUNT_NOT_EMPTY);
    }

    @Override
    public void onInternetStatusChanged(final InternetStatus.Status status) {
        refreshInformationText();
    }

    /**
     * Setup buttons on toolbar that can be intersected with
     */
    protected void setupToolbar() {
        mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
        mToolbar.addButton(4, R.drawable.btn_ok_pressed);
    }

    /**
     * Get reference to children on the view
     */
    protected void setupChildViews() {
        mFetchingVoicesProgressBar = (ProgressBar) findViewById(R.id.download_fetching_available_voices);
        // The spinner is created here, so overlay cannot be used before setupChildViews runs.
        mProgressDialog = new HandiSpinnerDialog(this, R.string.system_files_downloading);
        mInformation = (TextView) findViewById(R.id.download_information);
    }

    /**
     * Setup caption with texts and icons
     */
    protected void setupCaption() {
        final Caption caption = (Caption) findViewById(R.id.settingsCaption);
        caption.setTitle(R.string.fetch_system_files);
    }


    /**
     * Reports cancel, replaces this screen with the calendar and finishes. The fetch error, the
     * missing template and every dialog exit all end here.
     */
    private void onCancelOrPrevious() {
        setResult(RESULT_CANCELED);

        final Intent intent = new Intent(DownloadInstallFilesActivity.this, CalendarView.class);
        startActivity(intent);

        finish();
    }

    private void stopDownload() {
        if (mCompositeSubscription != null) {
            // Disposes all tracked subscriptions; nulling the field makes the next onSubscribe
            // create a new container.
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }

    /**
     * Any status change also hides the progress bar and dismisses the spinner. The text is hidden
     * for CONNECTED and for any status not listed.
     */
    private void refreshInformationText() {
        mInformation.setVisibility(View.VISIBLE);
        mFetchingVoicesProgressBar.setVisibility(View.GONE);
        mProgressDialog.dismiss();
        if (mInternetStatus.getStatus().equals(InternetStatus.Status.UNKNOWN)) {
            mInformation.setText(getString(R.string.internet_status_checking));
        } else if (mInternetStatus.getStatus().equals(InternetStatus.Status.DISCONNECTED)) {
            mInformation.setText(getString(R.string.internet_status_disconnected));
        } else if (mInternetStatus.getStatus().equals(InternetStatus.Status.CONNECTED_TO_NETWORK_BUT_NO_INTERNET)) {
            mInformation.setText(getString(R.string.internet_status_connected_but_no_internet));
        } else if (mInternetStatus.getStatus().equals(InternetStatus.Status.CONNECTED_TO_INTERNET_BUT_HOST_INACCESSIBLE)) {
            mInformation.setText(getString(R.string.internet_status_connected_to_network_but_whale_unavailable));
        } else {
            mInformation.setVisibility(View.GONE);
        }


    }

}
