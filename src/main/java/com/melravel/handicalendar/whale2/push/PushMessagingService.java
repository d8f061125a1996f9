/*
 * Receives Firebase push events and acts on each by its collapse key: a license key starts a
 * license fetch, a credentials key starts a logout for a logged-in user, a known data key with a
 * registered synchronizer client triggers a push sync, and a log-file key zips and uploads logs. A
 * token refresh stores the new token in ConfigSettings and, if it changed, sends the address
 * update request injected in onCreate. Every logout callback ends in handleLogout, which clears
 * user data and broadcasts a local LOGOUT intent. Disposables from both network flows go into one
 * lazily created CompositeDisposable that onDestroy clears.
 */
package com.melravel.handicalendar.whale2.push;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.auth.FetchLicencesHelper;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.net.upload.PushLogFileUploader;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.util.message.CredentialsMessage;
import com.melravel.handicalendar.util.message.CredentialsMessageFactory;
import com.melravel.handicalendar.util.message.LicenseMessageFactory;
import com.melravel.handicalendar.whale2.LogoutHelper;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.melravel.handicalendar.whale2.exceptions.BaseError;
import com.melravel.handicalendar.whale2.requests.UpdateAddressRequest;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

/**
 * Acts as its own listener for FetchLicencesHelper and LogoutHelper, so the license check and the
 * logout report back into the callbacks below.
 */
public class PushMessagingService extends FirebaseMessagingService implements FetchLicencesHelper.FetchLicencesHelperListener, LogoutHelper.LogoutHelperListener {

    /**
     * Collapse-key values matched in onMessageReceived; a key matching none of these constants or
     * DATA_KEYS is ignored.
     */
    private static final String CREDENTIALS_KEY = "credentials";
    private static final String LICENSE_KEY = "license";
    private static final String LOG_FILE_KEY = "log_file";

    /**
     * Collapse keys that count as data-change notices; they lead to a sync only if
     * WhaleSynchronizer also has a client for the same key.
     */
    private static final String[] DATA_KEYS = {
            "generic",
            "calendar",
            "storage",
            "dataItem"
    };
    /**
     * Shared by UpdateAddressObserver and the log upload observer; it stays null until the first
     * onSubscribe creates it, and onDestroy clears it and resets it to null so pending requests
     * are disposed with the service.
     */
    private CompositeDisposable mCompositeSubscription;

    @Inject
    @SuppressWarnings("unused")
    UpdateAddressRequest mUpdateAddressRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must run here, before any token callback, because sendRegistrationToServer
        // dereferences mUpdateAddressRequest.
        RootApplication.getHandiCalendarComponent().inject(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logg.d(this.getClass().getSimpleName() + ".Refreshed token: " + token);
        // The old value is read before it is overwritten so the check below can see a change; the
        // new token is stored even when empty. Example: stored "a", refreshed "a" is saved again
        // but not sent to the server.
        String oldToken = ConfigSettings.WHALE_PUSH_REG_ID.get();
        ConfigSettings.WHALE_PUSH_REG_ID.set(token);
        if (TextUtils.isEmpty(token) || token.equals(oldToken)) {
            return;
        }
        sendRegistrationToServer();
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // Comparisons are made on the constants, so a null collapse key matches no branch and the
        // message is dropped.
        String type = message.getCollapseKey();
        Logg.d(this.getClass().getSimpleName() + ".onMessageReceived: collapse_key: " + type);
        if (LICENSE_KEY.equals(type)) {
            new FetchLicencesHelper(this).startFetchingLicenses();
        } else if (CREDENTIALS_KEY.equals(type)) {
            onCredentials();
        } else if (isDataKey(type) && WhaleSynchronizer.containsClient(type)) {
            WhaleSynchronizer.syncAllPush();
        } else if (LOG_FILE_KEY.equals(type)) {
            Logg.d("PushMessagingService: push message data " + message.getData().toString());
            onSendLogFile();
        }
    }

    @Override
    public void fetchLicensesFailed() {
        Logg.d("PushMessagingService: Failed to fetch license from whale.");
    }

    @Override
    public void fetchLicensesCompleted() {
        // Runs after a successful license fetch; a logout starts only when a license has expired,
        // and its outcome comes back through the logout callbacks.
        if (WhaleUserData.hasExpiredLicense()) {
            new LogoutHelper(this).startLogout();
        }
    }

    /**
     * Both failure overloads and logoutComplete all call handleLogout, so local data is cleared
     * whether or not the server logout succeeded.
     */
    @Override
    public void logoutFailed(Throwable t) {
        Logg.exception(t, "PushMessagingService: logout failed. User data will be cleared.");
        handleLogout();
    }

    @Override
    public void logoutFailed(BaseError error) {
        Logg.d("PushMessagingService: logout failed. User data will be cleared.");
        handleLogout();
    }

    @Override
    public void logoutComplete() {
        Logg.d("PushMessagingService: logout successful. User data will be cleared.");
        handleLogout();
    }

    private boolean isDataKey(String key) {
        for (String dataKey : DATA_KEYS) {
            if (dataKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private void sendRegistrationToServer() {
        mUpdateAddressRequest.getCompletable().subscribe(new UpdateAddressObserver());
    }

    private void onCredentials() {
        // Users who are not logged in get nothing, since there is no session to end.
        if (WhaleUserData.isLoggedIn()) {
            Logg.d("PushMessagingService: credentials changed, initiating logout.");
            new LogoutHelper(this).startLogout();
        }
    }

    private void handleLogout() {
        // Data is cleared first. A credentials message is saved only when neither factory already
        // holds an unnotified message, so the user gets one pending notice. The local broadcast
        // then reaches in-process receivers.
        WhaleUserData.clearCredentialsAndUserData();
        CredentialsMessageFactory credentialsMessageFactory = new CredentialsMessageFactory();
        LicenseMessageFactory licenseMessageFactory = new LicenseMessageFactory();
        if (!credentialsMessageFactory.hasUnnotifiedMessage() && !licenseMessageFactory.hasUnnotifiedMessage()) {
            credentialsMessageFactory
                    .insertOrUpdateMessage(new CredentialsMessage(false))
                    .save();
        }
        Intent intent = new Intent("com.melravel.handicalendar.LOGOUT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onSendLogFile() {
        PushLogFileUploader pushLogFileUploader = new PushLogFileUploader();
        // andThen starts the upload only after the zip step completes; a zip error skips the
        // upload and goes straight to onError. Each doOnEvent fires on both completion and error
        // of its stage.
        pushLogFileUploader.getLogZipFileObservable()
                .doOnEvent(throwable -> Logg.d("PushMessagingService: Creating zip file..."))
                .doOnComplete(() -> Logg.d("PushMessagingService: Creating zip file completed"))
                .andThen(pushLogFileUploader.getUploadFileObservable())
                .doOnEvent(throwable -> Logg.d("PushMessagingService: Uploading zip file..."))
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Same lazy creation as in UpdateAddressObserver, so whichever flow
                        // subscribes first creates the shared composite.
                        if (mCompositeSubscription == null) {
                            mCompositeSubscription = new CompositeDisposable();
                        }
                        mCompositeSubscription.add(disposable);
                    }

                    @Override
                    public void onComplete() {
                        Logg.d("PushMessagingService: Upload of zip file completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logg.exception(e, this.getClass().getSimpleName() + ".onError: ");
                    }
                });
    }

    /**
     * Observer for the address update request: it registers its disposable in the shared
     * composite, and any error is only logged.
     */
    private class UpdateAddressObserver implements CompletableObserver {
        @Override
        public void onSubscribe(Disposable disposable) {
            if (mCompositeSubscription == null) {
                mCompositeSubscription = new CompositeDisposable();
            }
            mCompositeSubscription.add(disposable);
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Throwable e) {
            Logg.exception(e, this.getClass().getSimpleName() + ".onError: ");
        }
    }
}
